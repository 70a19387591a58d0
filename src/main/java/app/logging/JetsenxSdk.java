/*
 * Static client for a media backend. init signs the configured credentials and logs in, stores the
 * returned member code and tokens in shared static fields, and then loads the movie spec list
 * before it reports success. Every later request first passes checkInit, builds fresh headers with
 * buildHeaders, and adds the stored Authorization and X-Auth-Token values before sending through
 * HttpHelper. Responses are parsed with org.json and Gson and handed to the caller's callback,
 * mostly posted onto the main thread, and spec entries cached in movieFormats label the returned
 * VideoInfo objects. Event reporting builds one record from the same static state and sends it
 * through one of two lazily created TLS log senders that share one completion callback.
 */
package app.logging;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jetsenxsdk.bean.JetsenxEvent;
import com.jetsenxsdk.bean.JetsenxPlayEvent;
import com.jetsenxsdk.bean.MovieFormatInfo;
import com.jetsenxsdk.bean.SeriesInfo;
import com.jetsenxsdk.bean.VideoInfo;
import com.jetsenxsdk.callback.JetsenxBaseCallback;
import com.jetsenxsdk.callback.JetsenxChangeOrderCallback;
import com.jetsenxsdk.callback.JetsenxFreeSeriesCallback;
import com.jetsenxsdk.callback.JetsenxGenericCallback;
import com.jetsenxsdk.callback.JetsenxIaaCallback;
import com.jetsenxsdk.callback.JetsenxInitCallback;
import com.jetsenxsdk.callback.JetsenxPayQrcodeCallback;
import com.jetsenxsdk.callback.JetsenxPreOrderCallback;
import com.jetsenxsdk.callback.JetsenxPricesCallback;
import com.jetsenxsdk.callback.JetsenxRefreshCallback;
import com.jetsenxsdk.callback.JetsenxSpecificationsCallback;
import com.jetsenxsdk.callback.JetsenxUrlCallback;
import com.volcengine.model.tls.ClientConfig;
import com.volcengine.model.tls.LogItem;
import com.volcengine.model.tls.producer.CallBack;
import com.volcengine.model.tls.producer.Result;
import com.volcengine.service.tls.Producer;
import com.volcengine.service.tls.ProducerImpl;
import com.volcengine.tls.android.producer.LogProducerClient;
import com.volcengine.tls.android.producer.LogProducerConfig;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对外SDK接口类
 */
public abstract class JetsenxSdk {

    /**
     * Tag passed to every ApiLogger call in this class. It is a mutable static, so changing it
     * affects all later log lines from every method.
     */
    public static String logTag = "JetsenxNetUtil";

    /**
     * Handler bound to the main looper. Nearly every result callback is posted through it, so
     * callers receive results on the UI thread whatever thread HttpHelper calls back on.
     * refreshToken and reinitWithCallback are the exceptions: they invoke their callbacks
     * directly.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared pool of five threads, used in this class only by getVideoUrlsAsync. Submissions
     * beyond five running tasks wait in the pool's queue until a thread frees up.
     */
    public static final ExecutorService executor = Executors.newFixedThreadPool(5);

    public static final boolean isDebug = true;

    // 初始化参数：
    public static String tenant = "", appKey = "", accesser = "", mac = "", uid = "", agCode = "", memberCode = "",
    packageName = "", userType = "", extendJson = "", authorization = "", xAuthToken = "", refreshToken = "";
    /**
     * Set by init and sent as the string "true" or "false" under the key "isMemeber" by both init
     * and reinitWithCallback.
     */
    public static boolean isMember = false;
    /**
     * Spec list cached by loadMovieSpecifications and null until that request succeeds with code
     * "200". Several request methods start a background load while it is still null, and
     * fillFormats leaves video entries unlabelled while it is null.
     */
    public static MovieFormatInfo[] movieFormats;
    /**
     * When non-null, getVideoUrls matches the requested program codes against this list to decide
     * whether to use the free-video endpoint instead.
     */
    public static SeriesInfo[] seriesInfos;

    // 日志相关参数：
    public static String sessionId = "", deviceId = "", appName = "", appVersion = "", comboCode = "";

    // 日志相关参数：
    public static Producer producer;
    /**
     * Sender for reportToLogClient. It is built and started on the first report and reused
     * afterwards.
     */
    public static LogProducerClient logClient;
    /**
     * Completion callback shared by both reporting paths. Each path replaces it when it builds its
     * own sender, so after both paths have run, later sends from either path use whichever
     * callback was installed last.
     */
    public static CallBack logCallback;

    // 604-返回数据解析错误; 605-未进行init初始化


    /**
     * 初始化
     *  tenant: 租户
     *  accesser: 分配的accesser
     *  appKey: 分配的appKey
     *  agCode: 客户代码
     *  mac: 设备mac地址
     *  uid: 用户ID
     *  isMember: 是否会员
     *  packageName: 包名
     *  userType: 用户类型
     *  extendJson: 扩展json
     */
    public static void init(String tenant, String accesser, String appKey, String agCode, String mac, String uid, boolean isMember, String packageName, String userType, String extendJson, String comboCode, JetsenxInitCallback callback){
        // All inputs are stored before the request, so signing, headers and checkInit see the new
        // values even if login fails. memberCode is set only from the login response, so checkInit
        // keeps rejecting other calls until that response arrives.
        JetsenxSdk.tenant = tenant;
        JetsenxSdk.appKey = appKey;
        JetsenxSdk.accesser = accesser;
        JetsenxSdk.mac = mac;
        JetsenxSdk.uid = uid;
        JetsenxSdk.agCode = agCode;
        JetsenxSdk.packageName = packageName;
        JetsenxSdk.isMember= isMember;
        JetsenxSdk.userType = userType;
        JetsenxSdk.extendJson = extendJson;
        JetsenxSdk.comboCode = comboCode;
        // reqtime is the current time in whole seconds, and token signs accesser + appKey + that
        // same second count. For example, accesser "a1" and appKey "k9" at 42000 ms give reqtime
        // "42" and token sign("a1k942").
        Map<String, String> map = new HashMap<>();
        map.put("accesser", accesser);
        long reqtime = System.currentTimeMillis() / 1000;
        map.put("reqtime", reqtime + "");
        map.put("token", SignUtil.sign(accesser + appKey + reqtime));
        map.put("agcode", agCode);
        map.put("mac", mac);
        map.put("uid", uid);
        map.put("isMemeber", isMember+"");
        map.put("type", "sdk");
        map.put("packageName", packageName);
        map.put("source", "sdk");
        map.put("utype", userType);
        map.put("extendJson", extendJson);
        // Only tenant and version headers are sent at this stage, because no Authorization value
        // exists before login.
        Map<String, String> headers = buildHeaders();
        HttpHelper.request("https://api.media.example/ums_api/openapi/init",map, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ApiLogger.log(logTag,"initAuth response received");
                // With a null callback the response is discarded entirely: no member code or
                // tokens are stored and no "userInit" event is sent, so a first init without a
                // callback leaves checkInit failing.
                if (callback == null) {
                    ApiLogger.log(logTag,"initAuth callback is null ");
                    return;
                }
                try {
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("ret");
                    // Success is ret "1". Any other ret value goes to onFail with that code and
                    // the raw response body as the message.
                    if ("1".equals(retTemp)){
                        // The event is reported before data is parsed, so it is sent even when a
                        // missing field below throws and the call ends in a 604 failure.
                        reportEvent("userInit");
                        JSONObject data = retObj.getJSONObject("data");
                        // These four values drive later calls. memberCode satisfies checkInit and
                        // is sent as a parameter; appToken becomes the Bearer Authorization
                        // header; userToken becomes X-Auth-Token; refreshToken is kept for
                        // refreshToken().
                        setMemberCode(data.getString("memberCode"));
                        setAuthorization("Bearer "+data.getString("appToken"));
                        setXAuthToken(data.getString("userToken"));
                        setRefreshToken(data.getString("refreshToken"));
                        // Success is not reported here. loadMovieSpecifications always finishes
                        // with onInitSuccess, whether or not the spec list loads, so problems with
                        // specs never fail init.
                        fetchMovieSpecifications(callback);
                    } else {
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    // Malformed JSON or a missing key becomes code "604". If the throw came after
                    // setMemberCode, some credentials may already have been updated.
                    mainHandler.post(() -> callback.onFail("604", "返回数据异常!"));
                    ApiLogger.log(logTag,"initAuth deal response error: "+e.toString());
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                // Transport failures pass the HTTP code as a string and the exception's message as
                // the description.
                if (callback != null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
                ApiLogger.log(logTag,"initAuth request error: "+e.toString());
            }
        });
    }

    public static void loadMovieSpecifications(JetsenxInitCallback callback) {
        Map<String, String> headers = buildHeaders();
        // Uses the Authorization stored by init. Other methods call this with a null callback
        // purely to fill the cache, and every callback use below is null-guarded.
        headers.put("Authorization", authorization);
        HttpHelper.request("https://api.media.example/media/backend/dev/open/sdk/common/getMovieSpecifications", null, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    ApiLogger.log(logTag,"getMovieSpecifications response: "+result);
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("code");
                    // Only code "200" updates the cache. Any other code leaves movieFormats as it
                    // was, yet the callback still receives onInitSuccess.
                    if("200".equals(retTemp)){
                        JSONObject data = retObj.getJSONObject("data");
                        JSONArray specJsonArray = data.getJSONArray("specs");
                        Gson gson = new Gson();
                        // Gson maps the "specs" array onto MovieFormatInfo objects, and the whole
                        // array replaces any earlier cached list.
                        MovieFormatInfo[] infos = gson.fromJson(specJsonArray.toString(), MovieFormatInfo[].class);
                        setMovieFormats(infos);
                    }
                    // Reports init success with the current member code, so init's caller hears
                    // back only after this second round trip has finished.
                    getMainHandler().post(() -> {
                        if (callback != null) callback.onInitSuccess(getMemberCode(), true);
                    });
                } catch (Exception e) {
                    ApiLogger.log(logTag,"getMovieSpecifications deal response error: "+e.toString());
                    getMainHandler().post(() -> {
                        if (callback != null) callback.onInitSuccess(getMemberCode(), true);
                    });
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                ApiLogger.log(logTag,"getMovieSpecifications request error: "+e.toString());
                // A failed spec request still completes init as successful. The cache simply stays
                // as it was.
                getMainHandler().post(() -> {
                    if (callback != null) callback.onInitSuccess(getMemberCode(), true);
                });
            }
        });
    }

    /**
     * 获取影视清晰度列表
     * 返回MovieFormatInfo[]
     */
    public static void getMovieSpecifications(JetsenxSpecificationsCallback callback) {
        // Unlike loadMovieSpecifications, this returns the list to the caller and treats non-200
        // codes as failures, but it never writes the list into movieFormats.
        if(checkInit(callback)) return;
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        HttpHelper.request("https://api.media.example/media/backend/dev/open/sdk/common/getMovieSpecifications", null, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    ApiLogger.log(logTag,"getMovieSpecifications response: "+result);
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("code");
                    if("200".equals(retTemp)){
                        JSONObject data = retObj.getJSONObject("data");
                        JSONArray specJsonArray = data.getJSONArray("specs");
                        Gson gson = new Gson();
                        MovieFormatInfo[] infos = gson.fromJson(specJsonArray.toString(), MovieFormatInfo[].class);
                        // The fetched array goes straight to the caller unchanged. Cached formats
                        // and video labelling are not affected.
                        mainHandler.post(() -> callback.onMovieSpecifications(infos));
                    } else {
                        // A non-200 response must contain a "message" field. Without one,
                        // getString throws and the caller receives "604" instead of the server's
                        // code.
                        String messTemp = retObj.getString("message");
                        mainHandler.post(() -> callback.onFail(retTemp, messTemp));
                    }
                } catch (Exception e) {
                    ApiLogger.log(logTag,"getMovieSpecifications deal response error: "+e.toString());
                    mainHandler.post(() -> { callback.onFail("604", "返回数据异常!");});
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback!=null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
                ApiLogger.log(logTag,"getMovieSpecifications request error: "+e.toString());
            }
        });
    }

    /**
     * 更新token信息
     */
    public static void refreshToken(JetsenxRefreshCallback callback) {
        // Passing null means an uninitialized SDK returns silently here, and the refresh callback
        // is never told.
        if (checkInit(null)) return;

        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        // Unlike most calls, this one is sent as JSON through requestJson and carries a fixed
        // English locale cookie.
        headers.put("Content-Type", "application/json");
        headers.put("Cookie", "locale=en-us");
        Map<String,String> params = new HashMap<>();
        // Both stored tokens are sent: the refresh token together with the current user token it
        // is meant to replace.
        params.put("refreshToken", refreshToken);
        params.put("token", xAuthToken);
        HttpHelper.requestJson("https://api.media.example/services/open/sdk/user/refreshToken", params, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    ApiLogger.log(logTag,"refreshToken response received");
                    JSONObject retObj = new JSONObject(result);
                    // This endpoint reports success as code "1000", not the ret "1" or code "200"
                    // conventions used elsewhere.
                    if("1000".equals(retObj.getString("code"))) {
                        JSONObject obj = retObj.getJSONObject("data");
                        String tempXAuthToken = obj.getString("token");
                        String tempRefreshToken = obj.getString("refreshToken");
                        // An empty new token counts as failure. Both tokens are replaced together,
                        // and onRefreshSuccess runs on the response thread, not via mainHandler.
                        if(!TextUtils.isEmpty(tempXAuthToken)) {
                            setXAuthToken(tempXAuthToken);
                            setRefreshToken(tempRefreshToken);
                            if (callback != null) callback.onRefreshSuccess();
                        } else {
                            // Every failure path here (empty token, another code, a parse error,
                            // or a transport error below) falls back to a full re-login through
                            // reinit. With a null callback nothing further happens.
                            if (callback != null) reinit(callback);
                        }
                    } else {
                        if (callback != null) reinit(callback);
                    }
                } catch (Exception e) {
                    if (callback != null) reinit(callback);
                    ApiLogger.log(logTag,"refreshToken deal response error: "+e.toString());
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if (callback != null) reinit(callback);
                ApiLogger.log(logTag,"refreshToken request error: "+e.toString());
            }
        });
    }

    public static void reinitWithCallback(JetsenxRefreshCallback callback) {
        // Same signed fields as init, but without utype and extendJson, and sent to a login
        // endpoint instead of the init endpoint.
        Map<String, String> params = new HashMap<>();
        params.put("accesser", accesser);
        long reqtime = System.currentTimeMillis() / 1000;
        params.put("reqtime", reqtime + "");
        params.put("token", SignUtil.sign(accesser + appKey + reqtime));
        params.put("agcode", agCode);
        params.put("mac", mac);
        params.put("uid", uid);
        params.put("isMemeber", isMember+"");
        params.put("type", "sdk");
        params.put("packageName", packageName);
        params.put("source", "sdk");
        HttpHelper.request("https://api.media.example/ums_api/member/openapi/login",params, buildHeaders(), new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ApiLogger.log(logTag,"againInit response received");
                // With a null callback the response is dropped and no credentials are updated.
                if (callback == null) {
                    ApiLogger.warn(logTag,"againInit callback is null ");
                    return;
                }
                try {
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("ret");
                    // On ret "1" all four credentials are replaced, as in init. No event is
                    // reported, the specs are not reloaded, and the callback runs on the response
                    // thread.
                    if ("1".equals(retTemp)){
                        JSONObject data = retObj.getJSONObject("data");
                        setMemberCode(data.getString("memberCode"));
                        setAuthorization("Bearer "+data.getString("appToken"));
                        setXAuthToken(data.getString("userToken"));
                        setRefreshToken(data.getString("refreshToken"));
                        callback.onRefreshSuccess();
                    } else {
                        callback.onRefreshFail();
                    }
                } catch (Exception e) {
                    // Parse errors and missing fields end in onRefreshFail. Credentials set before
                    // the throw stay updated.
                    callback.onRefreshFail();
                    ApiLogger.log(logTag,"againInit deal response error: "+e.toString());
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if (callback != null) callback.onRefreshFail();
                ApiLogger.log(logTag,"againInit request error: "+e.toString());
            }
        });
    }

    /**
     * 单片播放加密串获取
     */
    public static void getOrderAuth(String productCode, String programCode, JetsenxUrlCallback callback) {
        // Stops with 605 if not initialized, and starts a background spec load if none is cached.
        // That load is not awaited, so this request's results may be labelled before formats
        // arrive, or not labelled at all.
        if (checkInit(callback)) return;
        if (movieFormats == null) loadMovieSpecifications(null);

        // Common signed parameters plus the stored member code and the product and program being
        // authorised.
        Map<String, String> params = buildCommonParams();
        params.put("productCode",productCode);
        params.put("memberCode",memberCode);
        params.put("programCode",programCode);
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        // Needs both the app Bearer token and the user token from init or a refresh.
        headers.put("X-Auth-Token", xAuthToken);
        HttpHelper.request("https://api.media.example/bms_api/openapi/orderAuth", params, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ApiLogger.log(logTag,"getMovieUrls response: "+result);
                if (callback == null) {
                    ApiLogger.warn(logTag,"getMovieUrls callback is null ");
                    return;
                }
                try {
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("ret");
                    // Only ret "1" succeeds. The "orderAuthInfos" array is mapped to VideoInfo
                    // objects and then labelled with format names.
                    if ("1".equals(retTemp)){
                        JSONObject data = retObj.getJSONObject("data");
                        JSONArray moviesJsonArray = data.getJSONArray("orderAuthInfos");
                        Gson gson = new Gson();
                        VideoInfo[] infos = gson.fromJson(moviesJsonArray.toString(), VideoInfo[].class);
                        // fillVideoFormats runs inside the posted task, so labelling happens on
                        // the main thread and reads movieFormats as it is at that moment.
                        mainHandler.post(() -> callback.onVideoUrls(fillVideoFormats(infos)));
                    } else {
                        // Failure codes from the server pass through as given, with the full
                        // response body as the message.
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onFail("604", "返回数据异常!"));
                    ApiLogger.log(logTag,"getMovieUrls deal response error: "+e.toString());
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback!=null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
                ApiLogger.log(logTag,"getMovieUrls request error: "+e.toString());
            }
        });
    }

    /**
     * 第三方单片授权播放接口
     * productCode: 商品code
     * programCode: 影片code
     */
    public static void getOrderAuthByExternalId(String productCode, String programCode, JetsenxUrlCallback callback) {
        // Same preamble, parameters, headers and response handling as getOrderAuth. Only the
        // endpoint path differs.
        if (checkInit(callback)) return;
        if (movieFormats == null) loadMovieSpecifications(null);

        Map<String, String> params = buildCommonParams();
        params.put("productCode",productCode);
        params.put("memberCode",memberCode);
        params.put("programCode",programCode);
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", xAuthToken);
        HttpHelper.request("https://api.media.example/bms_api/openapi/orderAuthByExternalId", params, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ApiLogger.log(logTag,"getMovieUrls response: "+result);
                if (callback == null) {
                    ApiLogger.warn(logTag,"getMovieUrls callback is null ");
                    return;
                }
                try {
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("ret");
                    if ("1".equals(retTemp)){
                        JSONObject data = retObj.getJSONObject("data");
                        JSONArray moviesJsonArray = data.getJSONArray("orderAuthInfos");
                        Gson gson = new Gson();
                        VideoInfo[] infos = gson.fromJson(moviesJsonArray.toString(), VideoInfo[].class);
                        // As in getOrderAuth, formats are filled on the main thread when the
                        // posted task runs.
                        mainHandler.post(() -> callback.onVideoUrls(fillVideoFormats(infos)));
                    } else {
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onFail("604", "返回数据异常!"));
                    ApiLogger.log(logTag,"getMovieUrls deal response error: "+e.toString());
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback!=null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
                ApiLogger.log(logTag,"getMovieUrls request error: "+e.toString());
            }
        });
    }

    /**
     * 异步获取播放地址
     *
     * progCodes: 影片code，逗号分隔
     * authToken: Authorization请求头
     */
    public static void getVideoUrlsAsync(String progCodes, String authToken, JetsenxUrlCallback callback) {
        if (checkInit(callback)) return;
        // checkInit runs here on the caller's thread and again inside getVideoUrls. The request
        // itself is built on the shared pool, and results still arrive through mainHandler.
        executor.submit(()->getVideoUrls(progCodes, authToken, callback));
    }

    public static void getVideoUrls(String progCodes, String authToken, JetsenxUrlCallback callback) {
        if (checkInit(callback)) return;
        // If any one of the comma-separated codes belongs to a listed series program, the whole
        // request goes to the free endpoint. For example, "p1,p2" with a series entry for "p2" is
        // routed to getFreeVideoUrls, including p1.
        if (seriesInfos != null && isProgramInSeries(progCodes)){
            getFreeVideoUrls(progCodes, callback);
            return;
        }

        JsonObject obj = new JsonObject();
        // The body is JSON such as {"progCodes":["p1","p2"]}, built by splitting the string on
        // commas.
        obj.add("progCodes", new Gson().toJsonTree(progCodes.split(",")));
        Map<String, String> headers = buildHeaders();
        // Authorization comes from the caller's authToken argument, not from the token stored by
        // init.
        headers.put("Authorization", authToken);
        HttpHelper.requestWithBody("https://api.media.example/media/backend/dev/open/sdk/common/getVideoUrls", obj.toString(), headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ApiLogger.log(logTag,"getVideoUrls response: "+result);
                if (callback == null) {
                    ApiLogger.warn(logTag,"getVideoUrls callback is null ");
                    return;
                }
                try {
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("code");
                    if ("200".equals(retTemp)){
                        JSONObject data = retObj.getJSONObject("data");
                        JSONArray moviesJsonArray = data.getJSONArray("videoUrls");
                        Gson gson = new Gson();
                        // Here formats are filled on the response thread before posting, unlike
                        // the order-auth calls.
                        VideoInfo[] infos = fillVideoFormats(gson.fromJson(moviesJsonArray.toString(), VideoInfo[].class));
                        mainHandler.post(() -> callback.onVideoUrls(infos));
                    } else {
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onFail("604", "返回数据异常!"));
                    ApiLogger.log(logTag,"getMovieUrls deal response error: "+e.toString());
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback != null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
                ApiLogger.log(logTag,"getMovieUrls request error: "+e.toString());
            }
        });
    }

    public static boolean isProgramInSeries(String progCodes) {
        // Matching is exact on whole codes after splitting, with no trimming. For example, "p1,
        // p2" yields " p2", which does not equal "p2".
        String[] progArray = progCodes.split(",");
        // Requires seriesInfos to be non-null, which getVideoUrls checks first. Returns true at
        // the first program found, and false when the list is empty.
        for (SeriesInfo program : seriesInfos) {
            String progCode = program.getProgram();
            if (Arrays.asList(progArray).contains(progCode)){
                return true;
            }
        }
        return false;
    }

    /**
     * 获取免费影片播放地址
     */
    public static void getFreeVideoUrls(String progCodes, JetsenxUrlCallback callback) {
        if (checkInit(callback)) return;
        // Same lazy spec load as the order calls. The body matches getVideoUrls, but the stored
        // Authorization is used.
        if (movieFormats == null) loadMovieSpecifications(null);

        JsonObject obj = new JsonObject();
        obj.add("progCodes", new Gson().toJsonTree(progCodes.split(",")));
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        HttpHelper.requestWithBody("https://api.media.example/media/backend/dev/open/sdk/common/getFreeVideoUrls", obj.toString(), headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ApiLogger.log(logTag,"getFreeVideoUrls response: "+result);
                if (callback == null) {
                    ApiLogger.warn(logTag,"getFreeVideoUrls callback is null ");
                    return;
                }
                try {
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("code");
                    if ("200".equals(retTemp)){
                        JSONObject data = retObj.getJSONObject("data");
                        JSONArray moviesJsonArray = data.getJSONArray("videoUrls");
                        Gson gson = new Gson();
                        VideoInfo[] infos = fillVideoFormats(gson.fromJson(moviesJsonArray.toString(), VideoInfo[].class));
                        mainHandler.post(() -> callback.onVideoUrls(infos));
                    } else {
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onFail("604", "返回数据异常!"));
                    ApiLogger.log(logTag,"getFreeVideoUrls deal response error: "+e.toString());
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback != null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
                ApiLogger.log(logTag,"getFreeVideoUrls request error: "+e.toString());
            }
        });
    }

    /**
     * 获取免费系列剧列表
     */
    public static void getFreeSeries(JetsenxFreeSeriesCallback callback) {
        if (checkInit(callback)) return;

        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        // A GET-style request with no parameters. Only the tenant, version and Authorization
        // headers identify the caller.
        HttpHelper.request("https://api.media.example/media/backend/dev/open/sdk/common/getFreeSeries", null, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ApiLogger.log(logTag,"getFreeSeries response: "+result);
                if (callback == null) {
                    ApiLogger.warn(logTag,"getFreeSeries callback is null ");
                    return;
                }
                try {
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("code");
                    // On code "200", each element of "list" is read with getString into a String
                    // array of the same length. An empty list yields an empty array.
                    if ("200".equals(retTemp)){
                        JSONObject data = retObj.getJSONObject("data");
                        JSONArray seriesJsonArray = data.getJSONArray("list");
                        String[] programs = new String[seriesJsonArray.length()];
                        for (int i = 0; i < seriesJsonArray.length(); i++) {
                            programs[i] = seriesJsonArray.getString(i);
                        }
                        mainHandler.post(() -> callback.onSuccess(programs));
                    } else {
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onFail("604", "返回数据异常!"));
                    ApiLogger.log(logTag,"getFreeSeries deal response error: "+e.toString());
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback != null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
                ApiLogger.log(logTag,"getFreeSeries request error: "+e.toString());
            }
        });
    }

    /*
     * 检测参数是否初始化
     */
    public static boolean checkInit(JetsenxBaseCallback callback) {
        // Returns true when the SDK is NOT ready, so callers return as soon as it answers true.
        // Ready means agCode, accesser, appKey and memberCode are all non-empty, and memberCode
        // comes only from a login response.
        if(TextUtils.isEmpty(agCode) || TextUtils.isEmpty(accesser) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(memberCode)) {
            ApiLogger.warn(logTag,"请先进行init初始化！");
            // When a callback is given, the "605" failure is posted to the main thread. Callers
            // passing null get only the log warning.
            if (callback != null) mainHandler.post(()->callback.onFail("605", "请先进行init初始化！"));
            return true;
        }
        return false;
    }

    public static HashMap<String, String> buildCommonParams() {
        // Builds a fresh map on each call, so callers can add their own keys. agCode is sent under
        // both "agCode" and "agcode".
        HashMap<String,String> params = new HashMap<>();
        params.put("accesser", accesser);
        String requestTime = (System.currentTimeMillis() / 1000) + "";
        // Token is sign(accesser + appKey + seconds). For example, "a1", "k9" at 42000 ms sign
        // "a1k942", matching reqtime "42".
        String token = SignUtil.sign(accesser + appKey + requestTime);
        params.put("reqtime", requestTime);
        params.put("token", token);
        params.put("agCode", agCode);
        params.put("agcode", agCode);
        params.put("mac", mac);
        params.put("uid", uid);
        params.put("utype", userType);
        params.put("tenant",tenant);
        return params;
    }

    public static Map<String, String> buildHeaders() {
        // Builds a new mutable map per call, so adding Authorization for one request never leaks
        // into another. sdkVersion carries the device's Android API level, and the other two
        // values are fixed.
        Map<String, String> headers = new HashMap<>();
        headers.put("tenant", tenant);
        headers.put("versionCode", "23");
        headers.put("versionName",  "com.jetsenxsdk");
        headers.put("sdkVersion",  Build.VERSION.SDK_INT+"");
        return headers;
    }

    public static VideoInfo[] fillFormats(VideoInfo[] infos) {
        // Without a cached spec list, entries come back unchanged. Otherwise each entry takes the
        // name and description of the first format whose code contains its specCode; for example,
        // specCode "hd" against codes ["sd","hd"] takes the second. Entries are changed in place
        // and the same array is returned.
        if (movieFormats != null) {
            for (VideoInfo info : infos) {
                String spec = info.getSpecCode();
                for (MovieFormatInfo format : movieFormats) {
                    if (format.getCode().contains(spec)) {
                        info.setFormat(format.getName());
                        info.setDesc(format.getDesc());
                        break;
                    }
                }
            }
        }
        return infos;
    }

    /**
     * 获取所有资产价格信息
     */
    public static void getAllAssetPrices(String accesser, String appKey, JetsenxPricesCallback callback) {
        // The accesser and appKey arguments only sign this URL. The stored values are still what
        // checkInit requires.
        if(checkInit(callback)) return;
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", xAuthToken);
        // Query values are concatenated as given. memberCode is the stored one from login.
        long reqtime = System.currentTimeMillis() / 1000;
        HttpHelper.requestJson("https://api.media.example/bms_api/openapi/getAllAssetPrices?"
                +"accesser=" + accesser +"&reqtime=" + reqtime
                +"&token=" + SignUtil.sign(accesser + appKey + reqtime)
                +"&memberCode=" + memberCode, null, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    ApiLogger.log(logTag,"getAllAssetPrices response: "+result);
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("ret");
                    if ("1".equals(retTemp)) {
                        JSONObject dataTemp = retObj.getJSONObject("data");
                        JSONArray productInfos = dataTemp.getJSONArray("prices");
                        // NetUtils.parsePrices turns the "prices" array into the list of
                        // JSONObjects handed to onAllAssetPrices.
                        List<JSONObject> infos = NetUtils.parsePrices(productInfos);
                        mainHandler.post(() -> callback.onAllAssetPrices(infos));
                    } else {
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    ApiLogger.logException(logTag,"getAllAssetPrices -- message : "+e.getMessage(), e);
                    mainHandler.post(() -> { callback.onFail("604", "返回数据异常!");});
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback != null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
            }
        });
    }

    /**
     * 单片创建预订单
     * accesser: 分配的accesser
     * appKey: 分配的appKey
     * productCode: 商品code
     * vendorPolicyCode: 运营商计费code
     * seriesCode：连续剧资产code
     * paySourceAgent：运营商产品计费code
     * 返回orderCode 订单code
     */
    public static void createPreOrder(String accesser, String appKey, String productCode, String vendorPolicyCode, String seriesCode, String paySourceAgent, JetsenxPreOrderCallback callback) {
        // As with prices, the signing inputs are arguments. Every other value is appended into the
        // query string exactly as passed, including null as the text "null".
        if(checkInit(callback)) return;
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", xAuthToken);
        long reqtime = System.currentTimeMillis() / 1000;
        HttpHelper.requestJson("https://api.media.example/bms_api/openapi/createPreOrder?"
                +"accesser=" + accesser +"&reqtime=" + reqtime
                +"&token=" + SignUtil.sign(accesser + appKey + reqtime)
                +"&memberCode=" + memberCode
                +"&productCode=" + productCode
                +"&vendorPolicyCode=" + vendorPolicyCode
                +"&paySourceAgent=" + paySourceAgent
                +"&seriesCode=" + seriesCode, null, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    ApiLogger.log(logTag,"createPreOrder response: "+result);
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("ret");
                    if ("1".equals(retTemp)) {
                        JSONObject dataTemp = retObj.getJSONObject("data");
                        String orderCode = dataTemp.getString("orderCode");
                        // preTime must be an integer field. A missing orderCode or preTime ends in
                        // the 604 failure.
                        int preTime = dataTemp.getInt("preTime");
                        mainHandler.post(() -> callback.onCreatePreOrder(orderCode, preTime));
                    } else {
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    ApiLogger.logException(logTag,"createPreOrder -- message : "+e.getMessage(), e);
                    mainHandler.post(() -> { callback.onFail("604", "返回数据异常!");});
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback != null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
            }
        });
    }

    /**
     * 获取支付二维码url地址
     * agcode: 客户CODE
     * payType：支付方式
     * orderCode：单片创建预订单接口返回的订单code
     * source：支付来源
     * 返回 codeUrl: 二维码支付地址， qrcodeUrl：二维码生成图片的url地址
     */
    public static void getPayQrcode(String agCode, String accesser, String appKey, String orderCode, int payType, String source, JetsenxPayQrcodeCallback callback) {
        if(checkInit(callback)) return;
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", xAuthToken);
        // orderCode, pay type and source go in the JSON params. Signing and agcode go in the
        // query, where agCode is the argument rather than the stored value.
        Map<String, String> params = new HashMap<>();
        params.put("orderCode", orderCode);
        params.put("type", payType+"");
        params.put("source", source);
        long reqtime = System.currentTimeMillis() / 1000;
        HttpHelper.requestJson("https://api.media.example/bms_api/openapi/getPayQrcodeUrl?"
                +"accesser=" + accesser +"&reqtime=" + reqtime
                +"&token=" + SignUtil.sign(accesser + appKey + reqtime)
                +"&agcode=" + agCode, params, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    ApiLogger.log(logTag,"getPayQrcodeUrl response: "+result);
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("ret");
                    if ("1".equals(retTemp)) {
                        JSONObject data = retObj.getJSONObject("data");
                        String codeUrl = data.getString("codeUrl");
                        String qrcodeUrl = data.getString("qrcodeUrl");
                        mainHandler.post(() -> callback.onPayQrcode(codeUrl, qrcodeUrl));
                    } else {
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    ApiLogger.logException(logTag,"getPayQrcodeUrl -- message : "+e.getMessage(), e);
                    mainHandler.post(() -> { callback.onFail("604", "返回数据异常!");});
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback != null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
            }
        });
    }

    /**
     * 更新订单详情
     * accesser: 分配的accesser
     * appKey: 分配的appKey
     * orderCode：单片创建预订单接口返回的订单code
     * actionType：业务类型
     * payAccountType：营销标记
     * refundReason：退款原因
     */
    public static void changeOrderDetail(String accesser, String appKey, String orderCode, int actionType, String payAccountType, String refundReason, JetsenxChangeOrderCallback callback) {
        if(checkInit(callback)) return;
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", xAuthToken);
        long reqtime = System.currentTimeMillis() / 1000;
        HttpHelper.requestJson("https://api.media.example/bms_api/openapi/changeOrderDetail?"
                +"accesser=" + accesser +"&reqtime=" + reqtime
                +"&token=" + SignUtil.sign(accesser + appKey + reqtime)
                +"&orderCode=" + orderCode
                +"&actionType=" + actionType
                +"&payAccountType=" + payAccountType
                +"&refundReason=" + refundReason, null, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    ApiLogger.log(logTag,"changeOrderDetail response: "+result);
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("ret");
                    // "desc" must be present even when ret is not "1". Otherwise the call ends in
                    // 604 instead of passing on the server's code.
                    String descTemp = retObj.getString("desc");
                    if ("1".equals(retTemp)) {
                        JSONObject data = retObj.optJSONObject("data");
                        // A success without a data object still succeeds, echoing the requested
                        // orderCode with fee 0.
                        if (data == null) {
                            mainHandler.post(() -> callback.onChangeOrderDetail(descTemp, orderCode, 0));
                            return;
                        }
                        // Inside data, a missing orderCode becomes "" and a missing payFee becomes
                        // 0, so partial responses never fail.
                        String returnedOrderCode = data.has("orderCode") ? data.getString("orderCode") : "";
                        int payFee = data.has("payFee") ? data.getInt("payFee") : 0;
                        mainHandler.post(() -> callback.onChangeOrderDetail(descTemp, returnedOrderCode, payFee));
                    } else {
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    ApiLogger.logException(logTag,"changeOrderDetail -- message : "+e.getMessage(), e);
                    mainHandler.post(() -> { callback.onFail("604", "返回数据异常!");});
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback != null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
            }
        });
    }

    /**
     * 获取广告加密串接口
     *  productCode 商品Code
     *  programCode 节目Code
     *  movieCode 影片ID
     *  requestBody 请求body
     */
    public static void iaaAuth(String productCode, String programCode, String movieCode, String requestBody, JetsenxIaaCallback callback) {
        if(checkInit(callback)) return;
        if (movieFormats == null) loadMovieSpecifications(null);
        // All signing and identity fields go in the query. The caller's requestBody is sent as the
        // body exactly as given.
        StringBuilder urlBuilder = new StringBuilder();
        long reqtime = System.currentTimeMillis() / 1000;
        urlBuilder.append("https://api.media.example/bms_api/openapi/iaaAuth?")
                .append("accesser=").append(accesser).append("&reqtime=").append(reqtime)
                .append("&token=").append(SignUtil.sign(accesser + appKey + reqtime))
                .append("&agcode=").append(agCode).append("&memberCode=").append(memberCode)
                .append("&programCode=").append(programCode).append("&mac=").append(mac)
                .append("&movieCode=").append(movieCode).append("&uid=").append(uid)
                .append("&productCode=").append(productCode);
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", xAuthToken);
        HttpHelper.requestWithBody(urlBuilder.toString(), requestBody, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ApiLogger.log(logTag,"iaaAuth response: "+result);
                if (callback == null) {
                    ApiLogger.warn(logTag,"iaaAuth callback is null ");
                    return;
                }
                try {
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("ret");
                    if ("1".equals(retTemp)){
                        JSONObject data = retObj.getJSONObject("data");
                        // The data object is returned as a JSON string for the caller to parse.
                        mainHandler.post(() -> callback.onSuccess(data.toString()));
                    } else {
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onFail("604", "返回数据异常!"));
                    ApiLogger.log(logTag,"iaaAuth deal response error: "+e.toString());
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback != null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
                ApiLogger.log(logTag,"iaaAuth request error: "+e.toString());
            }
        });
    }

    /**
     * 通过播放地址更新广告信息接口
     * playUrl 播放地址
     * requestBody 请求body
     */
    public static void iaaUpdate(String playUrl, String requestBody, JetsenxIaaCallback callback) {
        if(checkInit(callback)) return;
        if (movieFormats == null) loadMovieSpecifications(null);
        StringBuilder urlBuilder = new StringBuilder();
        // Same query layout as iaaAuth, minus the program, movie and product codes. playUrl is
        // URL-encoded, so its own query string stays in the one value.
        long reqtime = System.currentTimeMillis() / 1000;
        urlBuilder.append("https://api.media.example/bms_api/openapi/iaaUpdate?")
                .append("accesser=").append(accesser).append("&reqtime=").append(reqtime)
                .append("&token=").append(SignUtil.sign(accesser + appKey + reqtime))
                .append("&agcode=").append(agCode).append("&memberCode=").append(memberCode)
                .append("&mac=").append(mac)
                .append("&uid=").append(uid)
                .append("&playUrl=").append(Uri.encode(playUrl));
        Map<String, String> headers = buildHeaders();
        headers.put("Authorization", authorization);
        headers.put("X-Auth-Token", xAuthToken);
        HttpHelper.requestWithBody(urlBuilder.toString(), requestBody, headers, new HttpHelper.ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                ApiLogger.log(logTag,"iaaUpdate response: "+result);
                if (callback == null) {
                    ApiLogger.warn(logTag,"iaaUpdate callback is null ");
                    return;
                }
                try {
                    JSONObject retObj = new JSONObject(result);
                    String retTemp = retObj.getString("ret");
                    if ("1".equals(retTemp)) {
                        JSONObject data = retObj.getJSONObject("data");
                        // As in iaaAuth, success yields the data object's JSON text.
                        mainHandler.post(() -> callback.onSuccess(data.toString()));
                    } else {
                        mainHandler.post(() -> callback.onFail(retTemp, result));
                    }
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onFail("604", "返回数据异常!"));
                    ApiLogger.log(logTag,"iaaUpdate deal response error: "+e.toString());
                }
            }

            @Override
            public void onFailure(int responseCode, Exception e) {
                if(callback != null) mainHandler.post(() -> callback.onFail(responseCode+"", e.getMessage()));
                ApiLogger.log(logTag,"iaaUpdate request error: "+e.toString());
            }
        });
    }

    /**
     * 客户端统一打点1
     */
    public static void reportPlay(HashMap<String, String> params){
        // Builds a JetsenxPlayEvent with the fixed id "reportV1" and a millisecond timestamp. Both
        // are also written into the caller's map, which is modified. The map's toString text, such
        // as "{eventId=reportV1, ...}", becomes the record's event content.
        JetsenxEvent event = new JetsenxPlayEvent();
        event.eventId = "reportV1";
        event.eventTime = System.currentTimeMillis()+"";
        params.put("eventId", event.eventId);
        params.put("eventTime", event.eventTime);
        reportToProducer(event, params.toString());
    }

    /**
     * 客户端统一打点
     */
    public static void report(JetsenxEvent event) {
        // Goes through the log-client path. Exceptions from setup or sending are not caught here,
        // unlike in reportSdkEvent.
        reportToLogClient(event);
    }

    /**
     * 客户端统一打点2
     */
    public static void reportPlayWithCallback(JetsenxPlayEvent event, JetsenxGenericCallback callback) {
        // onSuccess runs first, on the caller's thread, before the event is sent, so it confirms
        // only that the report was handed off. A null callback throws before any reporting
        // happens.
        callback.onSuccess();
        reportToLogClient(event);
    }

    // 使用官方包上报
    public static synchronized void reportToLogClient(JetsenxEvent event) {
        // The client is set up on the first call, or again if logCallback is null. Endpoint,
        // region, credentials and topic all come from TlsConfig.
        if (logClient == null || logCallback == null) {
            // Configures lz4 compression, two send threads, three retries, and batch limits of
            // 262144 bytes (256 KiB), 512 logs and a 1000 packet timeout.
            LogProducerConfig config = new LogProducerConfig()
                    .setEndpoint(TlsConfig.endPoint)
                    .setRegion(TlsConfig.region)
                    .setAccessKeyId(TlsConfig.accessKey)
                    .setAccessKeySecret(TlsConfig.secretKey)
                    .setSecurityToken(TlsConfig.token)
                    .setTopicId(TlsConfig.topicId)
                    .setCompressType("lz4")
                    .setSendThreadCount(2)
                    .setRetryCount(3)
                    .setPacketLogBytes(262144)
                    .setPacketLogCount(512)
                    .setPacketTimeout(1000);
            logClient = new LogProducerClient(config);
            logClient.start();
            // This callback logs the overall success flag and, for each attempt, its request id,
            // error code, message and HTTP code.
            logCallback = new CallBack() {
                @Override
                public void onComplete(Result result) {
                    ApiLogger.log(logTag,"extReport result: success=" + result.isSuccess());
                    for (int i = 0; i < result.getAttempts().size(); i++) {
                        ApiLogger.log(logTag,"extReport result: attempt[" + i + "] success=" + result.getAttempts().get(i).isSuccess() + ", requestId=" + result.getAttempts().get(i).getRequestId() + ", errorCode=" + result.getAttempts().get(i).getErrorCode() + ", errorMessage=" + result.getAttempts().get(i).getErrorMessage() + ", httpCode=" + result.getAttempts().get(i).getHttpCode());
                    }
                }
            };
        }

        // Each record starts from buildCommonParams, so it carries a freshly signed token and
        // reqtime plus identity fields. Device, app and session fields follow, and "event" holds
        // the Gson JSON of the whole event object.
        Map<String,String> logMap = buildCommonParams();
        logMap.put("timestamp", System.currentTimeMillis()+"");
        logMap.put("sessionId", sessionId);
        logMap.put("deviceId", deviceId);
        logMap.put("deviceModel", Build.MODEL);
        logMap.put("os", "Android");
        logMap.put("osVersion", Build.VERSION.RELEASE);
        logMap.put("publicIpv4", NetUtils.getPublicIpv4());
        logMap.put("appId", "1");
        logMap.put("appName", appName);
        logMap.put("appVersion", appVersion);
        logMap.put("channel", "test");
        logMap.put("memberCode", memberCode);
        logMap.put("comboCode", comboCode);
        logMap.put("eventId", event.eventId);
        logMap.put("eventTime", event.eventTime);
        logMap.put("event", new Gson().toJson(event));
        // The source label embeds the public IPv4 from NetUtils, which is looked up again rather
        // than reused from logMap.
        String source = "sdk-android-"+NetUtils.getPublicIpv4();
        logClient.sendLog(source, "reportV2", logMap, System.currentTimeMillis(), logCallback);
    }

    // 使用sdk包上报
    public static synchronized void reportToProducer(JetsenxEvent event, String context) {
        // Same lazy setup for the producer. Its callback logs only the Result's string form and
        // replaces whatever logCallback held before.
        // Setup and sending throw volc's checked exceptions; like reportSdkEvent, a failure is
        // logged and the caller goes on.
        try {
            if (producer == null || logCallback == null) {
                ClientConfig config = new ClientConfig(TlsConfig.endPoint, TlsConfig.region, TlsConfig.accessKey, TlsConfig.secretKey, TlsConfig.token);
                producer = ProducerImpl.defaultProducer(config.getEndpoint(), config.getRegion(), config.getAccessKeyId(), config.getAccessKeySecret(), config.getSecurityToken());
                producer.start();
                logCallback = new CallBack() {
                    @Override
                    public void onComplete(Result result) {
                        ApiLogger.log(logTag,"extReport result:" + result);
                    }
                };
            }
            // Common parameters are copied in first, then the same fixed fields as reportToLogClient.
            // Here "event" carries the caller's context text rather than JSON of the event.
            LogItem logItem = new LogItem(System.currentTimeMillis());
            Map<String, String> commonParams = JetsenxSdk.buildCommonParams();
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                logItem.addContent(entry.getKey(), entry.getValue());
            }
            logItem.addContent("timestamp", System.currentTimeMillis()+"");
            logItem.addContent("sessionId", sessionId);
            logItem.addContent("deviceId", deviceId);
            logItem.addContent("deviceModel", Build.MODEL);
            logItem.addContent("os", "Android");
            logItem.addContent("osVersion", Build.VERSION.RELEASE);
            logItem.addContent("publicIpv4", NetUtils.getPublicIpv4());
            logItem.addContent("appId", "1");
            logItem.addContent("appName", appName);
            logItem.addContent("appVersion", appVersion);
            logItem.addContent("channel", "test");
            logItem.addContent("memberCode", memberCode);
            logItem.addContent("comboCode", comboCode);
            logItem.addContent("eventId", event.eventId);
            logItem.addContent("eventTime", event.eventTime);
            logItem.addContent("event", context.toString());
            String source = "sdk-android-"+NetUtils.getPublicIpv4();
            // Sent to TlsConfig.topicId with the log type "reportV1", while reportToLogClient uses
            // "reportV2".
            producer.sendLogV2("", TlsConfig.topicId, source, "reportV1", logItem, logCallback);
        } catch (Exception e) {
            ApiLogger.log(logTag,"sdkReport "+event.eventId+" result:" + e.getMessage());
        }
    }

    /**
     * 上报sdk事件
     */
    public static void reportSdkEvent(String eventId){
        JetsenxEvent event = new JetsenxEvent();
        event.eventId = eventId;
        event.eventTime = System.currentTimeMillis()+"";
        // Exceptions from client setup or sending are caught and logged, so reportEvent, which
        // init uses, never breaks its caller.
        try {
            reportToLogClient(event);
        } catch (Exception e) {
            ApiLogger.log(logTag,"sdkReport "+eventId+" result:" + e.getMessage());
        }
    }

    /**
     * 统计sdk事件
     */
    public static void reportEvent(String eventId) {
        reportSdkEvent(eventId);
    }

    public static String getLogTag() {
        return logTag;
    }

    public static Handler getMainHandler() {
        return mainHandler;
    }

    public static String getTenant() {
        return tenant;
    }

    public static String getAccesser() {
        return accesser;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAgCode() {
        return agCode;
    }

    public static String getMac() {
        return mac;
    }

    public static String getUid() {
        return uid;
    }

    /**
     * Empty until an init or login response has been processed, and checkInit treats empty as not
     * initialized.
     */
    public static String getMemberCode() {
        return memberCode;
    }

    public static boolean isMember() {
        return isMember;
    }

    public static String getPackageName() {
        return packageName;
    }

    public static String getUserType() {
        return userType;
    }

    public static String getExtendJson() {
        return extendJson;
    }

    public static String setMemberCode(String memberCode) {
        // Like the other setters here, this returns the value it stored.
        JetsenxSdk.memberCode = memberCode;
        return memberCode;
    }

    public static void fetchMovieSpecifications(JetsenxInitCallback callback) {
        // Used by init after login so the spec load completes init through onInitSuccess.
        loadMovieSpecifications(callback);
    }

    public static String setXAuthToken(String value) {
        xAuthToken = value;
        return value;
    }

    public static String setAuthorization(String authorization) {
        JetsenxSdk.authorization = authorization;
        return authorization;
    }

    public static String setRefreshToken(String refreshToken) {
        JetsenxSdk.refreshToken = refreshToken;
        return refreshToken;
    }

    public static MovieFormatInfo[] setMovieFormats(MovieFormatInfo[] movieFormats) {
        // Replaces the whole cached array, and fillFormats reads the new list from then on.
        JetsenxSdk.movieFormats = movieFormats;
        return movieFormats;
    }

    public static void reinit(JetsenxRefreshCallback callback) {
        // Performs the full re-login, used whenever refreshToken cannot renew the tokens.
        reinitWithCallback(callback);
    }

    public static VideoInfo[] fillVideoFormats(VideoInfo[] infos) {
        // Delegates to fillFormats, which changes the entries in place and returns the same array.
        return fillFormats(infos);
    }
}
