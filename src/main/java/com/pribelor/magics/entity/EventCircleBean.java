/*
 * Holds one posted message of a channel event and exposes it through the PraiseInfo interface for
 * display, praise and sharing. Most PraiseInfo getters return a field directly or convert an int
 * or long field to its decimal string. Share text and links come from share_keyword, channel_name,
 * channel_id and id, with the link formats built by Constant. changeDeploy writes a new praise
 * count or praised flag back into the object.
 */
package com.pribelor.magics.entity;

import android.text.TextUtils;

import com.pribelor.magics.share.PraiseInfo;
import com.pribelor.magics.app.Constant;

public class EventCircleBean implements PraiseInfo {

    /**
     * Static and mutable, so one value applies to every instance at once; getShareType reads it on
     * each call, and setting it changes the share type of all beans.
     */
    public static boolean IS_EVENT = false;
    private String gif_meta_data;
    private int channel_id;
    private String text_position;
    private int sender_id;
    private String receiver_id;
    private int msg_type;
    private String msg_text;
    private int id;
    private int hpic_id;
    private long ctime;
    private int praise_num;
    private int praised;
    private int sender_gender;
    private String sender_name;
    private int sender_huid;
    /**
     * Public, with no accessors; both getAbleImageUrl and getShareImageUrl return this field
     * unchanged.
     */
    public String source_pic_name;
    public String channel_name;
    private String lbs_city;
    private String lbs_district;
    private String sender_avatar;
    private int img_server;
    private String lbs_latitude;
    private String lbs_longitude;
    public float height;
    public float width;
    public String url_video;
    public String source_sound_name;
    /**
     * When non-empty, this overrides channel_name as the share text in getShareContent.
     */
    public String share_keyword;

    public String getGif_meta_data() {
        return gif_meta_data;
    }

    public void setGif_meta_data(String gif_meta_data) {
        this.gif_meta_data = gif_meta_data;
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public String getText_position() {
        return text_position;
    }

    public void setText_position(String text_position) {
        this.text_position = text_position;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public String getMsg_text() {
        return msg_text;
    }

    public void setMsg_text(String msg_text) {
        this.msg_text = msg_text;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHpic_id() {
        return hpic_id;
    }

    public void setHpic_id(int hpic_id) {
        this.hpic_id = hpic_id;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public int getPraise_num() {
        return praise_num;
    }

    public void setPraise_num(int praise_num) {
        this.praise_num = praise_num;
    }

    public int getPraised() {
        return praised;
    }

    public void setPraised(int praised) {
        this.praised = praised;
    }

    public int getSender_gender() {
        return sender_gender;
    }

    public void setSender_gender(int sender_gender) {
        this.sender_gender = sender_gender;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public int getSender_huid() {
        return sender_huid;
    }

    public void setSender_huid(int sender_huid) {
        this.sender_huid = sender_huid;
    }

    public String getLbs_city() {
        return lbs_city;
    }

    public void setLbs_city(String lbs_city) {
        this.lbs_city = lbs_city;
    }

    public String getLbs_district() {
        return lbs_district;
    }

    public void setLbs_district(String lbs_district) {
        this.lbs_district = lbs_district;
    }

    public String getSender_avatar() {
        return sender_avatar;
    }

    public void setSender_avatar(String sender_avatar) {
        this.sender_avatar = sender_avatar;
    }

    public int getImg_server() {
        return img_server;
    }

    public void setImg_server(int img_server) {
        this.img_server = img_server;
    }

    public String getLbs_latitude() {
        return lbs_latitude;
    }

    public void setLbs_latitude(String lbs_latitude) {
        this.lbs_latitude = lbs_latitude;
    }

    public String getLbs_longitude() {
        return lbs_longitude;
    }

    public void setLbs_longitude(String lbs_longitude) {
        this.lbs_longitude = lbs_longitude;
    }

    /**
     * The getAble methods below map PraiseInfo names onto this bean's sender, location and message
     * fields, returning exactly what the setters above last stored or its string form.
     */
    @Override
    public String getAbleFromAvatar() {
        return sender_avatar;
    }

    @Override
    public String getAbleFromName() {
        return sender_name;
    }

    @Override
    public int getAbleGender() {
        return sender_gender;
    }

    @Override
    public String getAbleGifMeta() {
        return gif_meta_data;
    }

    /**
     * The text position string serves as the PraiseInfo text-top value.
     */
    @Override
    public String getAbleTextTop() {
        return text_position;
    }

    /**
     * Converts the int field, so an unset sender_id yields "0", never null.
     */
    @Override
    public String getAbleFromUserId() {
        return String.valueOf(sender_id);
    }

    /**
     * Same conversion as getAbleFromUserId: a sender_huid of 0 gives "0".
     */
    @Override
    public String getAbleHuid() {
        return String.valueOf(sender_huid);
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

    /**
     * ctime as a decimal string, e.g. 1500 gives "1500"; no date formatting is applied here.
     */
    @Override
    public String getAbleSendTime() {
        return String.valueOf(ctime);
    }

    @Override
    public int getAblePraiseNum() {
        return praise_num;
    }

    /**
     * praised is an int, changed by setPraised or by changeDeploy type 2.
     */
    @Override
    public int getAblePraised() {
        return praised;
    }

    /**
     * Returns this bean's own id as the image id; e.g. id 42 gives "42".
     */
    @Override
    public String getAbleImageId() {
        return String.valueOf(id);
    }

    @Override
    public String getAbleImageUrl() {
        return source_pic_name;
    }

    @Override
    public String getShareImageUrl() {
        return source_pic_name;
    }

    @Override
    public String getAbleVideoUrl() {
        return url_video;
    }

    @Override
    public String getAbleSourceSoundUrl() {
        return source_sound_name;
    }

    /**
     * Returns 2 while the static IS_EVENT is true and 1 otherwise, whatever this instance's fields
     * hold.
     */
    @Override
    public int getShareType() {
        return IS_EVENT ? 2 : 1;
    }

    /**
     * Falls back to channel_name when share_keyword is null or empty; channel_name itself may be
     * null, which is then returned.
     */
    @Override
    public String getShareContent() {
        if (!TextUtils.isEmpty(share_keyword)) {
            return share_keyword;
        }
        return channel_name;
    }

    /**
     * Passes channel_id and id as strings to Constant's builder; getWXShareUrl uses the same two
     * values with a different builder.
     */
    @Override
    public String getShareUrl() {
        return Constant.getActivitiesShareQQUrl(String.valueOf(channel_id), String.valueOf(id));
    }

    @Override
    public String getWXShareUrl() {
        return Constant.getActivitiesShareWXUrl(String.valueOf(channel_id), String.valueOf(id));
    }

    // type 1 updates the praise count, type 2 the praised flag
    @Override
    public void changeDeploy(int type, String... change) {
        // Only change[0] is used; a null or empty array, or a type other than 1 or 2, leaves the
        // bean unchanged. Both cases parse the value with Integer.parseInt, so "5" sets the field
        // to 5 while "abc" or null throws NumberFormatException.
        if (change != null && change.length > 0) {
            String changeValue = change[0];
            switch (type) {
                case 1:
                    praise_num = Integer.parseInt(changeValue);
                    break;
                case 2:
                    praised = Integer.parseInt(changeValue);
                    break;
            }
        }
    }

}
