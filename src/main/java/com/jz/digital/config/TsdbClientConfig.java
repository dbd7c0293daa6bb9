/*
 * Builds a single TsdbClient when the class loads, from the tsdb.accessKey, tsdb.secretKey and
 * tsdb.endpoint system properties, and hands that same instance to every caller of getTsdbClient.
 */
package com.jz.digital.config;

import com.baidubce.BceClientConfiguration;
import com.baidubce.auth.DefaultBceCredentials;
import com.baidubce.services.tsdb.TsdbClient;

/***
 * 时序数据库客户端配置
 * 	地址和密钥取系统属性tsdb.endpoint、tsdb.accessKey、tsdb.secretKey
 */
public class TsdbClientConfig {
    /**
     * Properties set after the class has loaded are never read.
     */
    private static final TsdbClient tsdbClient = new TsdbClient(new BceClientConfiguration()
            .withCredentials(new DefaultBceCredentials(System.getProperty("tsdb.accessKey", "accessKey"), System.getProperty("tsdb.secretKey", "secretKey")))
            .withEndpoint(System.getProperty("tsdb.endpoint", "http://localhost:8086")));

    /***
     * 获取共用的TsdbClient
     */
    public static TsdbClient getTsdbClient() {
        return tsdbClient;
    }
}
