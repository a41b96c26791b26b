/*
 * After a praise request succeeds, builds a PraiseMessageBean from the current user and the
 * praised LiveMessageBean and sends it to the message's sender through MessageSender. The response
 * body is passed through unread. Start, error, finish and failure do nothing, so a failed request
 * sends no notice.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.image.BitmapUtils;

import java.io.File;

class PraiseMessageTask extends HttpCallback {
	final LiveMessagePreviewActivity activity;
	/**
	 * The praised message, supplied at construction and read only in onSuccess.
	 */
	LiveMessageBean message;

	public PraiseMessageTask(LiveMessagePreviewActivity livemessagepreviewactivity,
			LiveMessageBean liveMessageBean, String... as) {
		super(as);
		activity = livemessagepreviewactivity;
		this.message = liveMessageBean;
	}

	@Override
	public Object parseResult(String result) {
		return result;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onError(Context context, int i, String s) {
	}

	@Override
	public void onSuccess(Object obj) {
		// No notice is sent without a message or when users praise their own message. The sender
		// id is compared as a string with the cached user's id.
		if (message == null || ("" + message.getSender_id()).equals(PribeLorApplication.getCachedUser().getId())) {
			return;
		}
		PraiseMessageBean praiseMessageBean = new PraiseMessageBean();
		UserInfoBean userInfo = PribeLorApplication.getCachedUser();
		praiseMessageBean.setFromId(userInfo.getId());
		praiseMessageBean.setFromName(userInfo.getUserName());
		praiseMessageBean.setFromAvatar(userInfo.getUserIcon());
		praiseMessageBean.setGender(userInfo.getGender());
		praiseMessageBean.setHuid(userInfo.getHuId());
		// The image size is read from the locally cached source picture, whose name FileNameUtil
		// derives from the picture name. If that file is absent, width and height stay unset.
		String source_name = Constant.IMAGE_CACHE_PATH + "/" + FileNameUtil.toFileName(message.getSource_pic_name());
		File file = new File(source_name);
		if (file.exists()) {
			int[] imageSize = BitmapUtils.getImageSize(source_name);
			praiseMessageBean.setWidth(imageSize[0]);
			praiseMessageBean.setHeight(imageSize[1]);
		}
		// The recipient is the original sender, and the notice copies the message's text, text
		// position, picture, id and praise state.
		praiseMessageBean.setToId("" + message.getSender_id());
		praiseMessageBean.setText(message.getMsg_text());
		praiseMessageBean.setTextTop(message.getText_position());
		praiseMessageBean.setUrl(message.getSource_pic_name());
		praiseMessageBean.setId("" + message.getId());
		praiseMessageBean.setPraised(message.getPraised());
		praiseMessageBean.setPraise_num(message.getPraise_num());
		// The creation time is the local clock in milliseconds, as a string.
		praiseMessageBean.setCreateTime(System.currentTimeMillis() + "");
		MessageSender.sendPraiseMessages(PribeLorApplication.getInstance(), praiseMessageBean);
	}

	@Override
	public void onFinish() {
	}

	@Override
	public void onFailure(Context context) {
	}

}
