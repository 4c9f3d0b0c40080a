package com.sytavik.quickthefate.model2;

/**
 * 联系人信息
 */
public class ContractPeoplevo {
}
