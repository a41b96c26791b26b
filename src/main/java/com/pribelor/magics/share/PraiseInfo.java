package com.pribelor.magics.share;

import com.pribelor.magics.model.ShareContent;

/**
 * A picture message that can be previewed, praised and shared.
 */
public interface PraiseInfo extends ShareContent {
	String getAbleFromAvatar();

	String getAbleFromName();

	int getAbleGender();

	String getAbleGifMeta();

	String getAbleTextTop();

	String getAbleFromUserId();

	String getAbleHuid();

	String getAbleDistrict();

	String getAbleCity();

	String getAbleText();

	String getAbleSendTime();

	int getAblePraiseNum();

	int getAblePraised();

	String getAbleImageId();

	String getAbleImageUrl();

	String getAbleVideoUrl();

	String getAbleSourceSoundUrl();

	/**
	 * Type 1 sets the praise count, type 2 the praised flag, from the first value.
	 */
	void changeDeploy(int type, String... change);
}
