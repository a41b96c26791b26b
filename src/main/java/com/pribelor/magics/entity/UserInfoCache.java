/*
 * Serializable record of one cached account, holding a name, huId, pass and icon, plus a selection
 * flag and a creation time. It has getters and setters and no logic.
 */
package com.pribelor.magics.entity;

import java.io.Serializable;

/**
 * Cache 缓存用户信息
 */
public class UserInfoCache implements Serializable {

    private boolean isCheck;//是否被选中
    /**
     * Left at 0 by both constructors until setCreateTime is called.
     */
    private long createTime;//创建时间
    private String name;//用户名
    private String huId;
    /**
     * Stored and returned exactly as given; this class does no encoding.
     */
    private String pass;
    private String icon;

    public UserInfoCache() {

    }

    /**
     * Sets the four strings only, so isCheck starts false and createTime 0.
     */
    public UserInfoCache(String name, String huId, String pass, String icon) {
        super();
        this.name = name;
        this.huId = huId;
        this.pass = pass;
        this.icon = icon;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getHuId() {
        return huId;
    }

    public String getIcon() {
        return icon;
    }

    public String getName() {
        return name;
    }

    public String getPass() {
        return pass;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setHuId(String huId) {
        this.huId = huId;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

}
