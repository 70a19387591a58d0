/*
 * Covers sign-in and token handling: init, the specification list, the 605 answer before init,
 * token refresh with a fallback to signing in again, and reinit. Tests compare the SDK's static
 * token fields with the member record MediaBackendStub keeps under ag-1/user-1, showing the SDK
 * stored what the backend issued. Some tests blank JetsenxSdk.memberCode or movieFormats first, so
 * state left by an earlier test cannot satisfy the check.
 */
package app.logging;

import static org.junit.Assert.*;

import com.jetsenxsdk.bean.MovieFormatInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import stubs.LogServiceStub;
import stubs.MediaBackendStub;

/** Sign-in, spec list and token jobs (issue 3, jobs 1 to 4). */
public class SignInTest extends SdkTest {

    @Test
    public void initSignsInLoadsSpecsAndReportsUserInit() {
        // Cleared so the three formats checked below can only come from this init.
        JetsenxSdk.movieFormats = null;
        Answer answer = init(MediaBackendStub.APP_KEY);

        assertNull(answer.failMessage, answer.failCode);
        assertTrue(answer.onMainThread);
        assertEquals(JetsenxSdk.getMemberCode(), answer.result);
        assertEquals(true, answer.values[0]);
        MediaBackendStub.Member member = MediaBackendStub.members.get("ag-1/user-1");
        assertEquals(member.code, JetsenxSdk.getMemberCode());
        // The app token is stored with a "Bearer " prefix, while the user and refresh tokens are
        // stored as issued.
        assertEquals("Bearer " + member.appToken, JetsenxSdk.authorization);
        assertEquals(member.userToken, JetsenxSdk.xAuthToken);
        assertEquals(member.refreshToken, JetsenxSdk.refreshToken);
        assertEquals(3, JetsenxSdk.movieFormats.length);
        // init also reports a userInit event, which must reach the log service.
        await(() -> LogServiceStub.records.stream().anyMatch(r -> "userInit".equals(r.contents.get("eventId"))));
    }

    @Test
    public void initWithWrongAppKeyFailsWithTheBackendsCode() {
        JetsenxSdk.memberCode = "";
        Answer answer = init("wrong-key");

        assertFailed(answer, "1001");
        // After the refused init, checkInit with a null callback is expected to return true.
        assertTrue(JetsenxSdk.checkInit(null));
    }

    @Test
    public void getMovieSpecificationsGivesTheBackendsFormats() {
        signIn();
        Answer answer = new Answer();
        JetsenxSdk.getMovieSpecifications(answer);

        MovieFormatInfo[] infos = (MovieFormatInfo[]) answer.await().result;
        assertEquals("sd", infos[0].getCode());
        assertEquals("HD", infos[1].getName());
        assertEquals("4k stream", infos[2].getDesc());
    }

    @Test
    public void getMovieSpecificationsWithARefusedTokenFails() {
        signIn();
        JetsenxSdk.authorization = "Bearer stale";
        Answer answer = new Answer();
        JetsenxSdk.getMovieSpecifications(answer);

        assertEquals("401", answer.await().failCode);
        // The backend's own message is passed through unchanged as the fail message.
        assertEquals("invalid Authorization", answer.failMessage);
    }

    @Test
    public void everyCallBeforeInitAnswers605() {
        JetsenxSdk.memberCode = "";
        List<Answer> answers = new ArrayList<>();
        // One Answer per call so each call's result is checked on its own.
        for (int i = 0; i < 13; i++) answers.add(new Answer());
        JetsenxSdk.getMovieSpecifications(answers.get(0));
        JetsenxSdk.getOrderAuth("prod-single", "p1", answers.get(1));
        JetsenxSdk.getOrderAuthByExternalId("ext-single", "p1", answers.get(2));
        JetsenxSdk.getVideoUrls("p1", "Bearer x", answers.get(3));
        JetsenxSdk.getVideoUrlsAsync("p1", "Bearer x", answers.get(4));
        JetsenxSdk.getFreeVideoUrls("f1", answers.get(5));
        JetsenxSdk.getFreeSeries(answers.get(6));
        JetsenxSdk.getAllAssetPrices(MediaBackendStub.ACCESSER, MediaBackendStub.APP_KEY, answers.get(7));
        JetsenxSdk.createPreOrder(MediaBackendStub.ACCESSER, MediaBackendStub.APP_KEY, "prod-single", "v", "s", "a", answers.get(8));
        JetsenxSdk.getPayQrcode("ag-1", MediaBackendStub.ACCESSER, MediaBackendStub.APP_KEY, "O1", 1, "app", answers.get(9));
        JetsenxSdk.changeOrderDetail(MediaBackendStub.ACCESSER, MediaBackendStub.APP_KEY, "O1", 1, "a", "r", answers.get(10));
        JetsenxSdk.iaaAuth("prod-single", "p1", "m1", "{}", answers.get(11));
        JetsenxSdk.iaaUpdate("https://media.example/p1", "{}", answers.get(12));

        for (Answer answer : answers) {
            // All 13 entry points must answer 605 without init, and on the main thread.
            assertEquals("605", answer.await().failCode);
            assertTrue(answer.onMainThread);
        }
    }

    @Test
    public void refreshTokenReplacesTheTokensAndFallsBackToReinitWhenRefused() {
        signIn();
        String oldUserToken = JetsenxSdk.xAuthToken, oldRefreshToken = JetsenxSdk.refreshToken;
        Answer refreshed = new Answer();
        JetsenxSdk.refreshToken(refreshed);

        // true comes from onRefreshSuccess.
        assertEquals(true, refreshed.await().result);
        MediaBackendStub.Member member = MediaBackendStub.members.get("ag-1/user-1");
        assertEquals(member.userToken, JetsenxSdk.xAuthToken);
        assertEquals(member.refreshToken, JetsenxSdk.refreshToken);
        // The user token must actually change, not just be stored again.
        assertNotEquals(oldUserToken, JetsenxSdk.xAuthToken);

        // The old pair is refused now, so the SDK signs in again.
        String appToken = member.appToken;
        JetsenxSdk.setXAuthToken(oldUserToken);
        JetsenxSdk.setRefreshToken(oldRefreshToken);
        Answer again = new Answer();
        JetsenxSdk.refreshToken(again);

        assertEquals(true, again.await().result);
        // The member's appToken differs afterwards, which shows the refused refresh ended in a
        // full sign-in whose new app token the SDK now holds.
        assertNotEquals(appToken, member.appToken);
        assertEquals("Bearer " + member.appToken, JetsenxSdk.authorization);
        assertEquals(member.userToken, JetsenxSdk.xAuthToken);
    }

    @Test
    public void reinitSignsInAgainAndFailsWithAWrongAppKey() {
        signIn();
        String userToken = JetsenxSdk.xAuthToken;
        Answer answer = new Answer();
        JetsenxSdk.reinit(answer);

        assertEquals(true, answer.await().result);
        // reinit replaces the user token with the one the backend issued last.
        assertNotEquals(userToken, JetsenxSdk.xAuthToken);
        assertEquals(MediaBackendStub.members.get("ag-1/user-1").userToken, JetsenxSdk.xAuthToken);

        // A wrong stored appKey makes the next sign-in fail at the backend.
        JetsenxSdk.appKey = "wrong-key";
        Answer refused = new Answer();
        JetsenxSdk.reinitWithCallback(refused);
        // The failure arrives through onRefreshFail, recorded as false.
        assertEquals(false, refused.await().result);
    }
}
