/*
 * A points-exchange order as the JSON serializer fills it from the server's reply, one annotated
 * field per JSON key. There are getters and no setters, so the fields get their values only from
 * deserialization or Java serialization.
 */
package com.talretra.everydayenglish.entity;

import com.dalvoro.serializer.json.JSONEntity;
import com.dalvoro.serializer.json.JSONField;

import java.io.Serializable;

/**
 * 积分 兑换订单
 */
@JSONEntity
public class ScoresOrderApp implements Serializable {

    // 序列化版本号
    private static final long serialVersionUID = 1L;

    // 订单 ID
    @JSONField(name = "orderId", type = 3)
    private String orderId;

    // 状态 0待审核 1待发货 2待收货 3已完成 4兑换失败
    @JSONField(name = "status", type = 5)
    private Integer status;

    // 备注 (兑换失败原因)
    @JSONField(name = "notes", type = 3)
    private String notes;

    // 下单时间 (毫秒)
    @JSONField(name = "createTime", type = 3)
    private String createTime;

    // 封面
    @JSONField(name = "cover", type = 3)
    private String cover;

    // 产品名称
    @JSONField(name = "productName", type = 3)
    private String productName;

    // 规格
    @JSONField(name = "specs", type = 3)
    private String specs;

    // 颜色
    @JSONField(name = "color", type = 3)
    private String color;

    // 大小
    @JSONField(name = "size", type = 3)
    private String size;

    // 简述
    @JSONField(name = "description", type = 3)
    private String description;

    // 价格
    @JSONField(name = "price", type = 3)
    private String price;

    // 积分
    @JSONField(name = "scores", type = 5)
    private Integer scores;

    // 物流公司
    @JSONField(name = "logisticsName", type = 3)
    private String logisticsName;

    // 物流单号
    @JSONField(name = "logisticsNumber", type = 3)
    private String logisticsNumber;

    public String getOrderId() {
        return orderId;
    }

    public Integer getStatus() {
        // Boxed, so it is null when the serializer never set it; check for null before comparing
        // with the status codes or unboxing.
        return status;
    }

    public String getNotes() {
        return notes;
    }

    public String getCreateTime() {
        // A string of epoch milliseconds, not a formatted date; parse it with Long.parseLong
        // before showing it as a time.
        return createTime;
    }

    public String getCover() {
        // Cover image URL, as the server sent it.
        return cover;
    }

    public String getProductName() {
        return productName;
    }

    public String getSpecs() {
        return specs;
    }

    public String getColor() {
        return color;
    }

    public String getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public Integer getScores() {
        // The points spent on this order; boxed like status, so it can be null.
        return scores;
    }

    public String getLogisticsName() {
        return logisticsName;
    }

    public String getLogisticsNumber() {
        return logisticsNumber;
    }
}
