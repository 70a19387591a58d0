/*
 * Stand-in for the Android log producer client from the log service's own Android package, which
 * no registry here serves. Written from what JetsenxSdk.reportToLogClient calls: it hands each
 * record on to volc-sdk-java's Producer, configured from LogProducerConfig. Failures surface as
 * IllegalStateException, since the caller has no try for checked exceptions.
 */
package com.volcengine.tls.android.producer;

import com.volcengine.model.tls.LogItem;
import com.volcengine.model.tls.exception.LogException;
import com.volcengine.model.tls.producer.CallBack;
import com.volcengine.model.tls.producer.ProducerConfig;
import com.volcengine.service.tls.Producer;
import com.volcengine.service.tls.ProducerImpl;

import java.util.Map;

public class LogProducerClient {
    private final LogProducerConfig config;
    private Producer producer;

    public LogProducerClient(LogProducerConfig config) {
        this.config = config;
    }

    public void start() {
        try {
            ProducerConfig producerConfig = new ProducerConfig(config.endpoint, config.region,
                    config.accessKeyId, config.accessKeySecret, config.securityToken);
            producerConfig.setMaxThreadCount(config.sendThreadCount);
            producerConfig.setRetryCount(config.retryCount);
            producerConfig.setMaxBatchSizeBytes(config.packetLogBytes);
            producerConfig.setMaxBatchCount(config.packetLogCount);
            producerConfig.setLingerMs(config.packetTimeout);
            producer = new ProducerImpl(producerConfig);
            producer.start();
        } catch (LogException e) {
            throw new IllegalStateException("log producer did not start: " + e.getMessage(), e);
        }
    }

    public void sendLog(String source, String filename, Map<String, String> contents, long time, CallBack callBack) {
        LogItem item = new LogItem(time);
        for (Map.Entry<String, String> entry : contents.entrySet()) {
            item.addContent(entry.getKey(), entry.getValue());
        }
        try {
            producer.sendLogV2("", config.topicId, source, filename, item, callBack);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("log send interrupted", e);
        } catch (LogException e) {
            throw new IllegalStateException("log send failed: " + e.getMessage(), e);
        }
    }
}
