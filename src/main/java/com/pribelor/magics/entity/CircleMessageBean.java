/*
 * Models a circle post for display and storage, built either by copying another post or from a
 * MyCircleMessageItemBean. Each constructor turns image and audio names into service URLs through
 * ServiceCodes, assigns a new random uuid, and copies text, sender, praise and location fields.
 * The table name comes from the logged-in user's id.
 */
package com.pribelor.magics.entity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.dratatec.basic.db.Column;

import java.util.UUID;

public class CircleMessageBean extends BasicMessageBean {
    @Column(type="integer")
    private int messageType=1;
    
    /**
     * Copy constructor: url and sound name are passed through ServiceCodes again rather than
     * copied as they are. A fresh random uuid replaces the source's, so the copy gets its own
     * uuid.
     */
    public CircleMessageBean(CircleMessageBean bean){
        this.url = ServiceCodes.getServiceImageUrl(bean.getUrl());
        this.source_sound_name = ServiceCodes.getServiceAudioFileUrl(bean.getSource_sound_name());
        this.text = bean.getText();
        this.textTop = bean.getTextTop();
        this.createTime = bean.getCreateTime();
        this.width = bean.getWidth();
        this.height = bean.getHeight();
        this.id = bean.getId();
        this.fromId = bean.getFromId();
        this.fromName = bean.getFromName();
        this.fromAvatar = bean.getFromAvatar();
        this.toId = bean.getToId();
        this.arText = bean.getArText();
        this.praise_num = bean.getPraise_num();
        this.praised = bean.getPraised();
        this.uuid = UUID.randomUUID().toString();
        this.lbsLongitude = bean.getLbsLongitude();
        this.lbsLatitude = bean.getLbsLatitude();
        this.lbsCity=bean.getLbsCity();
        this.lbsDistrict=bean.getLbsDistrict();
    }
    
    
    /**
     * Sender name and avatar come from the caller, not from the item. The numeric id, ctime and
     * sender id are turned into strings, so id 305 becomes "305".
     */
    public CircleMessageBean(MyCircleMessageItemBean bean,String fromName,String fromAvatar) {
        this.url = ServiceCodes.getServiceImageUrl(bean.getSource_pic_name());
        this.source_sound_name = ServiceCodes.getServiceAudioFileUrl(bean.getSource_audio_name());
        this.text = bean.getMsg_text();
        this.id = bean.getId()+"";
        this.textTop = bean.getText_position();
        this.createTime = bean.getCtime()+"";
        this.fromId = bean.getSender_id()+"";
        this.fromName = fromName;
        this.fromAvatar = fromAvatar;
        // Every post built from an item gets a fixed size of 720 by 1280.
        this.width = 720;
        this.height = 1280;
        this.praise_num = bean.getPraise_num();
        this.praised = bean.getPraised();
        this.uuid = UUID.randomUUID().toString();
        // The item's gif meta data is stored in arText.
        this.arText = bean.getGif_meta_data();
        
        this.lbsLongitude = bean.getLbs_longitude();
        this.lbsLatitude = bean.getLbs_latitude();
        this.lbsCity=bean.getLbs_city();
        this.lbsDistrict=bean.getLbs_district();
    }
    /**
     * Maps the item the same way as the constructor above, but sender name, avatar and huid come
     * from the item and gender comes from the caller.
     */
    public CircleMessageBean(MyCircleMessageItemBean bean,String gender) {
        this.url = ServiceCodes.getServiceImageUrl(bean.getSource_pic_name());
        this.source_sound_name = ServiceCodes.getServiceAudioFileUrl(bean.getSource_audio_name());
        this.text = bean.getMsg_text();
        this.id = bean.getId()+"";
        this.textTop = bean.getText_position();
        this.createTime = bean.getCtime()+"";
        this.fromId = bean.getSender_id()+"";
        this.fromName = bean.getSender_name();
        this.fromAvatar = bean.getSender_avatar();
        this.huid = bean.getSender_huid();
        this.gender=gender;
        this.width = 720;
        this.height = 1280;
        this.praise_num = bean.getPraise_num();
        this.praised = bean.getPraised();
        this.uuid = UUID.randomUUID().toString();
        this.arText = bean.getGif_meta_data();
        this.lbsLongitude = bean.getLbs_longitude();
        this.lbsLatitude = bean.getLbs_latitude();
        this.lbsCity=bean.getLbs_city();
        this.lbsDistrict=bean.getLbs_district();
    }

    public CircleMessageBean() {
    }
    /**
     * With user id 42 this returns CIRCLE_MESSAGE_TABLE_42; with no logged-in user the suffix is
     * default.
     */
    public static String getTableNameToUser(Context context) {
        String userId = "default";
        if(PribeLorApplication.getUser(context)!=null){
            userId = PribeLorApplication.getUser(context).getUserId();
        }
        return "CIRCLE_MESSAGE_TABLE_"+userId;
    }
    public static String getTableNameToUser() {
        return getTableNameToUser(PribeLorApplication.getInstance());
    }

    public int getMessageType() {
        return messageType;
    }
    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }
}
