/*
 * Holds one score record as a Serializable bean whose fields the JSON serializer maps by the name
 * in each @JSONField. The getters and setters only copy values in and out, with no checks or
 * defaults, so every field is null until it is set.
 */
package com.talretra.everydayenglish.entity;

import com.dalvoro.serializer.json.JSONEntity;
import com.dalvoro.serializer.json.JSONField;

import java.io.Serializable;

@JSONEntity
public class ScoresRecordApp implements Serializable {

	/**
	 * Kept at 1; changing it makes Java deserialization reject instances written under the old
	 * value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every String field here carries type 3 and every Integer field carries type 5; a new field
	 * should follow the same pairing for its Java type.
	 */
	@JSONField(name = "createTime", type = 3)
	private String createTime;

	@JSONField(name = "id", type = 5)
	private Integer id;

	@JSONField(name = "ip", type = 3)
	private String ip;

	@JSONField(name = "notes", type = 3)
	private String notes;

	@JSONField(name = "orderId", type = 3)
	private String orderId;

	@JSONField(name = "scores", type = 5)
	private Integer scores;

	@JSONField(name = "type", type = 5)
	private Integer type;

	@JSONField(name = "userId", type = 3)
	private String userId;

	public String getCreateTime() {
		return createTime;
	}

	public Integer getId() {
		return id;
	}

	public String getIp() {
		return ip;
	}

	public String getNotes() {
		return notes;
	}

	public String getOrderId() {
		return orderId;
	}

	public Integer getScores() {
		return scores;
	}

	public Integer getType() {
		return type;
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

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setScores(Integer scores) {
		this.scores = scores;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

}
