/*
 * Shows report reasons for a post and submits the chosen one. onCreate needs a non-empty postId
 * extra, or it toasts and finishes before any views are wired. The create button calls
 * submitReport, whose server reply goes to InformAgainstCallback. Back, by key or button, closes
 * with a fade and a slide to the right.
 */
package com.pribelor.magics.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.dratatec.basic.BaseActivity;
import com.dratatec.basic.http.ContentTypes;
import com.dratatec.basic.http.HttpCallback;
import com.dratatec.basic.http.HttpClient2;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * 举报
 */
public class InformAgainstActivity extends BaseActivity {

	/**
	 * Id of the reported post; non-empty once onCreate gets past its check.
	 */
	private String postId;

	private HttpCallback informListener = new InformAgainstCallback(this);
	private RadioGroup radioGroup;

	private void initViews() {
		setOnClickListener(R.id.create);
		radioGroup = (RadioGroup) getView(R.id.radioGroup);
	}

	/**
	 * Maps the checked radio button to its reason text; question_item4 is the default, including
	 * when nothing is checked (id -1). The JSON body holds the access token, the post id as
	 * hmsg_id and the reason, and the content type is set to JSON just before posting.
	 */
	private void submitReport() {
		int id = radioGroup.getCheckedRadioButtonId();
		String content;
		switch (id) {
			case R.id.question1:
				content = getResources().getString(R.string.question_item1);
				break;
			case R.id.question2:
				content = getResources().getString(R.string.question_item2);
				break;
			case R.id.question3:
				content = getResources().getString(R.string.question_item3);
				break;
			default:
				content = getResources().getString(R.string.question_item4);
				break;
		}
		Map<String, String> args = new HashMap<String, String>();
        args.put("access_token", PribeLorApplication.getUser(this).getAccessToken());
		args.put("hmsg_id", postId);
		args.put("content", content);
		ContentTypes.setContentType("application/json");
		HttpClient2.post(ServiceCodes.getInformAgainstCode(), this, AppUtils.getGson().toJson(args),
				informListener);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inform_against);

		postId = getIntentToString("postId");
		if (StringUtils.isEmpty(postId)) {
			showShort("数据加载失败，请稍后重试！");
			finish();
			return;
		}
        startClickSleepTime(500);
		initViews();
    }

    @Override
    protected void onViewClick(android.view.View view) {
    	switch (view.getId()) {
            case R.id.back:
                finishAnim(R.anim.fade2_in_08, R.anim.push_right_out);
                break;
			case R.id.create:
				submitReport();
				break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean result = false;
        // Only the first Back press is consumed, and it closes with the same animation as the back
        // button.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            finishAnim(R.anim.fade2_in_08, R.anim.push_right_out);
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);
	}

}
