/*
 * Holds one record of six string columns, each field marked with @Column for the DbEntity base
 * class, and offers only getters and setters with no checks or conversions.
 */
package com.pribelor.magics.entity;

import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.Column;

public class EmojiCollect extends DbEntity {
    @Column
    private String userId;
    @Column
    private String id;
    @Column
    private String jsonData;
    @Column
    private String imageUrl;
    /**
     * The accessors keep this underscore as getFile_map and setFile_map, unlike the camel-case
     * names of the other columns.
     */
    @Column
    private String file_map;
    /**
     * createTime is kept as a string, so any parsing or ordering of it happens outside this class.
     */
    @Column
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
