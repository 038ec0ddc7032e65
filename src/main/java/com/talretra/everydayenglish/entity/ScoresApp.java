/*
 * A serializable JSON entity holding one user's point totals: points used, points from signing in
 * and points given in total, plus an id, a creation time, a note and the user id. It only stores
 * values, and nothing here adds the totals up or checks them against each other.
 */
package com.talretra.everydayenglish.entity;

import com.dalvoro.serializer.json.JSONEntity;
import com.dalvoro.serializer.json.JSONField;

import java.io.Serializable;

/**
 * 积分
 */
@JSONEntity
public class ScoresApp implements Serializable {

    // 序列化版本号
    private static final long serialVersionUID = 1L;

    // 用户 ID
    @JSONField(name = "userId", type = 3)
    private String userId;

    // 已使用的积分
    @JSONField(name = "scoresUsed", type = 5)
    private Integer scoresUsed;

    // 签到送的积分
    @JSONField(name = "scoresSigned", type = 5)
    private Integer scoresSigned;

    // 总的送的积分
    @JSONField(name = "scoresPresent", type = 5)
    private Integer scoresPresent;

    /**
     * Like the three point counts, id is a boxed Integer and stays null until set, so unboxing it
     * before then throws NullPointerException.
     */
    @JSONField(name = "id", type = 5)
    private Integer id;

    // 创建时间
    @JSONField(name = "createTime", type = 3)
    private String createTime;

    // 备注
    @JSONField(name = "notes", type = 3)
    private String notes;

    /**
     * createTime is a String here, unlike the Long timestamps in the other entities, so it cannot
     * be compared numerically without parsing.
     */
    public String getCreateTime() {
        return createTime;
    }

    public Integer getId() {
        return id;
    }

    public String getNotes() {
        return notes;
    }

    public Integer getScoresPresent() {
        return scoresPresent;
    }

    public Integer getScoresSigned() {
        return scoresSigned;
    }

    public Integer getScoresUsed() {
        return scoresUsed;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setScoresPresent(Integer scoresPresent) {
        this.scoresPresent = scoresPresent;
    }

    public void setScoresSigned(Integer scoresSigned) {
        this.scoresSigned = scoresSigned;
    }

    public void setScoresUsed(Integer scoresUsed) {
        this.scoresUsed = scoresUsed;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
