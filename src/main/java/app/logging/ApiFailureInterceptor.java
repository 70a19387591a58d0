/*
 * Wraps each OkHttp call so that any IOException from the rest of the chain is logged with
 * request, timing, DNS and local-network details, then rethrown unchanged. intercept notes the
 * start time and thread name and proceeds; on failure it passes the elapsed time to logApiFailure.
 * logApiFailure gets the server address from resolveHostAddress and the local address from
 * getLocalIpAddress, then sends one multi-line message to ApiLogger under the "API_Failure_Log"
 * tag. There are no instance fields, so calls share no state, and successful responses, including
 * HTTP error statuses, pass through untouched.
 */
package app.logging;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import okhttp3.Dns;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * API 请求失败拦截器，用于调试时记录请求失败的详细信息
 */
public class ApiFailureInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Duration runs from here to the catch, so a read timeout after 10000 ms is logged as
        // about 10000 ms; runtime exceptions bypass the catch and are not logged.
        long startTime = System.currentTimeMillis();
        String threadName = Thread.currentThread().getName();

        try {
            // Try to execute the request
            return chain.proceed(request);
        } catch (IOException e) {
            // If the request fails (network error, timeout, etc.), log comprehensive information
            logApiFailure(request, e, System.currentTimeMillis() - startTime, threadName);
            throw e; // Re-throw the exception to allow normal error handling
        }
    }

    /**
     * 记录 API 请求失败的详细信息
     * @param request 请求对象
     * @param e 发生的异常
     * @param duration 请求耗时
     * @param threadName 请求所在线程
     */
    public final void logApiFailure(Request request, IOException e, long duration, String threadName) {
        // Get target URL details
        HttpUrl url = request.url();
        String hostname = url.host();
        // This is a new blocking lookup made after the failure, so the logged address may differ
        // from the one the connection used, and a slow resolver delays the rethrow.
        String serverIp = resolveHostAddress(hostname);
        String localIp = getLocalIpAddress();

        // Build the log message
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("\n=== API 请求异常 ===\n");
        logMessage.append("isDebug: ").append(JetsenxSdk.isDebug).append("\n");
        logMessage.append("时间: ").append(new Date()).append("\n");
        logMessage.append("方法: ").append(request.method()).append("\n");
        logMessage.append("URL: ").append(url.toString()).append("\n");
        logMessage.append("域名: ").append(url.host()).append("\n");
        logMessage.append("端口: ").append(url.port()).append("\n");
        // serverIp is null when the lookup throws or returns no addresses; getLocalIpAddress
        // supplies its own fallback text instead.
        logMessage.append("服务器IP: ").append(serverIp != null ? serverIp : "未知").append("\n");
        logMessage.append("本机IP: ").append(localIp).append("\n");
        logMessage.append("耗时: ").append(duration).append("ms\n");

        // Log the exception details
        logMessage.append("异常类型: ").append(e.getClass().getSimpleName()).append(": ").append(e.getMessage()).append("\n");

        logMessage.append("----------------------");

        // Log the complete message to the specified tag
        ApiLogger.log("API_Failure_Log", logMessage.toString());
    }

    /**
     * 解析主机名的 DNS 地址
     * @param hostname 主机名
     * @return IP 地址字符串，如果解析失败则返回 null
     */
    public final String resolveHostAddress(String hostname) {
        try {
            List<InetAddress> addresses = Dns.SYSTEM.lookup(hostname);
            // Prefer the first IPv4 address, otherwise fall back to the first address
            for (InetAddress address : addresses) {
                // For a result of [IPv6, IPv4], the IPv4 entry is returned even though it is
                // second.
                if (address instanceof Inet4Address) {
                    return address.getHostAddress();
                }
            }
            // Reached only when no IPv4 entry exists, so an IPv6-only host reports its first IPv6
            // address.
            if (!addresses.isEmpty()) {
                return addresses.get(0).getHostAddress();
            }
        } catch (Exception e) {
            // DNS 解析失败，记录异常
            ApiLogger.logException("API_Failure_Log", "DNS 解析失败 for host: " + hostname, e);
        }
        // Also reached after a caught lookup exception, which is logged separately before this
        // null.
        return null;
    }

    /**
     * 获取本机 IPv4 地址
     * @return 本机 IPv4 地址
     */
    public final String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(networkInterface.getInetAddresses())) {
                    // Interfaces are scanned in enumeration order and the first non-loopback IPv4
                    // address wins, so a machine with several interfaces reports just one.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // 获取本地IP地址失败，记录异常
            ApiLogger.logException("API_Failure_Log", "获取本地IP地址失败", e);
        }
        // Returned when no interface has such an address or when enumeration throws.
        return "未知";
    }
}
