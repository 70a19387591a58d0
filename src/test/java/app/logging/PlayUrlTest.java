/*
 * Checks the play URL jobs: paid-program URLs with a caller-supplied token, the asynchronous
 * variant, the free-series route, free URLs and order-based authorisation. Every success is
 * verified with assertLabelled, which expects three streams per program, grouped by program in
 * request order and labelled from the spec list. clearSeries resets the static
 * JetsenxSdk.seriesInfos after each test, so a series list stored by one test does not carry into
 * the next.
 */
package app.logging;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.jetsenxsdk.bean.SeriesInfo;
import com.jetsenxsdk.bean.VideoInfo;

import org.junit.After;
import org.junit.Test;

import stubs.MediaBackendStub;

/** Play URL and order authorisation jobs (issue 3, jobs 5 to 7). */
public class PlayUrlTest extends SdkTest {

    @After
    public void clearSeries() {
        JetsenxSdk.seriesInfos = null;
    }

    /**
     * Index i / 3 picks the program, so for p1,p2 entries 0 to 2 belong to p1 and entries 3 to 5
     * to p2. For spec sd of p1, format must be "SD", desc "sd stream", and the URL must contain
     * "/p1/sd.".
     */
    static void assertLabelled(VideoInfo[] infos, String... programs) {
        assertEquals(programs.length * 3, infos.length);
        for (int i = 0; i < infos.length; i++) {
            VideoInfo info = infos[i];
            assertEquals(programs[i / 3], info.getProgCode());
            assertEquals(info.getSpecCode().toUpperCase(), info.getFormat());
            assertEquals(info.getSpecCode() + " stream", info.getDesc());
            assertTrue(info.getUrl(), info.getUrl().contains("/" + info.getProgCode() + "/" + info.getSpecCode() + "."));
        }
    }

    @Test
    public void getVideoUrlsGivesLabelledUrlsForEachProgramAndSpec() {
        signIn();
        Answer answer = new Answer();
        JetsenxSdk.getVideoUrls("p1,p2", JetsenxSdk.authorization, answer);

        assertLabelled((VideoInfo[]) answer.await().result, "p1", "p2");
        // The first entry uses spec sd, the first code in the spec list.
        assertEquals("sd", ((VideoInfo[]) answer.result)[0].getSpecCode());
    }

    @Test
    public void getVideoUrlsAsyncAnswersOnTheMainThread() {
        signIn();
        Answer answer = new Answer();
        JetsenxSdk.getVideoUrlsAsync("p3", JetsenxSdk.authorization, answer);

        assertLabelled((VideoInfo[]) answer.await().result, "p3");
        // onMainThread is recorded inside the callback, so this shows the asynchronous variant
        // delivers its answer on the main looper.
        assertTrue(answer.onMainThread);
    }

    @Test
    public void getVideoUrlsRefusesAnUnknownProgramAndAStaleToken() {
        signIn();
        Answer unknown = new Answer();
        JetsenxSdk.getVideoUrls("p1,p9", JetsenxSdk.authorization, unknown);
        // One unknown program in the list is enough for a 404 answer.
        assertFailed(unknown.await(), "404");

        Answer stale = new Answer();
        JetsenxSdk.getVideoUrls("p1", "Bearer stale", stale);
        // A token the backend does not accept gives 401.
        assertFailed(stale.await(), "401");
    }

    @Test
    public void freeSeriesProgramsGoToTheFreeEndpoint() {
        signIn();
        Answer series = new Answer();
        JetsenxSdk.getFreeSeries(series);
        String[] texts = (String[]) series.await().result;
        SeriesInfo[] infos = new SeriesInfo[texts.length];
        // Each series entry is JSON text, decoded here with Gson into SeriesInfo.
        for (int i = 0; i < texts.length; i++) infos[i] = new Gson().fromJson(texts[i], SeriesInfo.class);
        assertEquals("f1", infos[0].getProgram());
        // Storing the series list makes f2 count as a free program for the next call.
        JetsenxSdk.seriesInfos = infos;

        // The free endpoint takes the stored token, so the caller's stale one is not sent.
        Answer answer = new Answer();
        JetsenxSdk.getVideoUrls("f2", "Bearer stale", answer);
        assertLabelled((VideoInfo[]) answer.await().result, "f2");
    }

    @Test
    public void getFreeVideoUrlsServesFreeProgramsOnly() {
        signIn();
        Answer free = new Answer();
        JetsenxSdk.getFreeVideoUrls("f1,f2", free);
        // Free programs come back labelled like paid ones, three streams each.
        assertLabelled((VideoInfo[]) free.await().result, "f1", "f2");

        Answer paid = new Answer();
        JetsenxSdk.getFreeVideoUrls("p1", paid);
        // A paid program is not served by the free route and gets 404.
        assertFailed(paid.await(), "404");
    }

    @Test
    public void orderAuthIsRefusedUnpaidAndGivesLabelledUrlsOncePaid() {
        String memberCode = signIn();
        Answer unpaid = new Answer();
        JetsenxSdk.getOrderAuth("prod-pack", "p2", unpaid);
        // Without a paid order for the product the backend answers 3001.
        assertFailed(unpaid.await(), "3001");

        Answer preOrder = new Answer();
        JetsenxSdk.createPreOrder(MediaBackendStub.ACCESSER, MediaBackendStub.APP_KEY, "prod-pack", "v1", "s1", "a1", preOrder);
        MediaBackendStub.Order order = MediaBackendStub.orders.get((String) preOrder.await().result);
        // The pre-order is stored against the signed-in member.
        assertEquals(memberCode, order.memberCode);
        // Payment is simulated by setting the stored order's flag directly.
        order.paid = true;

        Answer paid = new Answer();
        JetsenxSdk.getOrderAuth("prod-pack", "p2", paid);
        assertLabelled((VideoInfo[]) paid.await().result, "p2");

        Answer byExternalId = new Answer();
        JetsenxSdk.getOrderAuthByExternalId("ext-pack", "p2", byExternalId);
        // The external id ext-pack finds the same paid order as the product code.
        assertLabelled((VideoInfo[]) byExternalId.await().result, "p2");

        Answer notCovered = new Answer();
        JetsenxSdk.getOrderAuthByExternalId("prod-pack", "p2", notCovered);
        // The product code used as an external id covers nothing, so the answer is 3001 again.
        assertFailed(notCovered.await(), "3001");
    }

    @Test
    public void orderAuthWithAStaleUserTokenIsRefused() {
        signIn();
        // Only the user token is replaced, and the order check answers 401 for it.
        JetsenxSdk.setXAuthToken("stale");
        Answer answer = new Answer();
        JetsenxSdk.getOrderAuth("prod-pack", "p2", answer);
        assertFailed(answer.await(), "401");
    }
}
