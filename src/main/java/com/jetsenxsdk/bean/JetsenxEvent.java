package com.jetsenxsdk.bean;

/**
 * 上报事件，Gson 把整个对象写入日志的 "event" 字段
 */
public class JetsenxEvent {
    public String eventId;
    public String eventTime;
}
