/*
 * One message item inside a MyCircleMessageBean day list, which Gson writes into and reads back
 * from that bean's dbData string. As a PraiseInfo, it exposes its fields through the getAble and
 * getShare methods, turning numeric fields into strings and returning fixed values where it holds
 * no data. changeDeploy lets callers update its praise count or praised flag in place.
 * currentPosition and groupPosition are plain holders with no logic in this class.
 */
package com.pribelor.magics.entity;

import com.pribelor.magics.share.PraiseInfo;

import java.io.Serializable;

public class MyCircleMessageItemBean implements Serializable, PraiseInfo {

    private int channel_id;
    private long ctime;
    private String gif_meta_data;
    private int id;
    private String lbs_city;
    private String lbs_district;
    private String lbs_latitude;
    private String lbs_longitude;
    private String msg_text;
    /**
     * Held as a string here, as is sender_huid, while LiveMessageBean keeps both as integers.
     */
    private String msg_type;
    private String receiver_id;
    private int sender_id;
    private String sender_huid;
    private String sender_name;
    private String sender_avatar;
    private String source_pic_name;
    private String source_sound_name;
    private String text_position;
    /**
     * Kept apart from the integer id; getAbleImageId uses only id.
     */
    private String _id;

    /**
     * Protected, and written by changeDeploy as well as by the setters.
     */
    protected int praise_num;
    protected int praised;

    private int currentPosition;
    private int groupPosition;

    public int getChannel_id() {
        return channel_id;
    }

    public long getCtime() {
        return ctime;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public String getGif_meta_data() {
        return gif_meta_data;
    }

    public int getGroupPosition() {
        return groupPosition;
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

    public String getMsg_text() {
        return msg_text;
    }

    public String getMsg_type() {
        return msg_type;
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

    public String getSender_huid() {
        return sender_huid;
    }

    public int getSender_id() {
        return sender_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    /**
     * The accessors say audio but read and write source_sound_name, the same field that
     * getAbleSourceSoundUrl returns.
     */
    public String getSource_audio_name() {
        return source_sound_name;
    }

    public String getSource_pic_name() {
        return source_pic_name;
    }

    public String getText_position() {
        return text_position;
    }

    public String get_id() {
        return _id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public void setGif_meta_data(String gif_meta_data) {
        this.gif_meta_data = gif_meta_data;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    public void setId(int id) {
        this.id = id;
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

    public void setMsg_text(String msg_text) {
        this.msg_text = msg_text;
    }

    public void setMsg_type(String msg_type) {
        this.msg_type = msg_type;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public void setSender_avatar(String sender_avatar) {
        this.sender_avatar = sender_avatar;
    }

    public void setSender_huid(String sender_huid) {
        this.sender_huid = sender_huid;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public void setSource_audio_name(String source_sound_name) {
        this.source_sound_name = source_sound_name;
    }

    public void setSource_pic_name(String source_pic_name) {
        this.source_pic_name = source_pic_name;
    }

    public void setText_position(String text_position) {
        this.text_position = text_position;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    @Override
    public String getAbleFromAvatar() {
        // The getAble methods return the same fields as the plain getters, so a renamed field has
        // to be changed in both places.
        return sender_avatar;
    }

    @Override
    public String getAbleFromName() {
        return sender_name;
    }

    /**
     * The item carries no gender.
     */
    @Override
    public int getAbleGender() {
        return 0;
    }

    @Override
    public String getAbleGifMeta() {
        return gif_meta_data;
    }

    @Override
    public String getAbleTextTop() {
        return text_position;
    }

    @Override
    public String getAbleFromUserId() {
        // The int id is turned into text, so an unset sender gives "0" rather than null.
        return String.valueOf(sender_id);
    }

    @Override
    public String getAbleHuid() {
        return sender_huid;
    }

    @Override
    public String getAbleDistrict() {
        return lbs_district;
    }

    @Override
    public String getAbleCity() {
        return lbs_city;
    }

    @Override
    public String getAbleText() {
        return msg_text;
    }

    @Override
    public String getAbleSendTime() {
        // Text form of the long; for example, a ctime of 1500 gives "1500".
        return String.valueOf(ctime);
    }

    @Override
    public int getAblePraiseNum() {
        return praise_num;
    }

    @Override
    public int getAblePraised() {
        return praised;
    }

    @Override
    public String getAbleImageId() {
        // The image id is the item's own numeric id, so an unset item gives "0".
        return String.valueOf(id);
    }

    @Override
    public String getAbleImageUrl() {
        return source_pic_name;
    }

    /**
     * The item carries no video.
     */
    @Override
    public String getAbleVideoUrl() {
        return null;
    }

    @Override
    public String getAbleSourceSoundUrl() {
        return source_sound_name;
    }

    @Override
    public int getShareType() {
        // Every item reports share type 1, whatever its content.
        return 1;
    }

    @Override
    public String getShareContent() {
        return msg_text;
    }

    @Override
    public String getShareImageUrl() {
        return source_pic_name;
    }

    @Override
    public String getShareUrl() {
        // Neither getShareUrl nor getWXShareUrl builds a URL for an item; both return null.
        return null;
    }

    @Override
    public String getWXShareUrl() {
        return null;
    }

    // type 1 sets the praise count, type 2 the praised flag
    @Override
    public void changeDeploy(int type, String... change) {
        // Only change[0] is read, a null or empty array does nothing, and any other type value is
        // ignored. A non-numeric value throws NumberFormatException out of this method. For
        // example, changeDeploy(1, "12") makes getAblePraiseNum return 12, and changeDeploy(2,
        // "1") makes getAblePraised return 1.
        if (change != null && change.length > 0) {
            switch (type) {
                case 1:
                    praise_num = Integer.parseInt(change[0]);
                    break;
                case 2:
                    praised = Integer.parseInt(change[0]);
                    break;
            }
        }
    }
}
