/*
 * Verifies that reports reach LogServiceStub and that failed calls are logged. awaitRecord and
 * awaitLog poll by running the main looper until a matching log-service record or Robolectric log
 * line appears, then return the first match. The tests cover a params report, reports built from
 * event objects, plain SDK events with and without log credentials, and the failure log written
 * when the backend cannot be reached.
 */
package app.logging;

import static org.junit.Assert.*;

import com.jetsenxsdk.bean.JetsenxPlayEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;

import stubs.LogServiceStub;
import stubs.MediaBackendStub;

/** Event reports reach the log service; failed calls are logged (issue 5). */
public class ReportTest extends SdkTest {

    /**
     * Matches one content key against a value; get() cannot throw here, because await fails the
     * test first when nothing matches.
     */
    static LogServiceStub.Record awaitRecord(String key, String value) {
        await(() -> LogServiceStub.records.stream().anyMatch(r -> value.equals(r.contents.get(key))));
        return LogServiceStub.records.stream().filter(r -> value.equals(r.contents.get(key))).findFirst().get();
    }

    /**
     * Matches a log message by its prefix within Robolectric's captured logs for one tag.
     */
    static String awaitLog(String tag, String start) {
        await(() -> ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.startsWith(start)));
        return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.startsWith(start)).findFirst().get().msg;
    }

    @Test
    public void reportPlaySendsTheParamsThroughTheProducer() {
        String memberCode = signIn();
        // Starts with no producer, so the report must still arrive when none has been built yet.
        JetsenxSdk.producer = null;
        HashMap<String, String> params = new HashMap<>();
        params.put("scene", "report-play");
        JetsenxSdk.reportPlay(params);

        // params.toString() is evaluated after reportPlay, so it already includes the eventId
        // entry that the SDK put into the caller's map.
        LogServiceStub.Record record = awaitRecord("event", params.toString());
        assertEquals("reportV1", record.fileName);
        assertEquals("topic-1", record.topicId);
        assertEquals("reportV1", record.contents.get("eventId"));
        assertEquals(memberCode, record.contents.get("memberCode"));
        assertEquals(MediaBackendStub.ACCESSER, record.contents.get("accesser"));
        assertEquals("reportV1", params.get("eventId"));
        // The SDK logs the upload result under its own tag; only the leading part of that line is
        // matched.
        awaitLog(JetsenxSdk.logTag, "extReport result:Result(success=true");
    }

    @Test
    public void reportAndReportPlayWithCallbackSendTheEventJson() {
        signIn();
        JetsenxPlayEvent event = new JetsenxPlayEvent();
        event.eventId = "play-start";
        event.eventTime = "1700000000000";
        JetsenxSdk.report(event);
        LogServiceStub.Record record = awaitRecord("eventId", "play-start");
        assertEquals("reportV2", record.fileName);
        // The event field holds the event serialised as JSON, with eventId before eventTime.
        assertEquals("{\"eventId\":\"play-start\",\"eventTime\":\"1700000000000\"}", record.contents.get("event"));

        event.eventId = "play-end";
        Answer answer = new Answer();
        JetsenxSdk.reportPlayWithCallback(event, answer);
        // done is already true right after the call while no play-end record exists yet, so the
        // callback fires before the upload, which arrives later.
        assertTrue(answer.done);
        assertFalse(LogServiceStub.records.stream().anyMatch(r -> "play-end".equals(r.contents.get("eventId"))));
        assertEquals("reportV2", awaitRecord("eventId", "play-end").fileName);
    }

    @Test
    public void reportEventArrivesAndWithoutSettingsTheFailureIsLogged() {
        JetsenxSdk.reportEvent("sdk-event");
        assertEquals("sdk-event", awaitRecord("eventId", "sdk-event").contents.get("eventId"));

        // With empty keys and no cached client or producer, both report paths are still expected
        // to log a result line, each naming its event.
        TlsConfig.accessKey = "";
        TlsConfig.secretKey = "";
        JetsenxSdk.logClient = null;
        JetsenxSdk.producer = null;
        JetsenxSdk.reportSdkEvent("unset-event");
        JetsenxSdk.reportPlay(new HashMap<>());
        awaitLog(JetsenxSdk.logTag, "sdkReport unset-event result:");
        awaitLog(JetsenxSdk.logTag, "sdkReport reportV1 result:");
        // Reset again so objects built from empty keys do not remain in the static fields for
        // later tests.
        JetsenxSdk.logClient = null;
        JetsenxSdk.producer = null;
    }

    @Test
    public void aFailedConnectionIsLoggedAndAnsweredWithTheTransportError() throws Exception {
        signIn();
        // Stopping the backend makes the request fail at connection time; the finally block
        // restarts it even if await fails, so later tests still have a backend.
        MediaBackendStub.stop();
        Answer answer = new Answer();
        try {
            JetsenxSdk.getFreeSeries(answer);
            answer.await();
        } finally {
            MediaBackendStub.start();
        }

        // -1 is HttpHelper's code for a transport failure, passed through as a string.
        assertEquals("-1", answer.failCode);
        String log = awaitLog("API_Failure_Log", "\n=== API 请求异常 ===");
        assertTrue(log, log.contains("方法: GET\n"));
        assertTrue(log, log.contains("URL: https://api.media.example/media/backend/dev/open/sdk/common/getFreeSeries\n"));
        // The failure log names the host, port 443, the resolved server IP and the device IP, each
        // on its own line.
        assertTrue(log, log.contains("域名: api.media.example\n端口: 443\n服务器IP: 127.0.0.1\n本机IP: "));
        assertTrue(log, log.matches("(?s).*\n耗时: \\d+ms\n.*"));
        // The log's exception line carries the same message the callback received.
        assertTrue(log, log.contains("异常类型: ConnectException: " + answer.failMessage + "\n"));
        // Exactly one failure log line is written for the failed request.
        assertEquals(1, ShadowLog.getLogsForTag("API_Failure_Log").size());
    }
}
