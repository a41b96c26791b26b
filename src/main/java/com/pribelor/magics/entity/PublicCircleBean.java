/*
 * Stores one circle message as a database row and exposes it through PraiseInfo for display,
 * praise updates and sharing. Rows live in a table named after the logged-in user, so each account
 * reads its own cache, and with no user the rows go to a shared default table. The getAble*
 * methods map PraiseInfo's names onto the columns, turning int ids and the time into strings. The
 * share methods build links from channel_id and id. changeDeploy is the only PraiseInfo method
 * that writes to the bean, and subclasses reuse every column under other table names.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.share.PraiseInfo;
import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.Column;

/**
 * 动评-消息实体
 */
public class PublicCircleBean extends DbEntity implements PraiseInfo {

    /**
     * While set, the pictures are shared as text and image of an event (type 2), otherwise as the
     * image alone (type 1). Static, so it applies to every instance at once.
     */
    public static boolean IS_EVENT = false;

    /**
     * Looks the user up through the application instance, for callers with no Context at hand.
     */
    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }

    /**
     * Example: a user with id 42 gets PUBLIC_CIRCLE_TABLE_42, and with no user the name is
     * PUBLIC_CIRCLE_TABLE_default. getUser is called twice, once for the null check and once for
     * the id.
     */
    public static String getTableNameToUser(Context context) {
        return "PUBLIC_CIRCLE_TABLE_" + (PribeLorApplication.getUser(context) != null ?
                PribeLorApplication.getUser(context).getUserId() : "default");
    }

    @Column(type = "integer")
    private int channel_id;
    @Column(type = "integer")
    private int id;
    @Column(type = "integer")
    private int img_server;
    @Column
    private String msg_text;
    @Column(type = "integer")
    private int hpic_id;
    @Column(type = "integer")
    private int msg_type;
    @Column(type = "integer")
    private int praise_num;
    @Column(type = "integer")
    private int praised;
    @Column
    private String receiver_id;
    @Column
    private String sender_avatar;
    @Column(type = "integer")
    private int sender_gender;
    /**
     * sender_huid and sender_id are ints here; getAbleHuid and getAbleFromUserId hand them out as
     * strings.
     */
    @Column(type = "integer")
    private int sender_huid;
    @Column(type = "integer")
    private int sender_id;
    @Column
    private String sender_name;
    @Column(type = "float")
    private long ctime;
    @Column
    private String gif_meta_data;
    @Column
    private String source_pic_name;
    @Column
    private String source_sound_name;
    @Column
    private String lbs_city;
    @Column
    private String lbs_district;
    /**
     * Latitude and longitude are kept as text and never parsed by this class.
     */
    @Column
    private String lbs_latitude;
    @Column
    private String lbs_longitude;
    @Column
    private String text_position;

    /**
     * Every int column starts at 0 and every String column at null until it is set.
     */
    public PublicCircleBean() {
    }

    public int getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(int channel_id) {
        this.channel_id = channel_id;
    }

    public long getCtime() {
        return ctime;
    }

    public void setCtime(long ctime) {
        this.ctime = ctime;
    }

    public String getGif_meta_data() {
        return gif_meta_data;
    }

    public void setGif_meta_data(String gif_meta_data) {
        this.gif_meta_data = gif_meta_data;
    }

    public int getHpic_id() {
        return hpic_id;
    }

    public void setHpic_id(int hpic_id) {
        this.hpic_id = hpic_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getImg_server() {
        return img_server;
    }

    public void setImg_server(int img_server) {
        this.img_server = img_server;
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

    public String getMsg_text() {
        return msg_text;
    }

    public void setMsg_text(String msg_text) {
        this.msg_text = msg_text;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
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

    public String getReceiver_id() {
        return receiver_id;
    }

    public void setReceiver_id(String receiver_id) {
        this.receiver_id = receiver_id;
    }

    public String getSender_avatar() {
        return sender_avatar;
    }

    public void setSender_avatar(String sender_avatar) {
        this.sender_avatar = sender_avatar;
    }

    public int getSender_gender() {
        return sender_gender;
    }

    public void setSender_gender(int sender_gender) {
        this.sender_gender = sender_gender;
    }

    public int getSender_huid() {
        return sender_huid;
    }

    public void setSender_huid(int sender_huid) {
        this.sender_huid = sender_huid;
    }

    public int getSender_id() {
        return sender_id;
    }

    public void setSender_id(int sender_id) {
        this.sender_id = sender_id;
    }

    public String getSender_name() {
        return sender_name;
    }

    public void setSender_name(String sender_name) {
        this.sender_name = sender_name;
    }

    public String getSource_pic_name() {
        return source_pic_name;
    }

    public void setSource_pic_name(String source_pic_name) {
        this.source_pic_name = source_pic_name;
    }

    public String getSource_sound_name() {
        return source_sound_name;
    }

    public void setSource_sound_name(String source_sound_name) {
        this.source_sound_name = source_sound_name;
    }

    public String getText_position() {
        return text_position;
    }

    public void setText_position(String text_position) {
        this.text_position = text_position;
    }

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

    @Override
    public String getAbleTextTop() {
        return text_position;
    }

    /**
     * An int id becomes its decimal string, so sender_id 1007 gives "1007"; an unset id gives "0",
     * not null.
     */
    @Override
    public String getAbleFromUserId() {
        return String.valueOf(sender_id);
    }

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

    @Override
    public String getAbleSendTime() {
        // The raw ctime number as text, with no date formatting.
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
        // The row id doubles as the image id.
        return String.valueOf(id);
    }

    @Override
    public String getAbleImageUrl() {
        return source_pic_name;
    }

    /**
     * The bean carries no video.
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
    public String getShareImageUrl() {
        // Same value as getAbleImageUrl, offered for sharing.
        return source_pic_name;
    }

    @Override
    public int getShareType() {
        // Reads IS_EVENT when called, not when the bean was built.
        return IS_EVENT ? 2 : 1;
    }

    @Override
    public String getShareContent() {
        return msg_text;
    }

    @Override
    public String getShareUrl() {
        // Constant builds both share links from channel_id and id; getWXShareUrl below passes the
        // same pair to the WX builder.
        return Constant.getActivitiesShareQQUrl(String.valueOf(channel_id), String.valueOf(id));
    }

    @Override
    public String getWXShareUrl() {
        return Constant.getActivitiesShareWXUrl(String.valueOf(channel_id), String.valueOf(id));
    }

    // type 1 sets the praise count, type 2 the praised flag
    @Override
    public void changeDeploy(int type, String... change) {
        // Does nothing when change is null or empty, or when type is neither 1 nor 2. Only
        // change[0] is read, and any further values are ignored.
        if (change != null && change.length > 0) {
            switch (type) {
                case 1:
                    // "12" sets the field to 12; non-numeric text such as "12a" makes
                    // Integer.parseInt throw NumberFormatException, and the field keeps its old
                    // value.
                    praise_num = Integer.parseInt(change[0]);
                    break;
                case 2:
                    praised = Integer.parseInt(change[0]);
                    break;
            }
        }
    }
}
