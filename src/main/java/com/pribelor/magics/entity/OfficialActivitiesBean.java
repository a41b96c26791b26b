/*
 * Stores one official activity as a DbEntity record, with numeric columns defaulting to 0 and
 * string columns for names, description and image fields. The group list is held twice:
 * list_imGroup is the in-memory list, and the listImGroup column holds it as a JSON string,
 * converted with the shared Gson from AppUtils. setListImGroup parses the string into the list,
 * and getListImGroup rebuilds the string from the list, so the list decides the stored value. The
 * table name is chosen per signed-in user, falling back to "default".
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.google.gson.reflect.TypeToken;
import com.dratatec.basic.db.Column;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.List;

public class OfficialActivitiesBean extends DbEntity {
    @Column(type = "integer", defaultValue = "0")
    private int cover_image_id;
    @Column(type = "float", defaultValue = "0")
    private long expire_time;
    @Column(type = "integer", defaultValue = "0")
    private int id;
    /**
     * Not a column; it reaches storage only through getListImGroup.
     */
    private List<String> list_imGroup;
    @Column
    private String listImGroup;
    @Column(type = "integer", defaultValue = "0")
    private int mark;
    @Column(type = "integer", defaultValue = "0")
    private int msg_num;
    @Column(type = "integer", defaultValue = "0")
    private int participate_num;
    @Column(type = "integer", defaultValue = "0")
    private int privacy;
    @Column(type = "float", defaultValue = "0")
    private long start_time;
    @Column(type = "integer", defaultValue = "0")
    private int type;
    @Column(type = "integer", defaultValue = "0")
    private int uid;
    @Column
    private String avatar;
    @Column
    private String cover_image_name;
    @Column
    private String cover_image_url;
    @Column
    private String description;
    @Column
    private String img_server;
    @Column
    private String name;
    @Column
    private String sticker_packages;
    @Column
    private String uname;

    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }

    public static String getTableNameToUser(Context context) {
        return "OFFICIAL_ACTIVITIES_" + (PribeLorApplication.getUser(context) != null ?
                PribeLorApplication.getUser(context).getUserId() : "default");
    }

    public String getAvatar() {
        return avatar;
    }

    public int getCover_image_id() {
        return cover_image_id;
    }

    public String getCover_image_name() {
        return cover_image_name;
    }

    public String getCover_image_url() {
        return cover_image_url;
    }

    public String getDescription() {
        return description;
    }

    public long getExpire_time() {
        return expire_time;
    }

    public int getId() {
        return id;
    }

    public String getImg_server() {
        return img_server;
    }

    public String getListImGroup() {
        // Recomputed on every call. For example, a list holding "a" and "b" gives ["a","b"], while
        // a null or empty list gives "", whatever string was set before.
        if (list_imGroup != null && list_imGroup.size() > 0) {
            listImGroup = AppUtils.getGson().toJson(list_imGroup);
        } else {
            listImGroup = "";
        }

        return listImGroup;
    }

    public List<String> getList_imGroup() {
        return list_imGroup;
    }

    public int getMark() {
        return mark;
    }

    public int getMsg_num() {
        return msg_num;
    }

    public String getName() {
        return name;
    }

    public int getParticipate_num() {
        return participate_num;
    }

    public int getPrivacy() {
        return privacy;
    }

    public long getStart_time() {
        return start_time;
    }

    public String getSticker_packages() {
        return sticker_packages;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCover_image_id(int cover_image_id) {
        this.cover_image_id = cover_image_id;
    }

    public void setCover_image_name(String cover_image_name) {
        this.cover_image_name = cover_image_name;
    }

    public void setCover_image_url(String cover_image_url) {
        this.cover_image_url = cover_image_url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExpire_time(long expire_time) {
        this.expire_time = expire_time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImg_server(String img_server) {
        this.img_server = img_server;
    }

    public void setListImGroup(String listImGroup) {
        this.listImGroup = listImGroup;
        // A null or empty string leaves list_imGroup as it was. So after setting a list and then
        // calling setListImGroup(""), getListImGroup still returns the old list's JSON.
        if (listImGroup != null && listImGroup.length() > 0) {
            Type type = new TypeToken<List<String>>() {
            }.getType();
            try {
                this.list_imGroup = AppUtils.getGson().fromJson(listImGroup, type);
            } catch (Exception e) {
                // On a parse error the previous list is kept, and the next getListImGroup
                // overwrites the unparsed string with that list's JSON or "".
                e.printStackTrace();
            }
        }

    }

    /**
     * Does not touch the listImGroup string, which is derived from this list when getListImGroup
     * is called.
     */
    public void setList_imGroup(List<String> list_imGroup) {
        this.list_imGroup = list_imGroup;
    }

    public void setMark(int mark) {
        this.mark = mark;
    }

    public void setMsg_num(int msg_num) {
        this.msg_num = msg_num;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParticipate_num(int participate_num) {
        this.participate_num = participate_num;
    }

    public void setPrivacy(int privacy) {
        this.privacy = privacy;
    }

    public void setStart_time(long start_time) {
        this.start_time = start_time;
    }

    public void setSticker_packages(String sticker_packages) {
        this.sticker_packages = sticker_packages;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
