/*
 * Stores one user's last reported location together with the weather, network, battery and running
 * state of their device at that moment, on top of the fields inherited from UserApp. The column
 * and field annotations map it to a database table and to JSON. The online flag is kept in memory
 * only. Plain getters and setters expose the stored values. The helper methods turn them into
 * display text: a run-state label, a name with fallbacks, a signal-strength bucket, a relative
 * commit-time string and a device-type label, plus a check that the stored position is usable.
 */
package com.talretra.everydayenglish.database;

import com.talretra.everydayenglish.entity.UserApp;
import com.dalvoro.model.SQLColumn;
import com.dalvoro.model.SQLColumnType;
import com.dalvoro.model.SQLEntity;
import com.dalvoro.model.SQLTable;
import com.dalvoro.model.provider.SQLContentProvider;
import com.dalvoro.serializer.json.JSONEntity;
import com.dalvoro.serializer.json.JSONField;
import com.dalvoro.util.UtilDateTime;
import com.dalvoro.util.UtilNotNull;

/**
 * <p>用户信息 <b>HXLocationUser</b> 实体</p>
 */

@SQLEntity
@JSONEntity
@SQLTable(name = "table_hxlocation_user", version = 3, databaseName = "tablehxlocationuser.db",
        databaseType = SQLTable.DatabaseNameType.CONSTANT)
@SQLContentProvider(authorities = "com.hxmun.familylocation.database.HXLocationUser", contentPath = "hxlocationuser")
public class HXLocationUser extends UserApp {


    /**
     * 最后提交位置时的位置信息 纬度
     */
    @SQLColumn(name = "lastCommitLat", type = SQLColumnType.DOUBLE)
    @JSONField(name = "lastCommitLat", type = 4)
    private Double lastCommitLat;
    /**
     * 最后提交位置时的位置信息 经度
     */
    @SQLColumn(name = "lastCommitLon", type = SQLColumnType.DOUBLE)
    @JSONField(name = "lastCommitLon", type = 4)
    private Double lastCommitLon;
    /**
     * 最后提交位置时的位置信息 定位时间
     */
    @SQLColumn(name = "lastCommitTime", type = SQLColumnType.LONG)
    @JSONField(name = "lastCommitTime", type = 2)
    private Long lastCommitTime;
    /**
     * 最后提交位置时的位置信息 地址
     */
    @SQLColumn(name = "lastCommitAddress", type = SQLColumnType.TEXT)
    @JSONField(name = "lastCommitAddress", type = 3)
    private String lastCommitAddress;
    /**
     * 最后提交位置时的位置信息 湿度
     */
    @SQLColumn(name = "lastCommitHumidity", type = SQLColumnType.TEXT)
    @JSONField(name = "lastCommitHumidity", type = 3)
    private String lastCommitHumidity;
    /**
     * 最后提交位置时的位置信息 温度
     */
    @SQLColumn(name = "lastCommitTemperature", type = SQLColumnType.TEXT)
    @JSONField(name = "lastCommitTemperature", type = 3)
    private String lastCommitTemperature;
    /**
     * 最后提交位置时的位置信息 天气情况
     */
    @SQLColumn(name = "lastCommitWeather", type = SQLColumnType.TEXT)
    @JSONField(name = "lastCommitWeather", type = 3)
    private String lastCommitWeather;
    /**
     * 最后提交位置时的位置信息 风向
     */
    @SQLColumn(name = "lastCommitWindDirection", type = SQLColumnType.TEXT)
    @JSONField(name = "lastCommitWindDirection", type = 3)
    private String lastCommitWindDirection;
    /**
     * 最后提交位置时的位置信息 风力
     */
    @SQLColumn(name = "lastCommitWindPower", type = SQLColumnType.TEXT)
    @JSONField(name = "lastCommitWindPower", type = 3)
    private String lastCommitWindPower;
    /**
     * 最后提交位置时的位置信息 精度
     */
    @SQLColumn(name = "lastCommitAccuracy", type = SQLColumnType.TEXT)
    @JSONField(name = "lastCommitAccuracy", type = 3)
    private String lastCommitAccuracy;
    /**
     * 最后提交位置时的位置信息 方向
     */
    @SQLColumn(name = "lastCommitBearing", type = SQLColumnType.TEXT)
    @JSONField(name = "lastCommitBearing", type = 3)
    private String lastCommitBearing;
    /**
     * 最后提交位置时的位置信息 速度
     */
    @SQLColumn(name = "lastCommitSpeed", type = SQLColumnType.TEXT)
    @JSONField(name = "lastCommitSpeed", type = 3)
    private String lastCommitSpeed;
    /**
     * 设备类型
     */
    @SQLColumn(name = "driverType", type = SQLColumnType.TEXT)
    @JSONField(name = "driverType", type = 3)
    private String driverType;
    /**
     * 最后提交位置时的 网络状况
     */
    @SQLColumn(name = "driverNetwork", type = SQLColumnType.TEXT)
    @JSONField(name = "driverNetwork", type = 3)
    private String driverNetwork;
    /**
     * 最后提交位置时的 网络运营商信号
     */
    @SQLColumn(name = "driverNetworkCarrier", type = SQLColumnType.TEXT)
    @JSONField(name = "driverNetworkCarrier", type = 3)
    private String driverNetworkCarrier;
    /**
     * 最后提交位置时的 电量状况
     */
    @SQLColumn(name = "driverElectric", type = SQLColumnType.TEXT)
    @JSONField(name = "driverElectric", type = 3)
    private String driverElectric;
    /**
     * 最后提交位置时的 运行状况
     */
    @SQLColumn(name = "driverInfo", type = SQLColumnType.TEXT)
    @JSONField(name = "driverInfo", type = 3)
    private String driverInfo;

    /***
     * 最后提交位置时的本机名称
     */
    @SQLColumn(name = "driverName", type = SQLColumnType.TEXT)
    @JSONField(name = "driverName", type = 3)
    private String driverName;

    /**
     * 最后提交位置时的程序 运行状况
     */
    @SQLColumn(name = "appRunType", type = SQLColumnType.TEXT)
    @JSONField(name = "appRunType", type = 3)
    private String appRunType;
    /**
     * 是否在线（不持久化、不序列化）
     */
    @SQLColumn(persistent = false)
    @JSONField(serialize = false)
    private boolean isOnline;

    @SQLColumn(name = "familyId", type = SQLColumnType.TEXT)
    @JSONField(name = "familyId", type = 3)
    private String familyId;

    /**
     * 本地更新时间
     */
    @SQLColumn(name = "localUpdateTime", type = SQLColumnType.LONG)
    @JSONField(name = "localUpdateTime", type = 2)
    private Long localUpdateTime;


    /**
     * Maps the stored run state to a label: null gives the unknown label, exactly "1" gives the
     * foreground label, and every other value, including an empty string, gives the background
     * label.
     */
    public String appRunTypeName() {
        if (appRunType == null) {
            return "未知";
        }
        if (appRunType.equals("1")) {
            return "前台";
        }
        return "后台";
    }

    /**
     * Picks the first usable name in the order nickname, then name, each only if UtilNotNull.check
     * accepts it, and otherwise returns the account as is without checking it.
     */
    public String displayName() {
        if (UtilNotNull.check(this.getNickName())) {
            return this.getNickName();
        }
        if (UtilNotNull.check(this.getName())) {
            return this.getName();
        }
        return this.getAccount();
    }

    /**
     * Buckets the carrier signal reading into strong, medium or weak. The value is expected as a
     * number followed by a non-digit unit suffix, and the split pattern cuts just before the
     * trailing run of non-digits, so "-80dBm" gives "-80" and "dBm". Above -75 is strong, above
     * -95 is medium and anything lower is weak, so -80 is medium and exactly -75 is also medium.
     * Null or empty text gives the placeholder dashes.
     */
    public String driverNetworkCarrierName() {
        if (driverNetworkCarrier == null || driverNetworkCarrier.length() < 1) {
            return "--";
        } else {
            String[] parts = driverNetworkCarrier.split("(?=[^0-9]+$)", 2);
            // A reading with no unit suffix, such as "-80", is never split, leaves one part and is
            // reported as an error rather than parsed.
            if (parts.length < 2) {
                return "错误";
            }
            try {
                double db = Double.parseDouble(parts[0]);
                if (db > -75) {
                    return "强";
                } else if (db > -95) {
                    return "中";
                } else {
                    return "弱";
                }
            } catch (Exception e) {
                // A leading part that Double.parseDouble rejects also yields the error label.
                return "错误";
            }
        }
    }

    /**
     * Returns the same parsed reading as a number, with -130 wherever driverNetworkCarrierName
     * would report dashes or an error, so "-80dBm" gives -80.0 and "-80" gives -130. Since -130 is
     * below -95, the fallback falls in the weak range of the name buckets.
     */
    public double driverNetworkCarrierValue() {
        if (driverNetworkCarrier == null || driverNetworkCarrier.length() < 1) {
            return -130;
        } else {
            String[] parts = driverNetworkCarrier.split("(?=[^0-9]+$)", 2);
            if (parts.length < 2) {
                return -130;
            }
            try {
                return Double.parseDouble(parts[0]);
            } catch (Exception e) {
                return -130;
            }
        }
    }

    public String getAppRunType() {
        return appRunType;
    }

    public String getDriverElectric() {
        return driverElectric;
    }

    public String getDriverInfo() {
        return driverInfo;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverNetwork() {
        return driverNetwork;
    }

    public String getDriverNetworkCarrier() {
        return driverNetworkCarrier;
    }

    public String getDriverType() {
        return driverType;
    }

    public String getFamilyId() {
        return familyId;
    }

    public String getLastCommitAccuracy() {
        return lastCommitAccuracy;
    }

    public String getLastCommitAddress() {
        return lastCommitAddress;
    }

    public String getLastCommitBearing() {
        return lastCommitBearing;
    }

    public String getLastCommitHumidity() {
        return lastCommitHumidity;
    }

    public Double getLastCommitLat() {
        return lastCommitLat;
    }

    public Double getLastCommitLon() {
        return lastCommitLon;
    }

    public String getLastCommitSpeed() {
        return lastCommitSpeed;
    }

    public String getLastCommitTemperature() {
        return lastCommitTemperature;
    }

    public Long getLastCommitTime() {
        return lastCommitTime;
    }

    public String getLastCommitWeather() {
        return lastCommitWeather;
    }

    public String getLastCommitWindDirection() {
        return lastCommitWindDirection;
    }

    public String getLastCommitWindPower() {
        return lastCommitWindPower;
    }

    public Long getLocalUpdateTime() {
        return localUpdateTime;
    }

    public boolean isOnline() {
        return isOnline;
    }

    /**
     * True only when both times are non-null and equal by value; two nulls count as different.
     */
    public boolean isSameLastCommitTime(Long commitTime) {
        if (commitTime == null) {
            return false;
        }
        if (lastCommitTime == null) {
            return false;
        }
        return commitTime.equals(lastCommitTime);
    }

    /**
     * Formats the last commit time for display, choosing the pattern from how long ago it was. It
     * gives empty text when the time fails UtilNotNull.check and a full year-month-day date when
     * the time lies in the future. It gives only hours, minutes and seconds when the time is less
     * than 24 hours old, month and day when it falls in the current calendar year, and the full
     * date otherwise.
     */
    public String lastCommitTimeWidget() {


        UtilDateTime dt = new UtilDateTime();


        if (!UtilNotNull.check(lastCommitTime)) {
            return "";
        }

        // Age is measured in milliseconds from now, so the 86400000 bound below is a rolling 24
        // hours, not the calendar day: a commit at 23:00 viewed at 09:00 the next morning still
        // shows only its time of day.
        long elapsed = System.currentTimeMillis() - lastCommitTime;

        // A negative age means the stored time is later than the device clock; such a time gets
        // the full date instead of a time of day.
        if (elapsed < 0) {
            return dt.formatDate("%1$tY年%<tm月%<td日", lastCommitTime);
        }
        Long time = lastCommitTime;

        // 一天以内只显示时间
        if (elapsed < 86400000L) {
            return dt.formatDate("%1$tH:%<tM:%<tS", time);
        }

        // The same-year test compares the year text of the commit time with that of the current
        // time. A commit from late December viewed in early January, more than 24 hours later,
        // therefore shows the full date.
        if (dt.formatDate("%1$tY", time).equals((dt.formatDate("%1$tY", Long.valueOf(System.currentTimeMillis()))))) {
            return dt.formatDate("%1$tm月%<td日", lastCommitTime);
        }

        return dt.formatDate("%1$tY年%<tm月%<td日", lastCommitTime);
    }

    public void setAppRunType(String appRunType) {
        this.appRunType = appRunType;
    }

    public void setDriverElectric(String driverElectric) {
        this.driverElectric = driverElectric;
    }

    public void setDriverInfo(String driverInfo) {
        this.driverInfo = driverInfo;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverNetwork(String driverNetwork) {
        this.driverNetwork = driverNetwork;
    }

    public void setDriverNetworkCarrier(String driverNetworkCarrier) {
        this.driverNetworkCarrier = driverNetworkCarrier;
    }

    public void setDriverType(String driverType) {
        this.driverType = driverType;
    }

    public void setFamilyId(String familyId) {
        this.familyId = familyId;
    }

    public void setLastCommitAccuracy(String lastCommitAccuracy) {
        this.lastCommitAccuracy = lastCommitAccuracy;
    }

    public void setLastCommitAddress(String lastCommitAddress) {
        this.lastCommitAddress = lastCommitAddress;
    }

    public void setLastCommitBearing(String lastCommitBearing) {
        this.lastCommitBearing = lastCommitBearing;
    }

    public void setLastCommitHumidity(String lastCommitHumidity) {
        this.lastCommitHumidity = lastCommitHumidity;
    }

    public void setLastCommitLat(Double lastCommitLat) {
        this.lastCommitLat = lastCommitLat;
    }

    public void setLastCommitLon(Double lastCommitLon) {
        this.lastCommitLon = lastCommitLon;
    }

    public void setLastCommitSpeed(String lastCommitSpeed) {
        this.lastCommitSpeed = lastCommitSpeed;
    }

    public void setLastCommitTemperature(String lastCommitTemperature) {
        this.lastCommitTemperature = lastCommitTemperature;
    }

    public void setLastCommitTime(Long lastCommitTime) {
        this.lastCommitTime = lastCommitTime;
    }

    public void setLastCommitWeather(String lastCommitWeather) {
        this.lastCommitWeather = lastCommitWeather;
    }

    public void setLastCommitWindDirection(String lastCommitWindDirection) {
        this.lastCommitWindDirection = lastCommitWindDirection;
    }

    public void setLastCommitWindPower(String lastCommitWindPower) {
        this.lastCommitWindPower = lastCommitWindPower;
    }

    public void setLocalUpdateTime(Long localUpdateTime) {
        this.localUpdateTime = localUpdateTime;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    /**
     * Labels the inherited type code: 1 is an Android device, 2 an iOS device, 3 a website, and
     * any other code gets the unknown label.
     */
    public String typeName() {
        switch (this.getType()) {
            case 1:
                return "Android 设备";
            case 2:
                return "iOS 设备";
            case 3:
                return "网站";
        }
        return "未知类型";
    }

    /**
     * A position counts as usable only when both coordinates are present and neither is exactly 0,
     * so a stored 0.0 latitude or longitude is treated the same as having no fix.
     */
    public boolean validLastPosition() {
        if (lastCommitLat == null) {
            return false;
        }
        if (lastCommitLon == null) {
            return false;
        }
        // The Double is unboxed for the comparison, so both 0.0 and -0.0 are rejected here.
        if (lastCommitLat == 0) {
            return false;
        }
        if (lastCommitLon == 0) {
            return false;
        }

        return true;
    }
}
