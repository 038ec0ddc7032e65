/*
 * Holds a server-supplied ad configuration and decides, call by call, whether to show an ad from
 * each of three providers. Each provider has a status string, where only "1" counts as enabled,
 * and a weight string read as a percent chance. The is...Enable methods turn a status into a
 * Boolean once and cache it in the matching field. The isCreate... methods check that flag before
 * rolling against the weight, so a status setter called after the first check has no effect until
 * the cached flag is reset through its own setter.
 */
package com.talretra.everydayenglish.entity;

import com.dalvoro.serializer.json.JSONEntity;
import com.dalvoro.serializer.json.JSONField;

@JSONEntity
public class ADStatus {
    /**
     * 广告状态：<br>
     * 1  开启<br>
     * 0  关闭<br>
     */
    public static final String STATUS_ENABLE = "1";

    /**
     * A shared, non-final, mutable default: every caller sees the same instance, so a change to
     * its fields shows up everywhere. All three providers are enabled, and fields such as
     * currentTime stay null.
     */
    public static ADStatus NORMAL = new ADStatus();

    static {
        // The weights 5, 85 and 10 add up to 100, but each isCreate... call rolls on its own, so
        // in one round none, one or several providers can pass.
        NORMAL.admobStatus = "1";
        NORMAL.admobWeight = "5";
        NORMAL.gdtStatus = "1";
        NORMAL.gdtweight = "85";
        NORMAL.ttStatus = "1";
        NORMAL.ttWeight = "10";
    }

    @JSONField(name = "id", type = 5)
    public Integer id;

    @JSONField(name = "createTime", type = 2)
    public Long createTime;

    /**
     * 服务器现在的时间
     */
    @JSONField(name = "currentTime", type = 2)
    public Long currentTime;

    /**
     * App 渠道
     */
    @JSONField("appChannel")
    public String appChannel;

    /**
     * App 名字
     */
    @JSONField("appName")
    public String appName;

    /**
     * App 包名
     */
    @JSONField("appPackage")
    public String appPackage;

    /**
     * App 版本
     */
    @JSONField("appVersionName")
    public String appVersionName;

    /**
     * 腾讯广告状态
     * 1  开启
     * 0  关闭
     */
    @JSONField("gdtStatus")
    public String gdtStatus;

    /**
     * 腾讯广告权重
     */
    @JSONField("gdtweight")
    public String gdtweight;

    /**
     * AdMob 广告状态
     */
    @JSONField("admobStatus")
    public String admobStatus;

    /**
     * AdMob 广告权重
     */
    @JSONField("admobWeight")
    public String admobWeight;

    @JSONField("recommendApp")
    public String recommendApp;

    @JSONField("recommendUrl")
    public String recommendUrl;

    // 穿山甲广告  权重
    @JSONField("ttWeight")
    public String ttWeight;

    // 穿山甲广告   状态
    @JSONField("ttStatus")
    public String ttStatus;

    /**
     * GDT 广告
     */
    public Boolean isGDTEnable;
    /**
     * AdMob 广告
     */
    public Boolean isAdMobEnable;

    /**
     * TT 广告
     */
    public Boolean isTTEnable;

    /**
     * Returns the cached field as it is, which is null until isAdMobEnable() or setAdMobEnable()
     * has run.
     */
    public Boolean getAdMobEnable() {
        return isAdMobEnable;
    }

    public String getAdmobStatus() {
        return admobStatus;
    }

    public String getAdmobWeight() {
        return admobWeight;
    }

    public String getAppChannel() {
        return appChannel;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public Long getCurrentTime() {
        return currentTime;
    }

    public Boolean getGDTEnable() {
        return isGDTEnable;
    }

    public String getGdtStatus() {
        return gdtStatus;
    }

    public String getGdtweight() {
        return gdtweight;
    }

    public Integer getId() {
        return id;
    }

    public String getRecommendApp() {
        return recommendApp;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }

    public Boolean getTTEnable() {
        return isTTEnable;
    }

    public String getTtStatus() {
        return ttStatus;
    }

    public String getTtWeight() {
        return ttWeight;
    }

    /**
     * Caches the result on the first call. A null admobStatus, or any value other than "1" such as
     * "0" or " 1", gives false. Later changes to admobStatus are ignored until
     * setAdMobEnable(null) clears the cache.
     */
    public boolean isAdMobEnable() {
        if (isAdMobEnable != null) {
            return isAdMobEnable;
        }
        isAdMobEnable = admobStatus == null ? false : STATUS_ENABLE.equals(admobStatus);
        return isAdMobEnable;
    }

    /**
     * The && chain stops at the first enabled provider, so the caches of later providers may stay
     * unfilled. It returns true only when none of the three is enabled.
     */
    public boolean isCloseAD() {
        return !isGDTEnable() && !isAdMobEnable() && !isTTEnable();
    }

    public boolean isCreateGoogleAD() {
        // 是否开启 AdMob 广告
        if (!isAdMobEnable()) {
            return false;
        }
        // Any parse failure, including a null or non-numeric weight, lands in the catch and means
        // no ad.
        try {
            // AdMob 广告权重
            double rate = Double.parseDouble(admobWeight);
            // AdMob 权重
            if (Math.random() * 10000 % 100 < rate) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Same check and roll as isCreateGoogleAD, using ttStatus and ttWeight.
     */
    public boolean isCreateTTAD() {
        // 是否开启 TT 广告
        if (!isTTEnable()) {
            return false;
        }
        try {
            // TT 广告权重
            double rate = Double.parseDouble(ttWeight);
            // TT 权重
            if (Math.random() * 10000 % 100 < rate) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Same check and roll as isCreateGoogleAD, using gdtStatus and gdtweight.
     */
    public boolean isCreateTXAD() {
        // 是否开启 腾讯 广告
        if (!isGDTEnable()) {
            return false;
        }
        try {
            // 腾讯广告权重
            double rate = Double.parseDouble(gdtweight);
            // 腾讯权重
            if (Math.random() * 10000 % 100 < rate) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Same caching as isAdMobEnable, based on gdtStatus.
     */
    public boolean isGDTEnable() {
        if (isGDTEnable != null) {
            return isGDTEnable;
        }
        isGDTEnable = gdtStatus == null ? false : STATUS_ENABLE.equals(gdtStatus);
        return isGDTEnable;
    }

    /**
     * Same caching as isAdMobEnable, based on ttStatus.
     */
    public boolean isTTEnable() {
        if (isTTEnable != null) {
            return isTTEnable;
        }
        isTTEnable = ttStatus == null ? false : STATUS_ENABLE.equals(ttStatus);
        return isTTEnable;
    }

    /**
     * Passing null clears the cache, so the next isAdMobEnable() call reads admobStatus again.
     */
    public void setAdMobEnable(Boolean isAdMobEnable) {
        this.isAdMobEnable = isAdMobEnable;
    }

    public void setAdmobStatus(String admobStatus) {
        this.admobStatus = admobStatus;
    }

    public void setAdmobWeight(String admobWeight) {
        this.admobWeight = admobWeight;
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

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setCurrentTime(Long currentTime) {
        this.currentTime = currentTime;
    }

    public void setGDTEnable(Boolean isGDTEnable) {
        this.isGDTEnable = isGDTEnable;
    }

    public void setGdtStatus(String gdtStatus) {
        this.gdtStatus = gdtStatus;
    }

    public void setGdtweight(String gdtweight) {
        this.gdtweight = gdtweight;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setRecommendApp(String recommendApp) {
        this.recommendApp = recommendApp;
    }

    public void setRecommendUrl(String recommendUrl) {
        this.recommendUrl = recommendUrl;
    }

    public void setTTEnable(Boolean isTTEnable) {
        this.isTTEnable = isTTEnable;
    }

    public void setTtStatus(String ttStatus) {
        this.ttStatus = ttStatus;
    }

    public void setTtWeight(String ttWeight) {
        this.ttWeight = ttWeight;
    }
}
