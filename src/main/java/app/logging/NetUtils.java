/*
 * Two small helpers: one returns a device IP address string via the failure interceptor, the other
 * turns a JSON price array into a list.
 */
package app.logging;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 网络与解析工具
 */
public class NetUtils {

    /**
     * 本机第一个非回环 IPv4 地址；可能在主线程调用，所以不发网络请求
     */
    public static String getPublicIpv4() {
        // Delegates to ApiFailureInterceptor.getLocalIpAddress and returns its result unchanged.
        return new ApiFailureInterceptor().getLocalIpAddress();
    }

    /**
     * 把 "prices" 数组按顺序转成列表，每个价格对象一项
     */
    public static List<JSONObject> parsePrices(JSONArray prices) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < prices.length(); i++) {
            // getJSONObject throws JSONException if an element is not an object.
            list.add(prices.getJSONObject(i));
        }
        return list;
    }
}
