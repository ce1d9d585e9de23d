/*
 * Callers such as SosDetailActivity parse getData() into JSON themselves.
 */
package com.caldanor.travel.net.http;

/**
 * 返回内容为字符串的数据模型：QBaoJsonRequest 把服务端原始返回放在 data 中
 */
public class QBStringDataModel extends QBDataModel {

    private String data;

    public String getData() {
        return data;
    }
}
