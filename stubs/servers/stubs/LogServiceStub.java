/*
 * Stand-in for the log service that the SDK's event reports go to, which can't be reached here.
 * Plain HTTP on a loopback port: it takes volc-sdk-java's PutLogs requests, decodes the lz4,
 * protobuf body with volc's own EncodeUtil and PutLogRequest, keeps and prints each log with its
 * topic, source and file name, and answers 200 with a request id. TlsConfig points the SDK here.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.volcengine.model.tls.pb.PutLogRequest;
import com.volcengine.util.EncodeUtil;

import java.net.InetSocketAddress;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServiceStub {

    public static class Record {
        public final String topicId, source, fileName;
        public final Map<String, String> contents = new LinkedHashMap<>();

        Record(String topicId, String source, String fileName) {
            this.topicId = topicId;
            this.source = source;
            this.fileName = fileName;
        }
    }

    public static final List<Record> records = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    public static synchronized String start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", LogServiceStub::handle);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange ex) throws java.io.IOException {
        int status = 200;
        try {
            String topicId = ex.getRequestURI().getQuery().replaceFirst(".*TopicId=([^&]*).*", "$1");
            byte[] raw = EncodeUtil.decompress(ex.getRequestBody().readAllBytes(),
                    Integer.parseInt(ex.getRequestHeaders().getFirst("x-tls-bodyrawsize")),
                    ex.getRequestHeaders().getFirst("x-tls-compresstype"));
            for (PutLogRequest.LogGroup group : PutLogRequest.LogGroupList.parseFrom(raw).getLogGroupsList()) {
                for (PutLogRequest.Log log : group.getLogsList()) {
                    Record record = new Record(topicId, group.getSource(), group.getFileName());
                    for (PutLogRequest.LogContent content : log.getContentsList()) {
                        record.contents.put(content.getKey(), content.getValue());
                    }
                    records.add(record);
                    System.out.println("log stand-in: topic=" + topicId + " source=" + record.source
                            + " file=" + record.fileName + " " + record.contents);
                }
            }
        } catch (Exception e) {
            System.out.println("log stand-in: bad request: " + e);
            status = 400;
        }
        ex.getResponseHeaders().set("X-Tls-Requestid", UUID.randomUUID().toString());
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }
}
