/*
 * Shows one post in detail: onCreate takes the post from the intent, init fills a header view
 * placed above a comment list, and onClick sends each tap to sharing, liking, commenting, saving,
 * deleting or playing. Network and file work runs in the asynchronous callback, chosen by an
 * integer code passed to startAsyncTask. handleMessage handles that work's results and the
 * securityHandler messages, matched by the same codes. mPost, mUserInfo, comment and isBusy are
 * shared across these steps. isBusy stops taps from overlapping with the share-bar animations or
 * with a reply that is being sent.
 */
package com.pribelor.magics.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.CommentListAdapter;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.dialog.DialogLogin;
import com.pribelor.magics.entity.Comment;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.model.CommentModel;
import com.pribelor.magics.model.PostDataModel;
import com.pribelor.magics.model.PostModel;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.EmojiParser;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.ShareHelper;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.ImageViewTag;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.anim.BasicAnimUtil;
import com.dratatec.basic.dialog.Dialog;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.utils.LazyImageDownloader2;
import com.dratatec.basic.util.ViewMeasureUtil;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;
import com.renn.sharecomponent.RennShareComponent;
import com.renn.sharecomponent.ShareMessageError;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 描述 图片详情页
 */
public class PostOverActivity extends BasicActivity {

	/**
	 * Logged-in user's JSON from the application. The id, userName, userIcon and accessToken keys
	 * are read from it. It is reloaded after a login made from the like button.
	 */
	private JSONObject mUserInfo;
	private Post mPost;
	private LazyImageDownloader2 downloader2;
	private PostDataModel postDataModel;
	private TextView likeNum;
	private View tvTitleBar;
	private EditText replyText;
	private RelativeLayout toolsBar;
	private ListView mLvEnlargeComment;
	private View mHead;
	/**
	 * Value of the "data" extra. "true" asks message 22 to open the reply box once, and it is then
	 * cleared.
	 */
	private String openInput;
	private CommentListAdapter adapter;
	private TextView commentNum;
	/**
	 * Comment being replied to. Null means a new comment on the post itself. A commentNode tap
	 * sets it; commentBtn, clearBtn and a finished reply clear it.
	 */
	private Comment comment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_over);
		mUserInfo = ((PribeLorApplication) getApplication()).getUserInfo();
		// The post comes from "intent_cmd" or, if that is absent, from the "list" extra at
		// "position" (default 0).
		mPost = (Post) getIntent().getSerializableExtra("intent_cmd");
		if (mPost == null && getIntent().getSerializableExtra("list") != null) {
			mPost = ((List<Post>) getIntent().getSerializableExtra("list")).get(getIntent().getIntExtra("position", 0));
		}
		openInput = getIntentToString("data");
		// Without a post or user the activity finishes before init, so downloader2, postDataModel
		// and the views stay unset. onDestroy checks downloader2 for null for this reason.
		if (mPost == null || mUserInfo == null) {
			showShort("该作品已被删除！");
			finishAnim();
		} else {
			downloader2 = new LazyImageDownloader2(this, 3);
			postDataModel = new PostDataModel(this);
			init();
		}
	}

	public void init() {
		setOnClickListener(R.id.tvMagic);
		setOnClickListener(R.id.tvSave);
		setOnClickListener(R.id.tvRank);
		setOnClickListener(R.id.replyBtn);
		setOnClickListener(R.id.clearBtn);
		setOnClickListener(R.id.deleteBtn);
		setOnClickListener(R.id.cancelBtn);
		setOnClickListener(R.id.moreBtn);
		setOnClickListener(R.id.maskBar);
		setOnClickListener(R.id.commentBtn);
		
		
		setOnClickListener(R.id.shareWechat);
		setOnClickListener(R.id.shareWechatmoments);
		setOnClickListener(R.id.shareSinaweibo);
		setOnClickListener(R.id.shareQq);
		setOnClickListener(R.id.shareQzone);
		setOnClickListener(R.id.shareRenren);
		
		
		
		toolsBar = (RelativeLayout) getView(R.id.toolsBar);
		replyText = (EditText) getView(R.id.replyText);
		mLvEnlargeComment = (ListView) findViewById(R.id.lvEnlargeComment);
		mHead = (View) getLayoutInflater().inflate(
				R.layout.post_over_list_head, mLvEnlargeComment, false);
		View likeBtn = mHead.findViewById(R.id.likeBtn);
		likeBtn.setOnClickListener(this);
		tvTitleBar = (View) mHead.findViewById(R.id.tvTitleBar);
		// 点赞
		likeNum = (TextView) mHead.findViewById(R.id.likeNum);
		// A null pros count is shown as "0".
		likeNum.setText(mPost.getProsCount() == null ? "0" : mPost
				.getProsCount() + "");
		// An isPraise value of "1" shows the "liked" icon from the start.
		if (mPost.getIsPraise().equals("1")) {
			likeNum.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.post_like_ic_on, 0, 0, 0);
		}
		// 图片简介
		TextView tvTitle = (TextView) mHead.findViewById(R.id.tvTitle);
		// An empty status shows a placeholder text instead.
		tvTitle.setText(StringUtils.isEmpty(mPost.getStatus()) ? "没有写照片心情"
				: mPost.getStatus());
		TextView nameTv = (TextView) mHead.findViewById(R.id.nameTv);
		nameTv.setOnClickListener(this);
		nameTv.setText((mPost.getUserName() + "").trim());
		TextView timeTv = (TextView) mHead.findViewById(R.id.timeTv);
		timeTv.setText(FunctionManager.getTime(mPost.getcTime()) + "");

		ImageViewTag headImage = (ImageViewTag) mHead
				.findViewById(R.id.headImage);
		headImage.setOnClickListener(this);
		// The avatar is cached under the md5 of its URL. onDrawBitmap draws it as a round bitmap,
		// which needs setUseBitmap(true) so the bitmap field is filled.
		downloader2
				.addTask(new LazyImageDownloader2.ImageRef(mPost.getAvatar(),
						mPost.getAvatar(), headImage, Utils.md5(mPost
								.getAvatar())) {
					@SuppressLint("NewApi")
					@Override
					public void onDrawBitmap() {
						ImageView iv = (ImageView) view;
						iv.setImageBitmap(new BitmapUtils().getRoundBitmap(bitmap));
					}
				}.setUseBitmap(true));
		commentNum = (TextView) mHead.findViewById(R.id.commentHi);
		// An unparsable or missing count becomes 0. The header text is replaced later by the
		// number of comments actually loaded.
		int count = StringUtils.parseInt(mPost.getCommentCount(), 0);
		setCommentHi(count);

		// 动态设置图片大小
		ImageViewTag photoImage = (ImageViewTag) mHead
				.findViewById(R.id.photoImage);

		// The photo is made square, with screen width on both sides.
		ViewMeasureUtil.setSize(photoImage, AppUtils.screenWidth,
				AppUtils.screenWidth);
		// 下载photo
		downloader2.addTask(new LazyImageDownloader2.ImageRef(mPost.getImageUrl(), mPost
				.getImageUrl(), photoImage, Utils.md5(mPost.getImageUrl()))
				.setProgressView(mHead.findViewById(R.id.photoProgressBar)));

		// 非本人作品隐藏删除
		if (!mPost.getUid().equals(mUserInfo.optString("id"))) {
			// Delete controls stay visible only when the post's uid equals the logged-in user's
			// id.
			getView(R.id.deleteLine).setVisibility(View.GONE);
			getView(R.id.deleteBtn).setVisibility(View.GONE);
		}
		View btnPlay = mHead.findViewById(R.id.btnPlay);
		// Posts whose type is not "image" get a play button that starts playGame. Image posts
		// instead toggle the title bar when the photo is tapped.
		if (!"image".equals(mPost.getType())) {
			btnPlay.setVisibility(View.VISIBLE);
			btnPlay.setOnClickListener(this);
		} else {
			photoImage.setOnClickListener(this);
		}
		// The header is added before initList sets the adapter, since older ListView versions need
		// headers added first.
		mLvEnlargeComment.addHeaderView(mHead);
		initList(new ArrayList<Comment>());
		// Code 3 loads the comments. Message 20 hides moreBar 300 ms later.
		setAsynchronous(asynchronous);
		startAsyncTask(3);
		securityHandler.sendEmptyMessageDelayed(20, 300);
	}

	/**
	 * For example, 5 gives "全部5条回复...". Zero or a negative count gives the no-comments text.
	 */
	private void setCommentHi(int count) {
		if (count > 0) {
			commentNum.setText("全部" + count + "条回复...");
		} else {
			commentNum.setText("暂时没有相关评论...");
		}
	}

	/**
	 * The first call only creates the adapter with an empty list and does not use data. Later
	 * calls append data and set the animation position to the new count. init makes the first call
	 * with an empty list, so loaded comments always arrive through the append branch.
	 */
	private void initList(List<Comment> data) {
		if (adapter == null) {
			adapter = new CommentListAdapter(PostOverActivity.this,
					new ArrayList<Comment>(), downloader2,
					PostOverActivity.this);
			mLvEnlargeComment.setAdapter(adapter);
		} else {
			adapter.addAll(data);
			adapter.setAnimPosition(adapter.getCount());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the launch JSON by hand, passing every value through esc. The "user" block is added
	 * only when mUserInfo is present. If a getString key is missing, the JSONException stops the
	 * launch. The activity is started with request code 100.
	 */
	private void playGame() {
		try {
			StringBuilder json = new StringBuilder();
			json.append("{\"action\":\"game\",");
			json.append("\"status\":{");
			json.append("\"uid\":\"" + esc(mPost.getUid()) + "\",");
			json.append("\"userName\":\"" + esc(mPost.getUserName()) + "\",");
			json.append("\"avatar\":\"" + esc(mPost.getAvatar()) + "\",");
			json.append("\"id\":\"" + esc(mPost.getId()) + "\",");
			json.append("\"type\":\"" + esc(mPost.getType()) + "\",");
			json.append("\"attachments\":[{");
			json.append("\"url\":\"" + esc(mPost.getZipUrl()) + "\",");
			json.append("\"imageUrl\":\"" + esc(mPost.getImageUrl()) + "\"");
			json.append("}]}");
			if (mUserInfo != null) {
				json.append(",\"user\":{");
				json.append("\"id\":\"" + esc(mUserInfo.getString("id")) + "\",");
				json.append("\"name\":\"" + esc(mUserInfo.getString("userName"))
						+ "\",");
				json.append("\"avatar\":\"" + esc(mUserInfo.getString("userIcon"))
						+ "\",");
				json.append("\"accessToken\":\""
						+ esc(mUserInfo.getString("accessToken")) + "\",");
				json.append("\"tags\":\""
						+ esc(((PribeLorApplication) getApplication()).getTags())
						+ "\"");
				json.append("}");
			}
			json.append("}");
			Intent intent = new Intent(this, com.pribelor.magics.MainActivity.class);
			intent.putExtra("argument", json.toString());
			startActivityForResult(intent, 100);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Escapes a value for use inside a JSON string literal. quote adds surrounding quotes, which
	 * substring strips. For example, a"b is quoted as "a\"b", and a\"b is returned. A null value
	 * becomes the text "null".
	 */
	static String esc(Object value) {
		String quoted = JSONObject.quote(String.valueOf(value));
		return quoted.substring(1, quoted.length() - 1);
	}

	@Override
	public void onClick(View v) {
		// commentNode, ivHead, ivIcon and tvName are not registered in init. They come from list
		// rows whose views carry a Comment or a uid as their tag.
		super.onClick(v);
		switch (v.getId()) {
		// WeChat shares hide the bar at once. Weibo, QQ and Qzone leave it open until
		// platformActionListener.onComplete hides it.
		case R.id.shareWechat:
			ShareHelper.wechat(this, mPost.getImageUrl(), mPost.getStatus());
			hideMoreBar();
			break;
		case R.id.shareWechatmoments:
			ShareHelper.wechatMoments(this, mPost.getImageUrl(),
					mPost.getStatus());
			hideMoreBar();
			break;
		case R.id.shareSinaweibo:
			ShareHelper.sinaWeibo(this, mPost, platformActionListener);
			break;
		case R.id.shareQq:
			ShareHelper.qq(this, mPost, platformActionListener);
			break;
		case R.id.shareQzone:
			ShareHelper.qzone(this, mPost, platformActionListener);
			break;
		case R.id.shareRenren:
			hideMoreBar();
			ShareHelper.shareRenRen(this, mPost,new RennShareComponent.SendMessageListener() {
				
				@Override
				public void onSendMessageSuccess(String response, Bundle values) {
					Toast.makeText(PostOverActivity.this, "分享成功", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onSendMessageFailed(String message,
						ShareMessageError error) {
					Toast.makeText(PostOverActivity.this, "分享失败", Toast.LENGTH_LONG).show();
				}
				
				@Override
				public void onSendMessageCanceled(String message) {
					Toast.makeText(PostOverActivity.this, "分享取消", Toast.LENGTH_LONG).show();
				}
			});
			break;
		case R.id.deleteBtn:
			deleteDialog();
			break;
		case R.id.tvSave:
			startAsyncTask(5, mPost.getImageUrl());
			break;
		case R.id.tvMagic:
			startAsyncTask(6, mPost);
			break;
		case R.id.photoImage:
			if (tvTitleBar.getVisibility() == View.VISIBLE) {
				tvTitleBar.setVisibility(View.GONE);
			} else {
				tvTitleBar.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.moreBtn:
			// isBusy stays set until the show animation ends, so repeated taps cannot stack
			// animations.
			if (!isBusy) {
				isBusy = true;
				showMoreBar();
			}
			break;
		case R.id.cancelBtn:
		case R.id.maskBar:
			// While the delete progress bar is visible, a tap only hides the progress bar and
			// leaves the mask.
			if (!isBusy) {
				if (getView(R.id.progressBar1).getVisibility() == View.VISIBLE) {
					getView(R.id.progressBar1).setVisibility(View.GONE);// 加载框
				} else {
					isBusy = true;
					hideMoreBar();
				}
			}
			break;
		// Switches to new-comment mode by dropping any reply target before showing the input.
		case R.id.commentBtn:
			comment = null;
			replyText.setText("");
			replyText.setHint(getResources().getString(
					R.string.post_reply_edit_hi));
			switchVisibility(1);
			break;
			
		case R.id.replyBtn:
			// sendReply clears isBusy itself once it has started the request or rejected empty
			// text.
			if (isBusy) {
				showShort("您的操作过于频繁！");
				break;
			}
			isBusy = true;
			getView(R.id.replyProgress).setVisibility(View.VISIBLE);
			sendReply();
			break;
			
		case R.id.btnPlay:
			playGame();
			break;
			
		case R.id.commentNode:
			// The tapped row's Comment becomes the reply target, and its author is shown in the
			// hint.
			comment = (Comment) v.getTag();
			replyText.setText("");
			replyText.setHint("回复\t" + comment.getcUserName());
			switchVisibility(1);
			break;
			
		case R.id.clearBtn:
			comment = null;
			replyText.setText("");
			replyText.setHint(getResources().getString(
					R.string.post_reply_edit_hi));
			AppUtils.hideKeyboardForBinder(this, replyText.getWindowToken());
			switchVisibility(0);
			break;
		case R.id.ivHead: {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", (String) v.getTag());
			intent(MyHomeActivity.class, map);
			break;
		}
		case R.id.ivIcon: {
			ImageViewTag ivt = (ImageViewTag) v;
			AppUtils.hideKeyboardForBinder(this, replyText.getWindowToken());
			if (ivt.getObj() != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", ivt.getObj());
				intent(MyHomeActivity.class, map);
			}
			break;
		}
		case R.id.tvName: {
			AppUtils.hideKeyboardForBinder(this, replyText.getWindowToken());
			if (v.getTag() != null) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", v.getTag());
				intent(MyHomeActivity.class, map);
			}
			break;
		}
		case R.id.likeBtn:
			// The icon is switched on before the request. submitLikeCallback then sets it from the
			// server's isPraise value. In the login dialog, codes 5 and 1 reload the user and
			// commit the like, 3 and 4 show the oauth_cancel and oauth_error strings, and other
			// codes do nothing.
			if (UserModel.isLogin(this)) {
				likeNum.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.post_like_ic_on, 0, 0, 0);
				commitLike();
			} else {
				new DialogLogin(this, new DialogLogin.LoginCallBack() {

					@Override
					public void loginCallBack(int what) {
						if (what == 5 || what == 1) {
							mUserInfo = ((PribeLorApplication) getApplication())
									.getUserInfo();
							commitLike();
						} else if (what == 3) {
							Toast.makeText(
									PostOverActivity.this,
									PostOverActivity.this.getResources()
											.getString(R.string.oauth_cancel),
									Toast.LENGTH_SHORT).show();
						} else if (what == 4) {
							Toast.makeText(
									PostOverActivity.this,
									PostOverActivity.this.getResources()
											.getString(R.string.oauth_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
			break;
		case R.id.headImage:
		// The header avatar and name both open the post author's home, not a commenter's.
		case R.id.nameTv: {
			Map<String, Object> map1 = new HashMap<String, Object>();
			map1.put("uid", mPost.getUid());
			intent(MyHomeActivity.class, map1);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when onCreate finished early without init.
		if (downloader2 != null) {
			downloader2.stopAllTask();
		}
	}

	/**
	 * 提交点赞
	 */
	public void commitLike() {
		// Code 2 posts the like. The result goes to submitLikeCallback.
		startAsyncTask(2);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first Back press finishes with the exit animation and is consumed. Repeated key events
		// go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finishAnim();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
		// Message 22, sent 500 ms later, opens the reply box if openInput asked for it.
		securityHandler.sendEmptyMessageDelayed(22, 500);
	}

	/**
	 * onComplete hides the share bar only while the activity state flag is set. onError and
	 * onCancel do nothing.
	 */
	private PlatformActionListener platformActionListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int action, Throwable error) {
			if (THIS_ACTIVITY_STATE) {
			}
		}
		
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> result) {
			if (THIS_ACTIVITY_STATE) {
				hideMoreBar();
			}
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
		}
	};
	
	/**
	 * Empty text only shows a toast and releases isBusy. Otherwise the input and reply button stay
	 * disabled until message 15 or 404 enables them again. Code 11 replies to comment, and code 12
	 * comments on the post.
	 */
	private void sendReply() {
		String text = replyText.getText().toString();
		if (StringUtils.isEmpty(text)) {
			showShort("您还没有输入任何内容！");
			isBusy = false;
		} else {
			replyText.setEnabled(false);
			getView(R.id.replyBtn).setEnabled(false);
			AppUtils.hideKeyboardForBinder(this, replyText.getWindowToken());
			// 11 回复评论, 12 发表评论
			if (comment != null) {
				startAsyncTask(11, text);
			} else {
				startAsyncTask(12, text);
			}
			isBusy = false;
		}
	}
	
	/**
	 * Each code does its blocking work here and returns a result for handleMessage. Returning null
	 * signals failure, or no result for an unknown code.
	 */
	private Asynchronous asynchronous = new Asynchronous() {
		@Override
		public Object async(int what, Object obj) {
			// Requests up to 100 comments with maxId -1. Success is recognized only when the raw
			// response contains "code":200 exactly. Any other response returns null, and
			// findCommentCallback then ignores it.
			if (what == 3) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", String.valueOf(mPost.getId()));
				params.put("rows", "100");
				params.put("maxId", "-1");
				String code = CommentModel.getComments(params);
				List<Comment> datas = new ArrayList<Comment>();
				if (code != null && code.contains("\"code\":" + 200)) {
					JSONArray jsonObjs = null;
					try {
						jsonObjs = new JSONObject(code)
								.getJSONArray("comments");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// A missing "comments" array gives an empty list. Entries that fail to parse
					// are skipped one by one.
					int length = jsonObjs == null ? 0 : jsonObjs.length();
					for (int j = 0; j < length; j++) {
						try {
							datas.add(new Comment(jsonObjs.getJSONObject(j)));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					return datas;
				}
			} else if (what == 2) {
				// A missing accessToken is only logged, and the request is still sent without it.
				// The parsed response is returned on success, otherwise null.
				Map<String, String> params = new HashMap<String, String>();
				try {
					params.put("accessToken",
							mUserInfo.getString("accessToken"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				params.put("id", String.valueOf(mPost.getId()));
				String code = PostModel.commitLike(params);
				if (code != null && code.contains("\"code\":" + 200)) {
					try {
						return new JSONObject(code);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else if (what == 5) {
				// Downloads, decodes and saves the image to the album. A media-scan broadcast
				// makes the new file visible in the gallery. Returns the file, or null if any step
				// failed.
				byte[] bb = Utils.downloadFromUrl(obj + "");
				Bitmap bmp = null;
				if (bb != null) {
					bmp = BitmapFactory.decodeByteArray(bb, 0, bb.length);
				}
				File file = null;
				if (bmp != null) {
					file = Utils.saveToAlbum(
							PostOverActivity.this.getApplicationContext(), bmp);
				}
				if (file != null) {
					Intent intent = new Intent(
							Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
					PostOverActivity.this.sendBroadcast(intent);
				}
				return file;
			} else if (what == 6) {
				// Always returns an Intent carrying the post. A data URI is attached only when the
				// saved file exists, so CameraActivity opens even if the download fails.
				Post post = (Post) obj;
				String imgUrl = post.getImageUrl();
				byte[] bb = Utils.downloadFromUrl(imgUrl);
				Bitmap bmp = null;
				if (bb != null) {
					bmp = BitmapFactory.decodeByteArray(bb, 0, bb.length);
				}
				File file = null;
				if (bmp != null) {
					file = Utils.saveToAlbum(PostOverActivity.this, bmp);
				}
				Intent intent = new Intent(PostOverActivity.this,
						CameraActivity.class);
				intent.putExtra("status", post);
				if (file != null && file.isFile()) {
					Uri uri = Uri.fromFile(file);
					intent.setData(uri);
				}
				return intent;
			} else if (what == 11) {
				// The outcome is sent as message 15 or 404 rather than returned, so this branch
				// returns null. The text is encoded by EmojiParser before sending.
				try {
					ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("accessToken", mUserInfo
							.getString("accessToken")));
					params.add(new BasicNameValuePair("status_id", comment
							.getOid() + ""));
					params.add(new BasicNameValuePair("comment_id", comment
							.getId()));
					params.add(new BasicNameValuePair("text", EmojiParser
							.emojiText(obj + "")));
					String code = CommentModel.replyComment(params);
					if (code != null && code.contains("\"code\":" + 200)) {
						securityHandler
								.sendEmptyMessage(15);
					} else {
						securityHandler
								.sendEmptyMessage(404);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					securityHandler.sendEmptyMessage(404);
				}
			} else if (what == 12) {
				// Same flow as code 11, but it comments on the post by its id instead of replying
				// to a comment.
				try {
					ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("accessToken", mUserInfo
							.getString("accessToken")));
					params.add(new BasicNameValuePair("id", String
							.valueOf(mPost.getId())));
					params.add(new BasicNameValuePair("text", EmojiParser
							.emojiText(obj + "")));
					String code = CommentModel.createComment(params);
					if (code != null && code.contains("\"code\":" + 200)) {
						securityHandler
								.sendEmptyMessage(15);
					} else {
						securityHandler
								.sendEmptyMessage(404);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					securityHandler.sendEmptyMessage(404);
				}
			} else if (what == 21) {
				// On success the post is marked with operate 1 and put in cachePost. Returns "1"
				// on success and "0" on failure, which message 21 checks.
				Map<String, String> params = new HashMap<String, String>();
				params.put("id", mPost.getId());
				params.put("accessToken", mUserInfo.optString("accessToken"));
				String code = PostModel.deletePost(params);
				if (code != null && code.contains("\"code\":" + 200)) {
					mPost.setOperate(1);
					PribeLorApplication.cachePost = mPost;
					return "1";
				}
				return "0";
			}
			return null;
		}
	};


	@Override
	public void handleMessage(int what, Object obj) {
		// Every result is dropped while the activity state flag is false.
		if (THIS_ACTIVITY_STATE) {
			if (what == 3) {
				findCommentCallback(obj);
			} else if (what == 2) {
				submitLikeCallback(obj);
			} else if (what == 5) {
				File f = (File) obj;
				// The saved path is shown only when a real file was written.
				if (f != null && f.isFile()) {
					String s = getString(R.string.saved);
					showLong(s + f.getAbsolutePath());
				}
			} else if (what == 6) {
				if (obj != null) {
					startActivity((Intent) obj);
					overridePendingTransition(
							IntentUtil.INTENT_DEFAULT_ENTER_ANIM,
							IntentUtil.INTENT_DEFAULT_EXIT_ANIM);
				}
			} else if (what == 15) {
				replyCallback();
			} else if (what == 404) {
				// Failure message from code 11 or 12. It restores the input so the user can try
				// again.
				getView(R.id.replyProgress).setVisibility(View.GONE);
				showShort("提交失败，请稍后重试！");
				replyText.setEnabled(true);
				getView(R.id.replyBtn).setEnabled(true);
			} else if (what == 13) {
				AppUtils.showSoftInput(this);
			} else if (what == 14) {
				AppUtils.hideKeyboardForBinder(this, replyText.getWindowToken());
			} else if (what == 16) {
				// Sent 200 ms after a reply is inserted with animation position 1. It moves the
				// position back to the end of the list.
				adapter.setAnimPosition(adapter.getCount());
			} else if (what == 20) {
				getView(R.id.moreBar).setVisibility(View.GONE);
			} else if (what == 21) {
				getView(R.id.maskBar).setVisibility(View.GONE);
				getView(R.id.progressBar1).setVisibility(View.GONE);
				if ("1".equals(obj)) {
					showShort("删除成功");
					finishAnim();
				} else {
					showShort("删除失败");
				}
			} else if (what == 22) {
				if ("true".equals(openInput)) {
					// The box opens only when the post has no comments. openInput is cleared
					// either way, so this runs at most once.
					if (StringUtils.parseInt(mPost.getCommentCount(), 0) <= 0) {
						switchVisibility(1);
						replyText.requestLayout();
						AppUtils.showKeyboard(this, replyText);
					}
					openInput = null;
				}
			} else if (what == 23) {
				AppUtils.showKeyboard(this, replyText);
			}
		}
	}

	/**
	 * Shows the new comment from local data without reloading from the server. replyText is read
	 * before it is cleared, so this order matters. A reply to a comment gets the "re:" prefix and
	 * that comment's author as fid. Otherwise fid is the post author. On a JSONException the
	 * insertion is skipped, but the input is still reset.
	 */
	private void replyCallback() {
		getView(R.id.replyProgress).setVisibility(View.GONE);
		Comment c = new Comment();
		try {
			c.setAvatar(mUserInfo.getString("userIcon"));
			c.setcUserName(mUserInfo.getString("userName"));
			c.setUid(mUserInfo.getString("id"));
			c.setcTime(System.currentTimeMillis());
			if (this.comment != null) {
				c.setuName(this.comment.getcUserName());
				c.setFid(this.comment.getUid());
				c.setText("re:" + replyText.getText());
			} else {
				c.setuName(mPost.getUserName());
				c.setFid(mPost.getUid());
				c.setText(replyText.getText() + "");
			}
			this.adapter.addItemToFirst(c);
			this.adapter.setAnimPosition(1);
			adapter.notifyDataSetChanged();
			securityHandler.sendEmptyMessageDelayed(16, 200);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		replyText.setText("");
		this.comment = null;
		replyText.setEnabled(true);
		getView(R.id.replyBtn).setEnabled(true);
		switchVisibility(0);
	}

	/**
	 * Index 0 shows toolsBar's first child and hides the second. Any other index does the reverse,
	 * focuses replyText and sends message 23 to show the keyboard 200 ms later. If either child is
	 * missing, nothing changes.
	 */
	private void switchVisibility(int showIndex) {
		View v1 = toolsBar.getChildAt(0);
		View v2 = toolsBar.getChildAt(1);
		if (v1 == null || v2 == null) {
			return;
		}
		if (showIndex == 0) {
			v1.setVisibility(View.VISIBLE);
			v2.setVisibility(View.GONE);
		} else {
			v1.setVisibility(View.GONE);
			v2.setVisibility(View.VISIBLE);
			this.replyText.setFocusable(true);
			this.replyText.setFocusableInTouchMode(true);
			this.replyText.requestFocus();
			securityHandler.sendEmptyMessageDelayed(23, 200);
		}
	}

	private void findCommentCallback(Object obj) {
		if (obj != null) {
			// The header count becomes the number of comments loaded, at most the 100 requested,
			// rather than the post's own count.
			List<Comment> post = (List<Comment>) obj;
			setCommentHi(post.size());
			initList(post);
		}
	}

	private void submitLikeCallback(Object obj) {
		if (obj != null) {
			// Copies prosCount and isPraise from the "status" object, then saves the post and
			// publishes it as cachePost with operate 2. A JSONException partway leaves the earlier
			// fields updated. A null result only shows a failure toast.
			JSONObject json = (JSONObject) obj;
			try {
				String mark = json.getJSONObject("status").get("prosCount")
						.toString();
				mPost.setProsCount(mark);
				mPost.setIsPraise(json.getJSONObject("status").getString(
						"isPraise"));
				likeNum.setText(mPost.getProsCount() + "");
				Drawable drawable = null;
				if ("1".equals(mPost.getIsPraise())) {
					drawable = getResources().getDrawable(R.drawable.post_like_ic_on);
				} else {
					drawable = getResources().getDrawable(R.drawable.post_like_ic_off);
				}
				postDataModel.save(mPost);
				PribeLorApplication.cachePost = this.mPost;
				PribeLorApplication.cachePost
						.setOperate(2);
				likeNum.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
						null, null);
				Utils.rewardToast(PostOverActivity.this,
						getString(R.string.commit_success),
						json.optJSONObject("reward"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showShort("提交失败！");
		}
	}

	/**
	 * 分享遮罩效果
	 */
	private void showMoreBar() {
		// The mask fades in while moreBar slides up from one bar-height below, both over 260 ms.
		// isBusy is released when the slide ends.
		final View maskBar = getView(R.id.maskBar);
		maskBar.setVisibility(View.VISIBLE);
		BasicAnimUtil.animAlpha(maskBar, 0f, 1f, new BasicAnimUtil.AnimParams(
				260));
		final View moreBar = getView(R.id.moreBar);
		moreBar.setVisibility(View.VISIBLE);
		BasicAnimUtil.animTranslate(moreBar, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
				0, new BasicAnimUtil.AnimParams(260) {
					@Override
					public void onAnimationEnd() {
						isBusy = false;
					}
				});
	}

	/**
	 * 遮罩隐藏
	 */
	private void hideMoreBar() {
		// Reverses showMoreBar. Both views become GONE only after their animations end, and the
		// slide's end releases isBusy.
		final View maskBar = getView(R.id.maskBar);
		BasicAnimUtil.animAlpha(maskBar, 1f, 0f, new BasicAnimUtil.AnimParams(
				260) {
			@Override
			public void onAnimationEnd() {
				maskBar.setVisibility(View.GONE);
			}
		});
		final View moreBar = getView(R.id.moreBar);
		BasicAnimUtil.animTranslate(moreBar, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
				1, new BasicAnimUtil.AnimParams(260) {
					@Override
					public void onAnimationEnd() {
						isBusy = false;
						moreBar.setVisibility(View.GONE);
					}
				});
	}

	private void deleteDialog() {
		// Confirming shows the mask and progress bar and starts code 21. Message 21 hides both
		// again whatever the outcome.
		Dialog.dialog(this, "操作提示！", "您确定要删除嘛？",
				new com.dratatec.basic.dialog.Dialog.CallBack() {
					@Override
					public void execution() {
						final View maskBar = getView(R.id.maskBar);
						maskBar.setVisibility(View.VISIBLE);
						BasicAnimUtil.animAlpha(maskBar, 0f, 1f,
								new BasicAnimUtil.AnimParams(260));
						getView(R.id.progressBar1).setVisibility(View.VISIBLE);
						startAsyncTask(21);
					}
				});
	}

}
