/*
 * A serializable JSON entity describing one points product: its identity, display text, look,
 * price, status, point cost, stock and a note. Every field is private and reached through a getter
 * and setter that store the value as given, with no range or null checks.
 */
package com.talretra.everydayenglish.entity;

import com.dalvoro.serializer.json.JSONEntity;
import com.dalvoro.serializer.json.JSONField;

import java.io.Serializable;

/**
 * 积分 产品
 */
@JSONEntity
public class ScoresProductApp implements Serializable {

    // 序列化版本号
    private static final long serialVersionUID = 1L;

    /**
     * id is the numeric key, while productId below is a separate String, and nothing in this class
     * ties the two together.
     */
    @JSONField(name = "id", type = 5)
    private Integer id;

    // 产品 ID
    @JSONField(name = "productId", type = 3)
    private String productId;

    /**
     * name, like the other text fields, is a plain String that may be null.
     */
    @JSONField(name = "name", type = 3)
    private String name;

    // 简述
    @JSONField(name = "description", type = 3)
    private String description;

    // 描述
    @JSONField(name = "detail", type = 3)
    private String detail;

    // 颜色
    @JSONField(name = "color", type = 3)
    private String color;

    // 价格
    @JSONField(name = "price", type = 3)
    private String price;

    // 封面
    @JSONField(name = "cover", type = 3)
    private String cover;

    // 大小
    @JSONField(name = "size", type = 3)
    private String size;

    // 规格
    @JSONField(name = "specs", type = 3)
    private String specs;

    // 状态
    @JSONField(name = "status", type = 5)
    private Integer status;

    // 积分
    @JSONField(name = "scores", type = 5)
    private Integer scores;

    // 库存
    @JSONField(name = "storage", type = 5)
    private Integer storage;

    // 创建时间
    @JSONField(name = "createTime", type = 3)
    private String createTime;

    // 备注
    @JSONField(name = "notes", type = 3)
    private String notes;

    public String getColor() {
        return color;
    }

    public String getCover() {
        return cover;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getDescription() {
        return description;
    }

    public String getDetail() {
        return detail;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNotes() {
        return notes;
    }

    /**
     * price comes back as the stored String, so arithmetic needs parsing. It is separate from
     * scores, the Integer point cost.
     */
    public String getPrice() {
        return price;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * scores, storage and status are boxed Integers and may be null, and unboxing one that was
     * never set throws NullPointerException.
     */
    public Integer getScores() {
        return scores;
    }

    public String getSize() {
        return size;
    }

    public String getSpecs() {
        return specs;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getStorage() {
        return storage;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setScores(Integer scores) {
        this.scores = scores;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setSpecs(String specs) {
        this.specs = specs;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    /**
     * No check keeps storage at zero or above, so a negative value is stored as given.
     */
    public void setStorage(Integer storage) {
        this.storage = storage;
    }
}
