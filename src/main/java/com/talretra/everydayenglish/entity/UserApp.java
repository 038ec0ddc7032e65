/*
 * Carries a user's account, contact, login and verification details as a Serializable bean mapped
 * to JSON through the name in each @JSONField. Every getter returns the stored reference and every
 * setter stores its argument unchanged. So nulls and empty strings pass through, and nothing ties
 * related fields together, such as id and userId, or phone and lastLoginPhone.
 */
package com.talretra.everydayenglish.entity;

import com.dalvoro.serializer.json.JSONEntity;
import com.dalvoro.serializer.json.JSONField;

import java.io.Serializable;

@JSONEntity
public class UserApp implements Serializable {

    /**
     * Kept at 1; changing it makes Java deserialization reject instances written under the old
     * value.
     */
    private static final long serialVersionUID = 1L;

    /**
     * As throughout the class, String fields carry type 3 and Integer fields carry type 5; keep
     * that pairing when adding a field.
     */
    @JSONField(name = "account", type = 3)
    private String account;

    @JSONField(name = "address", type = 3)
    private String address;

    @JSONField(name = "author", type = 3)
    private String author;

    /**
     * Times are kept as text, so no parsing or format check happens here, and whatever string the
     * source supplies is returned as it is.
     */
    @JSONField(name = "createTime", type = 3)
    private String createTime;

    @JSONField(name = "email", type = 3)
    private String email;

    /**
     * A boxed Integer, so it is null when unset; unboxing it into an int at a call site would then
     * throw a NullPointerException.
     */
    @JSONField(name = "id", type = 5)
    private Integer id;

    @JSONField(name = "lastLoginIp", type = 3)
    private String lastLoginIp;

    @JSONField(name = "lastLoginPhone", type = 3)
    private String lastLoginPhone;

    @JSONField(name = "lastLoginTime", type = 3)
    private String lastLoginTime;

    @JSONField(name = "name", type = 3)
    private String name;

    @JSONField(name = "nickName", type = 3)
    private String nickName;

    @JSONField(name = "notes", type = 3)
    private String notes;

    @JSONField(name = "other", type = 3)
    private String other;

    /**
     * Like every other field it is not transient, so Java serialization of this object writes it
     * along with the rest.
     */
    @JSONField(name = "password", type = 3)
    private String password;

    @JSONField(name = "phone", type = 3)
    private String phone;

    @JSONField(name = "postcode", type = 3)
    private String postcode;

    @JSONField(name = "qq", type = 3)
    private String qq;

    @JSONField(name = "recommendCode", type = 3)
    private String recommendCode;

    /**
     * Also not transient, so Java serialization writes it with the other fields.
     */
    @JSONField(name = "token", type = 3)
    private String token;

    /**
     * Only stored here; this class defines no set of allowed values.
     */
    @JSONField(name = "type", type = 5)
    private Integer type;

    @JSONField(name = "userId", type = 3)
    private String userId;

    /**
     * These flags are Integers rather than booleans, and this class gives their values no meaning,
     * so readers must handle null as well as any number.
     */
    @JSONField(name = "verifyEmail", type = 5)
    private Integer verifyEmail;

    @JSONField(name = "verifyPhone", type = 5)
    private Integer verifyPhone;

    @JSONField(name = "weixin", type = 3)
    private String weixin;

    /**
     * Returns the field itself; String and Integer are immutable, so callers cannot change the
     * bean through the returned value.
     */
    public String getAccount() {
        return account;
    }

    public String getAddress() {
        return address;
    }

    public String getAuthor() {
        return author;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEmail() {
        return email;
    }

    public Integer getId() {
        return id;
    }

    public String getLastLoginIp() {
        return lastLoginIp;
    }

    public String getLastLoginPhone() {
        return lastLoginPhone;
    }

    public String getLastLoginTime() {
        return lastLoginTime;
    }

    public String getName() {
        return name;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNotes() {
        return notes;
    }

    public String getOther() {
        return other;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    public String getPostcode() {
        return postcode;
    }

    public String getQq() {
        return qq;
    }

    public String getRecommendCode() {
        return recommendCode;
    }

    public String getToken() {
        return token;
    }

    public Integer getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public Integer getVerifyEmail() {
        return verifyEmail;
    }

    public Integer getVerifyPhone() {
        return verifyPhone;
    }

    public String getWeixin() {
        return weixin;
    }

    /**
     * No setter trims or validates its argument, and a later call simply overwrites the earlier
     * value.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setLastLoginIp(String lastLoginIp) {
        this.lastLoginIp = lastLoginIp;
    }

    public void setLastLoginPhone(String lastLoginPhone) {
        this.lastLoginPhone = lastLoginPhone;
    }

    public void setLastLoginTime(String lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public void setRecommendCode(String recommendCode) {
        this.recommendCode = recommendCode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVerifyEmail(Integer verifyEmail) {
        this.verifyEmail = verifyEmail;
    }

    public void setVerifyPhone(Integer verifyPhone) {
        this.verifyPhone = verifyPhone;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

}
