/*
 * Holds one playable stream: program, spec and URL are read-only, while format and desc can be
 * attached later.
 */
package com.jetsenxsdk.bean;

/**
 * 播放地址：progCode、specCode、url 由后台返回，format 与 desc 由清晰度列表填充
 */
public class VideoInfo {
    private String progCode;
    private String specCode;
    private String url;
    private String format;
    private String desc;

    public String getProgCode() {
        return progCode;
    }

    public String getSpecCode() {
        return specCode;
    }

    public String getUrl() {
        return url;
    }

    public String getFormat() {
        return format;
    }

    /**
     * Only format and desc have setters, so labels can be added after the stream itself is read.
     */
    public void setFormat(String format) {
        this.format = format;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
