/*
 * Sends asynchronous HTTP calls through one shared OkHttpClient whose interceptor sees every
 * request. request picks a GET or a form POST, requestJson turns a string map into a JSON body,
 * and requestWithBody posts raw JSON text. All three end in send, which adds the headers, enqueues
 * the call and maps the outcome onto one ResponseCallback method: onSuccess for a 2xx reply,
 * onFailure otherwise.
 */
package app.logging;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 异步 HTTP 请求，所有请求共用一个注册了 ApiFailureInterceptor 的 OkHttpClient
 */
public class HttpHelper {

    public interface ResponseCallback {
        void onSuccess(String body);

        /**
         * responseCode is the HTTP status of an error reply, or -1 when no readable response was
         * obtained.
         */
        void onFailure(int responseCode, Exception e);
    }

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Static and shared, so the ApiFailureInterceptor is added once and applies to every call made
     * by every method here.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new ApiFailureInterceptor())
            .build();

    /**
     * params 为 null 时 GET，否则以表单 POST
     */
    public static void request(String url, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        RequestBody body = null;
        if (params != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            body = form.build();
        }
        send(url, body, headers, callback);
    }

    /**
     * POST，params 作为一个 JSON 对象，为 null 时发送 {}
     */
    public static void requestJson(String url, Map<String, String> params, Map<String, String> headers, ResponseCallback callback) {
        // JSONObject(Map) writes each entry as a string member, so a map {a=1} is sent as
        // {"a":"1"}.
        requestWithBody(url, params == null ? "{}" : new JSONObject(params).toString(), headers, callback);
    }

    /**
     * POST，body 按 JSON 发送
     */
    public static void requestWithBody(String url, String body, Map<String, String> headers, ResponseCallback callback) {
        send(url, RequestBody.create(body, JSON), headers, callback);
    }

    private static void send(String url, RequestBody body, Map<String, String> headers, ResponseCallback callback) {
        Request.Builder builder = new Request.Builder().url(url);
        if (body != null) builder.post(body);
        // headers must be non-null, since entrySet is called on it directly; header() replaces any
        // earlier value under the same name.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        // enqueue returns at once, and both callback methods below run on OkHttp's worker threads,
        // not on the caller's thread.
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // -1 marks a transport failure, such as a refused connection, where no HTTP status
                // exists.
                callback.onFailure(-1, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the response on every path, including when reading the
                // body throws.
                try (Response r = response) {
                    // The body is read before the status check so that an error reply's text goes
                    // into the exception message, for example "HTTP 401: " followed by the body.
                    String text = r.body().string();
                    if (r.isSuccessful()) {
                        callback.onSuccess(text);
                    } else {
                        callback.onFailure(r.code(), new IOException("HTTP " + r.code() + ": " + text));
                    }
                } catch (IOException e) {
                    // Reading the body failed after a status arrived; this is still reported as -1
                    // because no usable reply was obtained.
                    callback.onFailure(-1, e);
                }
            }
        });
    }
}
