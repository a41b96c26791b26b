/*
 * Screen where the user either comments on a post or replies to a comment, depending on what
 * arrives in the intent: a Post under "list" or, when that is absent, a Comment under "list2". The
 * send button is enabled only while the trimmed text is non-empty. Pressing it checks login, shows
 * a loading dialog and starts the base class's async task, with what 2 for a comment or 1 for a
 * reply. The request reports 5 on success or 404 on failure through securityHandler, and
 * handleMessage then closes the dialog and either finishes or shows an error message.
 */
package com.pribelor.magics.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.dialog.DialogLogin;
import com.pribelor.magics.dialog.DialogUpload;
import com.pribelor.magics.entity.Comment;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.CommentModel;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.EmojiParser;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReplyComment extends BasicActivity {
	private TextView mTitle, mSend, mNumber;
	private EditText mEdit;
	private DialogUpload mDup;//等待对话框
	private JSONObject mUserInfo;
	/**
	 * mComment is read from the intent only when post is null.
	 */
	private Post post;//文章
	private Comment mComment;//评论
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_layout);
        //获取传递的文章
		post = (Post) getIntent().getSerializableExtra("list");
		if (null == post) {
			mComment = (Comment) getIntent().getSerializableExtra("list2");
		}
		// The request callback is registered with the base class before any send can start it.
		this.setAsynchronous(asynchronous);
		setView();
	}

    //核心的业务逻辑，回复的网络请求
	private Asynchronous asynchronous = new Asynchronous() {
		@Override
		public Object async(int what, Object text) {
            /**回复评论网络请求**/
			if (what == 1) {
				try {
					ArrayList<BasicNameValuePair> postNvps = new ArrayList<BasicNameValuePair>();
					// status_id is taken from the comment's getOid and comment_id from its getId.
					postNvps.add(new BasicNameValuePair("accessToken",
							mUserInfo.getString("accessToken")));
					postNvps.add(new BasicNameValuePair("status_id", String
							.valueOf(mComment.getOid())));
					postNvps.add(new BasicNameValuePair("comment_id", mComment
							.getId()));
					// The text passes through EmojiParser.emojiText before it is sent.
					postNvps.add(new BasicNameValuePair("text", EmojiParser
							.emojiText(String.valueOf(text))));
					String content = CommentModel.replyComment(postNvps);
					if (null != content && content.indexOf("\"code\":200") != -1) {
						securityHandler.sendEmptyMessage(5);
					} else {
						securityHandler.sendEmptyMessage(404);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					securityHandler.sendEmptyMessage(404);
				}

            /**发布评论网络请求**/
			} else if (what == 2) {
				try {
					ArrayList<BasicNameValuePair> postNvps = new ArrayList<BasicNameValuePair>();
					postNvps.add(new BasicNameValuePair("accessToken",
							mUserInfo.getString("accessToken")));
					// A top-level comment sends only the post id and the text.
					postNvps.add(new BasicNameValuePair("id", String.valueOf(post
							.getId())));
					postNvps.add(new BasicNameValuePair("text", EmojiParser
							.emojiText(String.valueOf(text))));
					String content = CommentModel.createComment(postNvps);
					if (null != content && content.indexOf("\"code\":200") != -1) {
						securityHandler.sendEmptyMessage(5);
					} else {
						securityHandler.sendEmptyMessage(404);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					securityHandler.sendEmptyMessage(404);
				}

			}
			return null;
		}
	};

    /**
     * 初始化View
     * */
	private void setView() {
		// Read once here; after a login through DialogLogin it is read again so that the new token
		// is used.
		mUserInfo = PribeLorApplication.getInstance().getUserInfo();
		mTitle = (TextView) findViewById(R.id.text_title);
		mSend = (TextView) findViewById(R.id.text_replay);
		findViewById(R.id.back).setOnClickListener(this);
		mEdit = (EditText) findViewById(R.id.editText1);
		if (null != post) {
			mEdit.setHint("评论   " + post.getUserName() + ":");
		}
		if (mComment != null) {
			mEdit.setHint("回复   " + mComment.getcUserName() + ":");
		}
		mNumber=(TextView)findViewById(R.id.text_number);
		mEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The send button is wired or unwired on every edit. For empty or whitespace-only
				// text its listener is removed and it is greyed, so nothing can be sent. Otherwise
				// it is attached and the counter shows the raw length, such as "12/150". The
				// counter is updated only in the enabled branch, so it keeps its last value when
				// the text is cleared.
				String trimmed = mEdit.getText().toString().trim();
				if (trimmed.equals("") || trimmed.endsWith(" ") || trimmed.startsWith(" ")) {
					mSend.setOnClickListener(null);
					mSend.setTextColor(Color.parseColor("#999999"));
				} else {
					mSend.setOnClickListener(ReplyComment.this);
					mSend.setTextColor(Color.parseColor("#ffffff"));
					mNumber.setText(mEdit.getText().toString().length()+"/150");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mTitle.setText("评论");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			AppUtils.hideKeyboard(this);
			finishAnim();
			break;
		case R.id.text_replay:
			// When logged in, the dialog is shown and the send starts at once. Otherwise a login
			// dialog opens; its callback sends for result types 1 or 5 and shows a cancel toast
			// for 3 or 4.
			if (UserModel
					.isLogin(this)) {
				mDup = new DialogUpload(ReplyComment.this,
						R.string.loading_str);
				mDup.setCanceledOnTouchOutside(false);
				mDup.show();
				// onCreate sets mComment only when post is null, so at most one of the two
				// requests starts.
				if (null != post) {
					commitComment(mEdit.getText().toString());
				}
				if (mComment != null) {
					commitReply(mEdit.getText().toString());
				}
			} else {
				new DialogLogin(ReplyComment.this, new DialogLogin.LoginCallBack() {
					
					@Override
					public void loginCallBack(int type) {
						if(type==5||type==1)
						{
                            mUserInfo = PribeLorApplication.getInstance()
                                    .getUserInfo();
                            if (null != post) {
                                commitComment(mEdit.getText().toString());
                            }
                            if (mComment != null) {
                                commitReply(mEdit.getText().toString());
                            }
						}
						else if(type==3||
								type==4)
						{
							Toast.makeText(ReplyComment.this, getResources()
                                    .getString(R.string.oauth_cancel),
                                    Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交评论
     *
	 * */
	public void commitComment(String content) {
		// what 2 selects the create-comment branch of asynchronous.
		this.startAsyncTask(2, content);
	}

	/**
	 * 提交回复信息
     *
	 * */
	public void commitReply(String content) {
		// what 1 selects the reply branch of asynchronous.
		this.startAsyncTask(1, content);
	}

    /**
     * handler接受异步返回的信息
     * */
	@Override
	protected void handleMessage(int what, Object msg) {
		// Results are acted on only while the base class's THIS_ACTIVITY_STATE is true.
		if (this.THIS_ACTIVITY_STATE) {
			if (what == 5) {
                mDup.dismiss();
				// Only success sets the shared refresh flag; a failure leaves it untouched and
				// keeps the screen open with the typed text so the user can retry.
				ApplicationStatic.productionRefresh = true;
				finishAnim();
			} else if (what == 404) {
                mDup.dismiss();
				showShort("提交失败，请稍后重试！");
			}
		}
	}

	protected void onPause() {
		super.onPause();
		// 友盟
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int key, KeyEvent event) {
		// The first back press finishes through finishAnim instead of the default handling;
		// repeated key events go to the superclass.
		if (key == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishAnim();
			return true;
		}
		return super.onKeyDown(key, event);
	}
}
