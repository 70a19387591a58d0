/*
 * Exercises the SDK's commerce calls against MediaBackendStub: price listing, pre-order creation,
 * pay QR codes, order changes and the two ad calls. Each test signs in first, fires an
 * asynchronous call with an Answer and blocks in await until a callback lands; success payloads
 * sit in result and values, and failures are checked with assertFailed, which compares the code
 * and requires the message to contain it. The createPreOrder helper gives several tests a real
 * order code that can then be looked up in MediaBackendStub.orders.
 */
package app.logging;

import static org.junit.Assert.*;

import org.json.JSONObject;
import org.junit.Test;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.MediaBackendStub;

/** Prices, pre-orders, pay QR codes, order changes and ad calls (issue 4). */
public class OrderTest extends SdkTest {
    static final String ACCESSER = MediaBackendStub.ACCESSER, APP_KEY = MediaBackendStub.APP_KEY;

    /**
     * Returns the order code from onCreatePreOrder, or null when the call failed, because onFail
     * records a null result; on success preTime lands in answer.values[0].
     */
    static String createPreOrder(String productCode, Answer answer) {
        JetsenxSdk.createPreOrder(ACCESSER, APP_KEY, productCode, "policy-1", "series-1", "agent-1", answer);
        return (String) answer.await().result;
    }

    @Test
    public void getAllAssetPricesListsTheProductsAndRefusesAWrongSignature() throws Exception {
        signIn();
        Answer answer = new Answer();
        JetsenxSdk.getAllAssetPrices(ACCESSER, APP_KEY, answer);

        // The prices arrive as a list of JSONObjects in the backend's order: the single product
        // first, and the second one priced 1200.
        List<?> prices = (List<?>) answer.await().result;
        assertEquals(2, prices.size());
        assertEquals("prod-single", ((JSONObject) prices.get(0)).getString("productCode"));
        assertEquals(1200, ((JSONObject) prices.get(1)).getInt("price"));

        Answer refused = new Answer();
        // The same accesser with the wrong app key is refused with 1001, which reaches the
        // callback unchanged as the fail code.
        JetsenxSdk.getAllAssetPrices(ACCESSER, "wrong-key", refused);
        assertFailed(refused.await(), "1001");
    }

    @Test
    public void createPreOrderGivesAnOrderForAKnownProductOnly() {
        signIn();
        Answer answer = new Answer();
        String orderCode = createPreOrder("prod-single", answer);

        // A fresh order is stored unpaid, and values[0] holds preTime, which must be positive.
        assertFalse(MediaBackendStub.orders.get(orderCode).paid);
        assertTrue((Integer) answer.values[0] > 0);

        Answer unknown = new Answer();
        // An unknown product gives no order code, and the backend's 4004 reaches the fail code.
        assertNull(createPreOrder("prod-none", unknown));
        assertFailed(unknown, "4004");
    }

    @Test
    public void getPayQrcodeGivesTheOrdersPayUrlsAndRefusesAnUnknownOrder() {
        signIn();
        String orderCode = createPreOrder("prod-single", new Answer());
        Answer answer = new Answer();
        JetsenxSdk.getPayQrcode("ag-1", ACCESSER, APP_KEY, orderCode, 2, "app", answer);

        String codeUrl = (String) answer.await().result;
        // The pay URL carries the order, fee 300, type 2, source app and the agent code, in
        // exactly that query order.
        assertTrue(codeUrl, codeUrl.contains("order=" + orderCode + "&fee=300&type=2&source=app&agcode=ag-1"));
        // The QR code URL must end with the pay URL percent-encoded as UTF-8, so it wraps the pay
        // URL as a parameter value.
        assertTrue((String) answer.values[0], ((String) answer.values[0]).endsWith(URLEncoder.encode(codeUrl, StandardCharsets.UTF_8)));

        Answer unknown = new Answer();
        JetsenxSdk.getPayQrcode("ag-1", ACCESSER, APP_KEY, "O-none", 2, "app", unknown);
        assertFailed(unknown.await(), "4005");
    }

    @Test
    public void changeOrderDetailGivesTheFeeAndEchoesTheOrderWhenDataIsMissing() {
        signIn();
        String orderCode = createPreOrder("prod-single", new Answer());
        Answer changed = new Answer();
        JetsenxSdk.changeOrderDetail(ACCESSER, APP_KEY, orderCode, 2, "promo", "none", changed);
        // desc arrives as result, while values hold the order code and a fee of 0.
        assertEquals("order changed", changed.await().result);
        assertArrayEquals(new Object[] {orderCode, 0}, changed.values);

        // The same change again is answered without data.
        Answer unchanged = new Answer();
        JetsenxSdk.changeOrderDetail(ACCESSER, APP_KEY, orderCode, 2, "promo", "none", unchanged);
        assertEquals("order unchanged", unchanged.await().result);
        // Without data the callback still gives the requested order code and a zero fee, so both
        // answers carry identical values.
        assertArrayEquals(new Object[] {orderCode, 0}, unchanged.values);

        Answer unknown = new Answer();
        JetsenxSdk.changeOrderDetail(ACCESSER, APP_KEY, "O-none", 2, "promo", "none", unknown);
        // An unknown order is refused with 4005, the same code getPayQrcode uses.
        assertFailed(unknown.await(), "4005");
    }

    @Test
    public void iaaAuthAndUpdateAnswerFromTheRequestAndRefuseABodyThatIsNotJson() throws Exception {
        String memberCode = signIn();
        Answer auth = new Answer();
        JetsenxSdk.iaaAuth("prod-single", "p1", "movie-7", "{\"slot\":\"pre-roll\"}", auth);
        // The auth result is JSON that keeps the request body's own fields, such as slot, and adds
        // the member code, the movie code and a 32-character adToken.
        JSONObject data = new JSONObject((String) auth.await().result);
        assertEquals("pre-roll", data.getString("slot"));
        assertEquals(memberCode, data.getString("memberCode"));
        assertEquals("movie-7", data.getString("movieCode"));
        assertEquals(32, data.getString("adToken").length());

        Answer update = new Answer();
        JetsenxSdk.iaaUpdate("https://media.example/p1?spec=hd&t=a b", "{}", update);
        // The play URL comes back exactly as given, unescaped space included, inside the result
        // JSON.
        assertEquals("https://media.example/p1?spec=hd&t=a b", new JSONObject((String) update.await().result).getString("playUrl"));

        Answer refused = new Answer();
        JetsenxSdk.iaaUpdate("https://media.example/p1", "not json", refused);
        // A body that is not JSON is refused with 5001 rather than being sent as it is.
        assertFailed(refused.await(), "5001");
    }
}
