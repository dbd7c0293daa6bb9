/*
 * Obtains a business-system token by posting appKey and appSecret as form fields to the token URL.
 * Nothing is cached, so each call makes one HTTP request and reads the system properties afresh.
 */
package com.jz.digital.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.jz.digital.common.DomainUrl;
import com.jz.digital.service.TokenService;

/***
 * 实现业务系统token service层
 * 	appKey和appSecret取系统属性digital.appKey、digital.appSecret
 */
public class TokenServiceImpl implements TokenService {
    /***
     * 每次调用都向业务系统申请新token
     */
    @Override
    public String getAccessToken() {
        String result = HttpRequest.post(DomainUrl.getTokenUrl)
                .form("appKey", System.getProperty("digital.appKey", "digital-twin"))
                .form("appSecret", System.getProperty("digital.appSecret", "digital-twin-secret"))
                .execute().body();
        JSONObject resultJson = JSONObject.parseObject(result);
        // getString turns a numeric code into text, so both 200 and "200" match. Any other code
        // throws with resultMsg as the message, such as "appKey and appSecret are required" in the
        // port API test.
        if("200".equals(resultJson.getString("resultCode"))){
            return resultJson.getString("resultData");
        }else{
            throw new RuntimeException(resultJson.getString("resultMsg"));
        }
    }
}
