/*
 * Builds the business-system endpoint URLs once, when the class loads, by appending a fixed path
 * to the root taken from the digital.domain system property, which defaults to localhost port
 * 8090.
 */
package com.jz.digital.common;

/***
 * 业务系统接口地址
 * 	根地址取系统属性digital.domain
 */
public class DomainUrl {
    /**
     * Setting digital.domain after the class has first been used changes none of these URLs.
     */
    private static final String domain = System.getProperty("digital.domain", "http://localhost:8090");

    public static String getTokenUrl = domain + "/token";
    public static String getWorkerUrl = domain + "/worker";
    public static String getEFenceUrl = domain + "/eFence";
    public static String getVESSEL = domain + "/vessel";
    public static String getCNTRUrl = domain + "/cntr";
    public static String getQuayCraneTaskUrl = domain + "/quayCraneTask";
    public static String getRTGTaskUrl = domain + "/rtgTask";
    public static String getVTaskUrl = domain + "/vTask";
    public static String getTaskIDUrl = domain + "/taskId";
    public static String getTaskStatusUrl = domain + "/taskStatus";
}
