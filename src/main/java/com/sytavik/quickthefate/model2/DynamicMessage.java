package com.sytavik.quickthefate.model2;

/**
 * 动态消息(DynamicMessageRequest 的列表元素)
 */
public class DynamicMessage {
}
