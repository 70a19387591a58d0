/*
 * Stand-in for the Android log producer's configuration from the log service's own Android
 * package, which no registry here serves. Written from what JetsenxSdk.reportToLogClient calls:
 * chained setters only. LogProducerClient hands these settings on to volc-sdk-java's Producer.
 */
package com.volcengine.tls.android.producer;

public class LogProducerConfig {
    String endpoint, region, accessKeyId, accessKeySecret, securityToken, topicId;
    int sendThreadCount, retryCount, packetLogBytes, packetLogCount, packetTimeout;

    public LogProducerConfig setEndpoint(String endpoint) {
        this.endpoint = endpoint;
        return this;
    }

    public LogProducerConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    public LogProducerConfig setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
        return this;
    }

    public LogProducerConfig setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
        return this;
    }

    public LogProducerConfig setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
        return this;
    }

    public LogProducerConfig setTopicId(String topicId) {
        this.topicId = topicId;
        return this;
    }

    /** volc-sdk-java's Producer compresses every batch with lz4, the only type asked for. */
    public LogProducerConfig setCompressType(String compressType) {
        return this;
    }

    public LogProducerConfig setSendThreadCount(int sendThreadCount) {
        this.sendThreadCount = sendThreadCount;
        return this;
    }

    public LogProducerConfig setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public LogProducerConfig setPacketLogBytes(int packetLogBytes) {
        this.packetLogBytes = packetLogBytes;
        return this;
    }

    public LogProducerConfig setPacketLogCount(int packetLogCount) {
        this.packetLogCount = packetLogCount;
        return this;
    }

    public LogProducerConfig setPacketTimeout(int packetTimeout) {
        this.packetTimeout = packetTimeout;
        return this;
    }
}
