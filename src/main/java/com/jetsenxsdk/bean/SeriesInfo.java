/*
 * Holds one program code, decoded from JSON text by Gson.
 */
package com.jetsenxsdk.bean;

/**
 * 免费系列剧中的一个节目
 */
public class SeriesInfo {
    private String program;

    public String getProgram() {
        return program;
    }
}
