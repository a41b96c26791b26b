/*
 * Holds one live message as a DbEntity record: its channel, sender, location text, media file
 * names, praise and participation counts, and the message text and type. The fields marked with
 * @Column are the ones declared as table columns; listImGroup, isSelected and isUpdate carry no
 * mark. Every accessor reads or writes a single field except setListImGroup, which writes both
 * listImGroup and receiver_id. MySubscribeLiveMessageBean reuses these columns under its own
 * per-user table name.
 */
package com.pribelor.magics.entity;

import com.dratatec.basic.db.Column;
import com.dratatec.basic.db.DbEntity;

public class LiveMessageBean extends DbEntity {
    @Column(type = "integer")
    private int channel_id;
    @Column
    private String channel_name;
    @Column(type = "integer")
    private int channel_type;
    @Column(type = "float")
    private long ctime;
    @Column
    private String gif_meta_data;
    @Column(type = "integer")
    private int id;
    @Column
    private String lbs_city;
    @Column
    private String lbs_district;
    @Column
    private String lbs_latitude;
    @Column
    private String lbs_longitude;
    @Column
    private String msg_text;
    @Column(type = "integer")
    private int msg_type;
    /**
     * Also written by setListImGroup, so it may hold a group value rather than one passed to
     * setReceiver_id.
     */
    @Column
    private String receiver_id;
    @Column(type = "integer")
    private int sender_gender;
    /**
     * Kept as an integer here, as is msg_type, while MyCircleMessageItemBean keeps sender_huid and
     * msg_type as strings, so values moved between the two need converting.
     */
    @Column(type = "integer")
    private int sender_huid;
    @Column(type = "integer")
    private int sender_id;
    @Column
    private String sender_name;
    @Column
    private String sender_avatar;
    @Column
    private String source_pic_name;
    @Column
    private String source_sound_name;
    @Column
    private String text_position;
    /**
     * Not marked as a column. Only setListImGroup fills it, and that setter also overwrites
     * receiver_id with the same value.
     */
    private String listImGroup;
    @Column(type = "integer")
    private int subscribe_num;
    @Column(type = "integer")
    private int participate_num;
    @Column(type = "integer")
    private int praise_num;
    @Column(type = "integer")
    private int praised;
    /**
     * Neither this flag nor isUpdate below is marked as a column, so both are in-memory state set
     * through setIsSelected and setIsUpdate.
     */
    private boolean isSelected;
    private boolean isUpdate;

    public int getChannel_id() {
        return channel_id;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public int getChannel_type() {
        return channel_type;
    }

    public long getCtime() {
        return ctime;
    }

    public String getGif_meta_data() {
        return gif_meta_data;
    }

    public int getId() {
        return id;
    }

    public String getLbs_city() {
        return lbs_city;
    }

    public String getLbs_district() {
        return lbs_district;
    }

    public String getLbs_latitude() {
        return lbs_latitude;
    }

    public String getLbs_longitude() {
        return lbs_longitude;
    }

    public String getListImGroup() {
        return listImGroup;
    }

    public String getMsg_text() {
        return msg_text;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public int getParticipate_num() {
        return participate_num;
    }

    public int getPraise_num() {
        return praise_num;
    }

    public int getPraised() {
        return praised;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public String getSender_avatar() {
        return sender_avatar;
    }

    public int getSender_gender() {
        return sender_gender;
    }

    public int getSender_huid() {
        return sender_huid;
    }

    public int getSender_id() {
        return sender_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public String getSource_pic_name() {
        return source_pic_name;
    }

    public String getSource_sound_name() {
        return source_sound_name;
    }

    public int getSubscribe_num() {
        return subscribe_num;
    }

    public String getText_position() {
        return text_position;
    }

    /**
     * The boolean getters are named isSelected and isUpdate, while their setters are setIsSelected
     * and setIsUpdate.
     */
    public boolean isSelected() {
        return isSelected;
    }

    public boolean isUpdate() {
        return isUpdate;
    }

    /**
     * The setters store their argument as given, with no range or null check, so a null name or a
     * zero id is kept unchanged.
     */
    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setChannel_type(int channel_type) {
        this.channel_type = channel_type;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setGif_meta_data(String gif_meta_data) {
        this.gif_meta_data = gif_meta_data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setIsUpdate(boolean isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setLbs_city(String lbs_city) {
        this.lbs_city = lbs_city;
    }

    public void setLbs_district(String lbs_district) {
        this.lbs_district = lbs_district;
    }

    public void setLbs_latitude(String lbs_latitude) {
        this.lbs_latitude = lbs_latitude;
    }

    public void setLbs_longitude(String lbs_longitude) {
        this.lbs_longitude = lbs_longitude;
    }

    // The group value is also stored as the receiver id
    public void setListImGroup(String receiver_id) {
        // A later setReceiver_id changes only receiver_id. For example, after setListImGroup("g1")
        // and then setReceiver_id("r2"), getListImGroup returns "g1" and getReceiver_id returns
        // "r2".
        this.receiver_id = receiver_id;
        this.listImGroup = receiver_id;
    }

    public void setMsg_text(String msg_text) {
        this.msg_text = msg_text;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public void setParticipate_num(int participate_num) {
        this.participate_num = participate_num;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    /**
     * Leaves listImGroup as it was; only setListImGroup writes both fields.
     */
    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public void setSender_avatar(String sender_avatar) {
        this.sender_avatar = sender_avatar;
    }

    public void setSender_gender(int sender_gender) {
        this.sender_gender = sender_gender;
    }

    public void setSender_huid(int sender_huid) {
        this.sender_huid = sender_huid;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public void setSource_pic_name(String source_pic_name) {
        this.source_pic_name = source_pic_name;
    }

    public void setSource_sound_name(String source_sound_name) {
        this.source_sound_name = source_sound_name;
    }

    public void setSubscribe_num(int subscribe_num) {
        this.subscribe_num = subscribe_num;
    }

    public void setText_position(String text_position) {
        this.text_position = text_position;
    }
}
