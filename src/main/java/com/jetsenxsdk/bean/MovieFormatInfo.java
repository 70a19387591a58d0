/*
 * Read-only definition entry with code, name and description; no setters exist, so values arrive
 * only by reflection.
 */
package com.jetsenxsdk.bean;

/**
 * 影视清晰度，Gson 从 "specs" 数组读取
 */
public class MovieFormatInfo {
    private String code;
    private String name;
    private String desc;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }
}
