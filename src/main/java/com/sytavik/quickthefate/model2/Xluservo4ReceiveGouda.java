package com.sytavik.quickthefate.model2;

/**
 * 勾搭我的人：此人的资料，带勾搭的时间
 */
public class Xluservo4ReceiveGouda extends Xluservo {
}
