/*
 * Carries one user feedback submission as a JSON entity: the app's channel, name, package and
 * version code and name, the phone info, a connection value, an IP and the suggestion text. Each
 * value has a plain getter and setter with no checks. Every field is private, so code outside the
 * class reaches the values only through those accessors.
 */
package com.talretra.everydayenglish.entity;

import com.dalvoro.serializer.json.JSONEntity;
import com.dalvoro.serializer.json.JSONField;

/**
 * 反馈
 */
@JSONEntity
public class Feedback {

    /**
     * id and createTime are boxed Integer and Long, so they are null until set, not 0, and callers
     * that unbox them must check for null first.
     */
    @JSONField(name = "id", type = 5)
    private Integer id;

    @JSONField(name = "createTime", type = 2)
    private Long createTime;

    @JSONField("appChannel")
    private String appChannel;

    @JSONField("appName")
    private String appName;

    @JSONField("appPackage")
    private String appPackage;

    /**
     * The version code is kept as a String, while id and createTime are boxed numbers, so
     * comparing versions numerically needs parsing.
     */
    @JSONField("appVersionCode")
    private String appVersionCode;

    @JSONField("appVersionName")
    private String appVersionName;

    @JSONField("connection")
    private String connection;

    @JSONField("ip")
    private String ip;

    @JSONField("phoneInfo")
    private String phoneInfo;

    @JSONField("suggest")
    private String suggest;

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getConnection() {
        return connection;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Integer getId() {
        return id;
    }

    public String getIp() {
        return ip;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public String getSuggest() {
        return suggest;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setAppVersionCode(String appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    /**
     * Stores the text as given, with no length or null check.
     */
    public void setSuggest(String suggest) {
        this.suggest = suggest;
    }
}
