/*
 * Base for the SDK tests, run with StubRunner. Before each test it starts LogServiceStub and
 * points TlsConfig at it with a fixed region, keys and topic. The static await loop drives
 * Robolectric's main looper so that callbacks posted there can run, and Answer implements every
 * callback interface, recording whichever answer arrives so tests can block on it. init and signIn
 * perform a full SDK init with fixed tenant, agent and user values; signIn also asserts success
 * and returns the member code.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jetsenxsdk.bean.MovieFormatInfo;
import com.jetsenxsdk.bean.VideoInfo;
import com.jetsenxsdk.callback.*;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;

import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.LogServiceStub;
import stubs.MediaBackendStub;

/** Shared set-up: the log settings point at the log stand-in, and answers are awaited on the main looper. */
@RunWith(StubRunner.class)
public abstract class SdkTest {

    @Before
    public void pointAtStandIns() throws Exception {
        // start() returns the endpoint that the SDK's log settings must use.
        TlsConfig.endPoint = LogServiceStub.start();
        TlsConfig.region = "stub-region";
        TlsConfig.accessKey = "stub-ak";
        TlsConfig.secretKey = "stub-sk";
        TlsConfig.topicId = "topic-1";
    }

    /** Runs the main looper until done holds, for at most ten seconds. */
    static void await(BooleanSupplier done) {
        // Each round idles the main looper so queued callbacks run, checks done, then sleeps 20
        // ms, giving at most about 500 rounds in ten seconds.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep ends the test as a failure instead of retrying the loop.
                throw new AssertionError(e);
            }
        }
        fail("no answer within ten seconds");
    }

    static Answer init(String appKey) {
        Answer answer = new Answer();
        // Only appKey varies between calls, so a test can provoke the backend's 1001 refusal while
        // every other argument stays fixed.
        JetsenxSdk.init("tenant-1", MediaBackendStub.ACCESSER, appKey, "ag-1", "02:00:00:00:00:01", "user-1",
                false, "com.example.app", "1", "{}", "combo-1", answer);
        return answer.await();
    }

    static String signIn() {
        Answer answer = init(MediaBackendStub.APP_KEY);
        // A null failCode means onInitSuccess answered rather than onFail, and result is then the
        // member code.
        assertEquals(null, answer.failCode);
        return (String) answer.result;
    }

    static void assertFailed(Answer answer, String code) {
        assertEquals(code, answer.failCode);
        // The message must also contain the code, so a wrong code with a matching message and a
        // right code with an unrelated message both fail.
        assertTrue(answer.failMessage, answer.failMessage.contains(code));
    }

    /** Records whichever answer a call gives. */
    static class Answer implements JetsenxInitCallback, JetsenxUrlCallback, JetsenxFreeSeriesCallback,
            JetsenxSpecificationsCallback, JetsenxPricesCallback, JetsenxPreOrderCallback, JetsenxPayQrcodeCallback,
            JetsenxChangeOrderCallback, JetsenxIaaCallback, JetsenxRefreshCallback, JetsenxGenericCallback {
        /**
         * Written on whichever thread delivers the callback and read on the test thread, hence
         * volatile; done is set last, so the other fields are already written when await sees it.
         */
        volatile boolean done;
        volatile String failCode, failMessage;
        volatile Object result;
        volatile Object[] values;
        volatile boolean onMainThread;

        /**
         * Shared by every answer method: result is the first payload and values the rest, so for
         * onCreatePreOrder values[0] is preTime.
         */
        private void answer(Object result, Object... values) {
            this.result = result;
            this.values = values;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        Answer await() {
            SdkTest.await(() -> done);
            return this;
        }

        @Override public void onFail(String code, String message) {
            failCode = code;
            failMessage = message;
            // A failure leaves result null and values an empty array.
            answer(null);
        }
        @Override public void onInitSuccess(String memberCode, boolean success) { answer(memberCode, success); }
        @Override public void onVideoUrls(VideoInfo[] infos) { answer(infos); }
        @Override public void onSuccess(String[] series) { answer(series); }
        @Override public void onMovieSpecifications(MovieFormatInfo[] infos) { answer(infos); }
        @Override public void onAllAssetPrices(List<JSONObject> prices) { answer(prices); }
        @Override public void onCreatePreOrder(String orderCode, int preTime) { answer(orderCode, preTime); }
        @Override public void onPayQrcode(String codeUrl, String qrcodeUrl) { answer(codeUrl, qrcodeUrl); }
        @Override public void onChangeOrderDetail(String desc, String orderCode, int payFee) { answer(desc, orderCode, payFee); }
        /**
         * The onSuccess overloads differ only by parameter: a String array for series, a String
         * for ad data, none for the generic callback.
         */
        @Override public void onSuccess(String data) { answer(data); }
        /**
         * The refresh outcome becomes a Boolean result, true for success and false for failure.
         */
        @Override public void onRefreshSuccess() { answer(true); }
        @Override public void onRefreshFail() { answer(false); }
        /**
         * A fixed marker string lets a test see that the generic success fired.
         */
        @Override public void onSuccess() { answer("handed off"); }
    }
}
