/*
 * Lets the signed-in user change their nickname. The field is prefilled with the current name, and
 * Save validates the text before RequestManager.modifyUserName sends it along with the stored
 * password and access token. A non-null reply is kept in newNickName and async task 1 is started
 * through the NickNameAsyncCallback registered in initData; a failure only shows a toast.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.base.BaseActivity;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.RequestManager;
import com.pribelor.magics.net.ResponseListener;
import com.pribelor.magics.utils.StringUtils;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.util.AppUtils;

public class ModifyNickNameActivity extends BaseActivity implements ResponseListener {

    private EditText nameEdit;
    private RequestManager userManager;
    /**
     * Created with the activity and registered by setAsynchronous in initData, before onResponse
     * can start task 1.
     */
    private AsyncCallback asyncCallback = new NickNameAsyncCallback(this);
    /**
     * Server reply as text, set in onResponse just before task 1 starts.
     */
    String newNickName;

    /**
     * Opens the screen sliding in from the right while the caller fades out.
     */
    public static void launch(Activity activity) {
        IntentUtil.startActivity(activity, ModifyNickNameActivity.class, R.anim.push_right_in, R.anim.fade_out);
    }

    @Override
    protected void initData() {
        PribeLorApplication.getInstance();
        UserInfoBean userInfo = PribeLorApplication.getCurrentUser();
        // Without a current user the field stays empty and the keyboard is not opened.
        if (userInfo != null) {
            nameEdit.setText(userInfo.getUserName());
            // Puts the cursor at the end of the prefilled name.
            nameEdit.setSelection(userInfo.getUserName().length());
            AppUtils.showKeyboard(this, nameEdit);
            nameEdit.requestFocus();
        }
        setAsynchronous(asyncCallback);
        userManager = RequestManager.getInstance(this);
        // Replies to modifyUserName come back through onResponse and onFailure.
        userManager.setResponseListener(this);
    }

    @Override
    protected void initViews() {
        nameEdit = (EditText) findViewById(R.id.name);
        setOnClickListener(R.id.save);
        setOnClickListener(R.id.back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_nickname);
    }

    @Override
    protected void onViewClick(View v) {
        super.onViewClick(v);
        switch (v.getId()) {
            // Back only hides the keyboard when it is shown; anything more is left to
            // super.onViewClick.
            case R.id.back:
                if (AppUtils.isKeyboardShown(this)) {
                    AppUtils.hideKeyboardForBinder(this, nameEdit.getWindowToken());
                }
                break;
            case R.id.save:
                submitNickName();
                break;
        }
    }

    /**
     * 提交昵称
     **/
    private void submitNickName() {

        // Checks run in order, and the first one that fails shows its toast and stops: legal
        // characters and length, then blocked words, then an unchanged name. E.g. typing the
        // current name exactly gives the "same as current" toast and sends nothing.
        String name = nameEdit.getText().toString();
        if (StringUtils.isLegal(name) && name.length() >= 1) {
            if (name.contains("样例") || name.contains("sampleapp")) {
                showShort("包含敏感词语，不允许使用！");
            } else {
                if (name.equals(PribeLorApplication.getCurrentUser().getUserName())) {
                    showShort("与当前使用的用户名相同！");
                } else {
                    if (AppUtils.isKeyboardShown(this)) {
                        AppUtils.hideKeyboardForBinder(this, nameEdit.getWindowToken());
                    }
                    // Password and access token come from getUser(this), while the check above
                    // compares with getCurrentUser().
                    UserInfoBean userInfo = PribeLorApplication.getUser(this);
                    userManager.modifyUserName(name, userInfo.getPassword(), userInfo.getAccessToken());
                }
            }
        } else {
            showShort("用户名不能有特殊字符\n且不能少于1个字符！");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onFailure(String error, int statusCode, int responseCode) {
        showShort("保存失败");
    }

    @Override
    public void onResponse(Object response, int requestCode) {
        // A null reply is ignored, so nothing further happens on screen.
        if (response != null) {
            newNickName = String.valueOf(response);
            startAsyncTask(1);
        }
    }
}
