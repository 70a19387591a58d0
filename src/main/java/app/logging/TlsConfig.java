/*
 * Shared, mutable static log-service settings, empty until a caller assigns them.
 */
package app.logging;

/**
 * 日志服务配置，两种上报方式都从这里读取，由调用方设置
 */
public class TlsConfig {
    public static String endPoint = "", region = "", accessKey = "", secretKey = "", token = "", topicId = "";
}
