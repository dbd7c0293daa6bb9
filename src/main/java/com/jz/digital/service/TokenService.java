package com.jz.digital.service;

/***
 * 业务系统token service层
 */
public interface TokenService {
    /***
     * 获取访问业务系统的token
     */
    String getAccessToken();
}
