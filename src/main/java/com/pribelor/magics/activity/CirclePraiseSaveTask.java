/*
 * After a praise request succeeds, stores the praised circle message locally and sends a praise
 * notice to its sender. Nothing happens for a null message or for one the cached user sent; the
 * other callbacks are empty.
 */
package com.pribelor.magics.activity;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.image.BitmapUtils;

import java.io.File;

class CirclePraiseSaveTask extends HttpCallback {

	final CircleMessagePreviewActivity activity;
	
	/**
	 * The praised message; when it is null, onSuccess does nothing.
	 */
	CircleMessageBean message;
	
	public CirclePraiseSaveTask(CircleMessagePreviewActivity paramCircleMessagePreviewActivity, CircleMessageBean praiseMessage, String... tags) {
		super(tags);
		this.activity = paramCircleMessagePreviewActivity;
		
		this.message = praiseMessage;
	}
	
	@Override
	public Object parseResponse(String result) {
		return result;
	}

	@Override
	public void resetState() {}

	@Override
	public void onFailure(Context context, int responseCode, String msg) {}

	@Override
	public void onSuccess(Object response) {
		if(message != null && !message.getFromId().equals(
				PribeLorApplication.getCachedUser().getId())){
			Context context=PribeLorApplication.getInstance();
			// The message row is saved to the current user's circle message table before the
			// notice is sent.
			DbHelper.save(context, CircleMessageBean.getTableNameToUser(), message);
			
			PraiseMessageBean bean = new PraiseMessageBean();
			
			UserInfoBean user = PribeLorApplication.getCachedUser();
			
			// The notice carries the current user's sender fields together with the message's ids,
			// text, URL and praise counts.
			bean.setFromId(user.getId());
			bean.setFromName(user.getUserName());
			bean.setFromAvatar(user.getUserIcon());
			bean.setGender(user.getGender());
			bean.setHuid(user.getHuId());
			
			String path = Constant.IMAGE_CACHE_PATH + "/" + FileNameUtil.getFileName(message.getUrl());
			File file = new File(path);
			// Width and height are filled in only if the image already sits in the local cache;
			// otherwise the bean keeps its defaults.
			if(file.exists()){
				int[] size = BitmapUtils.getImageSize(path);
				bean.setWidth(size[0]);
				bean.setHeight(size[1]);
			}
			
			bean.setToId(message.getFromId()+"");
			bean.setText(message.getText());
			bean.setTextTop(message.getTextTop());
			bean.setUrl(message.getUrl());
			bean.setId(message.getId()+"");
			bean.setPraised(message.getPraised());
			bean.setPraise_num(message.getPraise_num());
			// createTime is the local send time in milliseconds, not the message's own time.
			bean.setCreateTime(""+System.currentTimeMillis());
			
			MessageSender.sendPraiseMessages(PribeLorApplication.getInstance(),
					bean);
		}
	}

	@Override
	public void onFinish() {}

	@Override
	public void onNoArFound(Context context) { }
}
