package com.jetsenxsdk.bean;

/**
 * 播放打点事件
 */
public class JetsenxPlayEvent extends JetsenxEvent {
}
