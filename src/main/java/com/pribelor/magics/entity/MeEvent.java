/*
 * Holds one event post, with most values kept as strings, and adapts it to PraiseInfo on top of
 * the BaseShare base class. Numeric values stay as text until a getter parses them, and the
 * getters differ on bad input: getAbleGender throws, while getAblePraiseNum falls back to 0.
 * changeDeploy writes praise updates back, keeping praise_num as the raw string.
 */
package com.pribelor.magics.entity;

import com.pribelor.magics.share.BaseShare;
import com.pribelor.magics.share.PraiseInfo;

public class MeEvent extends BaseShare implements PraiseInfo {

    public String id;
    public String channel_id;
    public String channel_type;
    public String msg_text;
    public String msg_type;
    public String sender_id;
    public String receiver_id;
    public String hpic_id;
    public String hsound_id;
    public long ctime;
    public String praise_num;
    public int praised;
    public String source_pic_name;
    public String sender_name;
    public String sender_gender;
    public String sender_avatar;
    public String sender_huid;
    public String channel_name;
    public String lbs_city;
    public String lbs_district;
    public String img_server;
    public double lbs_latitude;
    public double lbs_longitude;
    public String url_img;
    public String url_video;
    public String source_sound_name;
    public String text_position;
    public String gif_meta_data;
    public String url_sound;
    public int width;
    public int height;
    public int recommended;
    public String client_platform;
    public String face_meta_data;

    @Override
    public String getAbleFromAvatar() {
        return sender_avatar;
    }

    @Override
    public String getAbleFromName() {
        return sender_name;
    }

    /**
     * Integer.parseInt throws NumberFormatException when sender_gender is null or not numeric;
     * e.g. "1" gives 1 but "" throws.
     */
    @Override
    public int getAbleGender() {
        return Integer.parseInt(sender_gender);
    }

    @Override
    public String getAbleGifMeta() {
        return gif_meta_data;
    }

    /**
     * Always returns null, whatever text_position holds.
     */
    @Override
    public String getAbleTextTop() {
        return null;
    }

    @Override
    public String getAbleFromUserId() {
        return sender_id;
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

    /**
     * Always returns null, whatever msg_text holds.
     */
    @Override
    public String getAbleText() {
        return null;
    }

    /**
     * ctime as a decimal string, e.g. 1500 gives "1500".
     */
    @Override
    public String getAbleSendTime() {
        return String.valueOf(ctime);
    }

    /**
     * Parses the stored string and returns 0 for null or non-numeric text; "7" gives 7, "abc"
     * gives 0.
     */
    @Override
    public int getAblePraiseNum() {
        try {
            return Integer.parseInt(praise_num);
        } catch (Exception e) {
        }
        return 0;
    }

    @Override
    public int getAblePraised() {
        return praised;
    }

    @Override
    public String getAbleImageId() {
        return id;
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

    // type 1 updates the praise count, type 2 the praised flag
    @Override
    public void changeDeploy(int type, String... change) {
        // Only change[0] counts. Type 1 stores the raw string in praise_num without parsing, so a
        // bad value surfaces later as 0 from getAblePraiseNum; type 2 parses at once and throws
        // NumberFormatException on non-numeric text. Other types and null or empty arrays do
        // nothing.
        if (change != null && change.length > 0) {
            String changeValue = change[0];
            switch (type) {
                case 1:
                    praise_num = changeValue;
                    break;
                case 2:
                    praised = Integer.parseInt(changeValue);
                    break;
            }
        }
    }
}
