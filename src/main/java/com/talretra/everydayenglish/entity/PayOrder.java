/*
 * Models a payment order and derives from it a paid flag, an expiry time and a readable device
 * line. Validity depends on the amount string: "0.68" gives one day and "2.00" gives three days
 * from createTime, and any other amount counts as invalid. The nested Map turns an order into a
 * JSON string and back, keeping only seven of its fields. The fields are package-private so Map
 * can read them directly.
 */
package com.talretra.everydayenglish.entity;

import com.talretra.everydayenglish.common.AppLog;
import com.dalvoro.prefs.text.Mapper;
import com.dalvoro.serializer.json.JSONEntity;
import com.dalvoro.serializer.json.JSONField;
import com.dalvoro.util.UtilNotNull;
import com.dalvoro.util.UtilSDKVersion;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

@JSONEntity
public class PayOrder {

    @JSONField("orderId")
    String orderId;

    /**
     * 类型
     */
    @JSONField(name = "type", type = 5)
    Integer type;

    /**
     * 类型名字
     */
    @JSONField("typeName")
    String typeName;

    @JSONField("subject")
    String subject;

    @JSONField("amount")
    String amount;

    /**
     * 0    未付款
     * 1    已付款
     */
    @JSONField(name = "status", type = 5)
    Integer status;

    @JSONField(name = "createTime", type = 2)
    Long createTime;

    @JSONField("orderInfo")
    String orderInfo;

    @JSONField("payInfo")
    String payInfo;

    @JSONField("phoneInfo")
    String phoneInfo;

    @JSONField("appName")
    String appName;

    @JSONField("appPackage")
    String appPackage;

    public PayOrder() {
    }

    public String getAmount() {
        return amount;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public Long getCreateTime() {
        return createTime;
    }

    /**
     * 截止日期
     */
    public Long getDeadline() {
        // Returns -1 when status, subject, amount or createTime fails the check, or when amount is
        // not exactly "0.68" or "2.00". So "2" or "2.0" also give -1. Example: createTime
        // 1,000,000 with "0.68" gives 87,400,000. With "2.00" it adds 259,200,000.
        if (!UtilNotNull.check(status)) {
            return -1l;
        }
        if (!UtilNotNull.check(subject)) {
            return -1l;
        }
        if (!UtilNotNull.check(amount)) {
            return -1l;
        }
        if (!UtilNotNull.check(createTime)) {
            return -1l;
        }
        if ("0.68".equals(amount)) {
            // 有效期一天
            return createTime + 24 * 60 * 60 * 1000l;
        } else if ("2.00".equals(amount)) {
            // 有效期三天
            return createTime + 24 * 60 * 60 * 1000l * 3;
        }
        return -1l;
    }

    /**
     * Pulls four "Key:value," pieces out of phoneInfo and joins them, and the substring cuts drop
     * the key and the comma. Each pattern is lazy, so it stops at the first comma. It is also
     * unanchored, so the first place the key text appears wins, even inside a longer word, and a
     * key with no trailing comma is not found. For "Driver:X,SDK:30,Name:N,Code:7," the result is
     * "X (" plus versionName(30) plus ") 【N-7】". It returns "--" when phoneInfo fails the check
     * and "" when no key matches.
     */
    public String getDriverInfo() {
        if (!UtilNotNull.check(phoneInfo)) {
            return "--";
        }
        StringBuffer sb = new StringBuffer();
        try {
            Pattern pattern;
            Matcher matcher;

            pattern = Pattern.compile("Driver:.*?,");
            matcher = pattern.matcher(phoneInfo);
            if (matcher.find(0)) {
                String temp = phoneInfo.substring(matcher.start(), matcher.end());
                sb.append(temp.substring(7, temp.length() - 1));
            }

            pattern = Pattern.compile("SDK:.*?,");
            matcher = pattern.matcher(phoneInfo);
            if (matcher.find(0)) {
                String temp = phoneInfo.substring(matcher.start(), matcher.end());
                // Integer.parseInt throws on a non-number such as "SDK:abc,", which skips the Name
                // and Code parts and returns the text built so far.
                int sdk = Integer.parseInt(temp.substring(4, temp.length() - 1));
                sb.append(" (");
                sb.append(UtilSDKVersion.versionName(sdk));
                sb.append(") ");
            }
            pattern = Pattern.compile("Name:.*?,");
            matcher = pattern.matcher(phoneInfo);
            if (matcher.find(0)) {
                String temp = phoneInfo.substring(matcher.start(), matcher.end());
                sb.append("【");
                sb.append(temp.substring(5, temp.length() - 1));
            }
            pattern = Pattern.compile("Code:.*?,");
            matcher = pattern.matcher(phoneInfo);
            if (matcher.find(0)) {
                String temp = phoneInfo.substring(matcher.start(), matcher.end());
                sb.append("-");
                sb.append(temp.substring(5, temp.length() - 1));
                sb.append("】");
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getPayInfo() {
        return payInfo;
    }

    public String getPhoneInfo() {
        return phoneInfo;
    }

    public Integer getStatus() {
        return status;
    }

    public String getStatusName() {
        return isPayed() ? "已支付" : "未支付";
    }

    public String getSubject() {
        return subject;
    }

    public Integer getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    /**
     * Only status 1 counts as paid; null, 0 or any other value gives false.
     */
    public boolean isPayed() {
        if (status == null) {
            return false;
        }
        return status == 1;
    }

    /**
     * 判断订单是否有效
     */
    public boolean isValidDate(ADStatus status) {
        // The parameter status is the ADStatus, while this.status is the order's own status. This
        // check does not require the order to be paid, only that its status passes the check.
        if (!UtilNotNull.check(this.status)) {
            return false;
        }
        if (!UtilNotNull.check(subject)) {
            return false;
        }
        if (!UtilNotNull.check(amount)) {
            return false;
        }

        // The server time from status is used before the device clock, so status must not be null
        // or this line throws. If both currentTime and createTime are null, both fall back to now,
        // the elapsed time is near zero and the order counts as valid.
        long touch = (status.currentTime == null ? System.currentTimeMillis() : status.currentTime);
        long create = (createTime == null ? System.currentTimeMillis() : createTime);

        if ("0.68".equals(amount)) {
            // 有效期一天
            if ((touch - create) >= 24 * 60 * 60 * 1000) {
                return false;
            }
            return true;
        } else if ("2.00".equals(amount)) {
            // 有效期三天
            if ((touch - create) >= 24 * 60 * 60 * 1000l * 3) {
                return false;
            }
            return true;
        }
        return false;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOrderInfo(String orderInfo) {
        this.orderInfo = orderInfo;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    public void setPhoneInfo(String phoneInfo) {
        this.phoneInfo = phoneInfo;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * Converts an order to and from one JSON string. formatValue writes only orderId, type,
     * typeName, subject, amount, status and createTime, so orderInfo, payInfo, phoneInfo, appName
     * and appPackage are lost in a round trip through parseValue.
     */
    public static class Map implements Mapper<PayOrder> {

        @Override
        public String formatValue(PayOrder payOrder) {
            // A null order gives "", and so does any exception, which is logged.
            if (payOrder == null) {
                return "";
            }
            try {
                JSONObject obj = new JSONObject();
                // A field that fails the check is left out of the JSON rather than written as
                // null.
                if (UtilNotNull.check(payOrder.orderId)) {
                    obj.put("orderId", payOrder.orderId);
                }
                if (UtilNotNull.check(payOrder.type)) {
                    obj.put("type", payOrder.type);
                }
                if (UtilNotNull.check(payOrder.typeName)) {
                    obj.put("typeName", payOrder.typeName);
                }
                if (UtilNotNull.check(payOrder.subject)) {
                    obj.put("subject", payOrder.subject);
                }
                if (UtilNotNull.check(payOrder.amount)) {
                    obj.put("amount", payOrder.amount);
                }
                if (UtilNotNull.check(payOrder.status)) {
                    obj.put("status", payOrder.status);
                }
                if (UtilNotNull.check(payOrder.createTime)) {
                    obj.put("createTime", payOrder.createTime);
                }
                return obj.toString();
            } catch (Exception e) {
                AppLog.logException(e);
            }
            return "";
        }

        @Override
        public PayOrder parseValue(String str) {
            try {
                // Empty input returns null without logging. Malformed JSON or a value of the wrong
                // type also gives null, logged by the catch.
                if (!UtilNotNull.check(str)) {
                    return null;
                }
                PayOrder payOrder = new PayOrder();
                JSONObject obj = new JSONObject(str);
                // opt returns null for a missing key, so an absent key leaves the matching field
                // null.
                if (UtilNotNull.check(obj.opt("orderId"))) {
                    payOrder.setOrderId(obj.getString("orderId"));
                }
                if (UtilNotNull.check(obj.opt("type"))) {
                    payOrder.setType(obj.getInt("type"));
                }
                if (UtilNotNull.check(obj.opt("typeName"))) {
                    payOrder.setTypeName(obj.getString("typeName"));
                }
                if (UtilNotNull.check(obj.opt("subject"))) {
                    payOrder.setSubject(obj.getString("subject"));
                }
                if (UtilNotNull.check(obj.opt("amount"))) {
                    payOrder.setAmount(obj.getString("amount"));
                }
                if (UtilNotNull.check(obj.opt("status"))) {
                    payOrder.setStatus(obj.getInt("status"));
                }
                if (UtilNotNull.check(obj.opt("createTime"))) {
                    payOrder.setCreateTime(obj.getLong("createTime"));
                }
                return payOrder;
            } catch (Exception e) {
                AppLog.logException(e);
            }
            return null;
        }
    }
}
