package com.pribelor.magics.entity;

import com.dratatec.basic.db.BaseDbEntity;
import com.dratatec.basic.db.DbField;

public class EmojiCollect extends BaseDbEntity {
    @DbField
    private String userId;
    @DbField
    private String id;
    @DbField
    private String jsonData;
    @DbField
    private String imageUrl;
    @DbField
    private String file_map;
    @DbField
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }

    public String getFile_map() {
        return file_map;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getJsonData() {
        return jsonData;
    }

    public String getUserId() {
        return userId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFile_map(String file_map) {
        this.file_map = file_map;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
