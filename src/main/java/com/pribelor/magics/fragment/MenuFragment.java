/*
 * Builds the left slide-out menu. It inflates the menu layout and binds the profile header, seven
 * navigation buttons and two extra radio buttons, then refreshes the header from the application's
 * cached login JSON on every resume. When logged in, a background thread fetches the user's counts
 * by uid and posts message 1 to MyHandler. MyHandler then parses the reply on the UI thread into
 * the follower, post, following, level and gold labels and the message badge. setBackground swaps
 * each navigation icon between its selected and normal drawable, and setTags sizes a tag grid from
 * the application's tag string.
 */
package com.pribelor.magics.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.common.EmojiTextView;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.receiver.MyReceive;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.EmojiParser;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 左侧滑动菜单fragment
 * 
 */
public class MenuFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // //////////////////// menu菜单界面中的控件/////////////////////////////
    private MyHandler mHandler;// 负责界面更新的handler
    /**
     * Root of the inflated menu layout; setupView looks up every widget from it, so it must be
     * assigned before setupView runs.
     */
    private View mView;
    /**
     * Raw response text written by the worker thread in getUserMessage and read by MyHandler after
     * message 1 arrives; MyHandler checks it for null before use.
     */
    private String mUserInfoBack;// 用户的粉丝数，作品数等
    /**
     * Bracketed, comma-separated tag list copied from the application object in setTags.
     */
    private String mTags;// 滑动侧边栏上部列表显示的tags内容

    private TextView mFavour;// 粉丝
    private TextView mAttention;// 关注
    private TextView mMake;// 作品
    private TextView mLevel;// 等级
    private TextView mGold;// 热币

    // 个人中心,消息，探索
    // 滑动菜单
    private RadioButton mNavigationPersonal;
    private RadioButton mNavigationMoment;
    private RadioButton mNavigationExplore;
    private RadioButton mNavigationMessage;
    private RadioButton mNavigationARCenter;
    private RadioButton mNavigationActivity;
    private RadioButton mNavigationSetting;

    private RadioButton mRadioButton0;

    private RadioButton mRadioButton8;

    private CachedImageView mcivAvatar;// 用户头像

    private EmojiTextView mtvName;// 用户名称

    // //////////////////缓存用户信息数据/////////////////////
    private JSONObject mUserInfo;

    // ////////////////自定义的记录变量///////////////////////
    private int tagFlag = -1;

    // //////////////////存储当前的菜单项/////////////////////
    public static int mCurrMenu;

    /**
     * 下载图片的异步加载类
     * */
    private CachedBitmapLoader mAsyncLoader = new CachedBitmapLoader(
            Utils.IMAGE_CACHE_DIR) {

        // Called by the loader with downloaded bytes; it decodes them, passes the bitmap to
        // RoundedImageView.getCroppedBitmap with 72dp converted to pixels, and returns the result
        // of that crop.
        @Override
        public Bitmap decodeBitmap(byte[] data, String url, String cachePath) {
            Bitmap photoFake = BitmapFactory
                    .decodeByteArray(data, 0, data.length);
            Bitmap croppedBitmap = RoundedImageView.getCroppedBitmap(photoFake,
                    FunctionManager.dip2px(getActivity(), 72));
            return croppedBitmap;
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent; widgets and listeners are wired before the root is returned.
        mView = inflater.inflate(R.layout.view_main_menu_left, null);

        setupView();
        setOnListener();
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning to the menu re-reads the login state and, when logged
        // in, starts a fresh network fetch each time.
        loadingContent();
    }

    /**
     * 获取控件/初始化控件
     * 
     */
    private void setupView() {

        // Created on the thread running onCreateView, the UI thread, so messages posted from the
        // worker thread are handled where views may be touched.
        mHandler = new MyHandler();
        mFavour = (TextView) mView.findViewById(R.id.text_favour);
        mAttention = (TextView) mView.findViewById(R.id.text_attention);
        mMake = (TextView) mView.findViewById(R.id.text_make);
        mLevel = (TextView) mView.findViewById(R.id.text_level);
        mGold = (TextView) mView.findViewById(R.id.text_gold);
        // 获取控件
        // 个人中心,消息，探索
        mNavigationMessage = (RadioButton) mView
                .findViewById(R.id.radiobutton1);
        mNavigationMoment = (RadioButton) mView.findViewById(R.id.radiobutton2);
        mNavigationExplore = (RadioButton) mView
                .findViewById(R.id.radiobutton3);
        mNavigationPersonal = (RadioButton) mView
                .findViewById(R.id.radiobutton4);
        mNavigationARCenter = (RadioButton) mView
                .findViewById(R.id.radiobutton5);
        mNavigationActivity = (RadioButton) mView
                .findViewById(R.id.radiobutton6);
        mNavigationSetting = (RadioButton) mView.findViewById(R.id.radiobutton7);
        // 滑动菜单
        mRadioButton0 = (RadioButton) mView.findViewById(R.id.radiobutton0);

        mRadioButton8 = (RadioButton) mView.findViewById(R.id.radiobutton8);

        mcivAvatar = (CachedImageView) mView.findViewById(R.id.civAvatar);

        mtvName = (EmojiTextView) mView.findViewById(R.id.tvName);

        // Static and reset on each view creation, so the current menu goes back to the personal
        // entry whenever this view is rebuilt.
        mCurrMenu = R.id.radiobutton4;// 默认是个人中心

    }

    /**
     * 设置监听
     * 
     */
    private void setOnListener() {
        // Every listener registered here routes to this fragment's onClick.
        mNavigationMessage.setOnClickListener(this);
        mNavigationExplore.setOnClickListener(this);
        mNavigationARCenter.setOnClickListener(this);

        mNavigationPersonal.setOnClickListener(this);
        mNavigationMoment.setOnClickListener(this);
        mNavigationActivity.setOnClickListener(this);
        mNavigationSetting.setOnClickListener(this);

        // 滑动菜单
        mRadioButton0.setOnClickListener(this);

        mRadioButton8.setOnClickListener(this);

        // 侧边栏上部
        mFavour.setOnClickListener(this);
        mAttention.setOnClickListener(this);
        mMake.setOnClickListener(this);
        mcivAvatar.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 设置用户头像和用户名称
     * 
     */
    public void setAvatar() {
        // 判断用户是否登录状态
        if (UserModel.isLogin(getActivity())) {
            // 已登录
            JSONObject jsonObjs = ((PribeLorApplication) getActivity()
                    .getApplicationContext()).getUserInfo();
            // Cached so the worker thread in getUserMessage can read the uid; this assignment
            // happens before getUserMessage is called, which that thread depends on.
            mUserInfo = jsonObjs;
            // The icon URL is stored as the view's tag, then passed to setImageUrl after the
            // loader is attached and recycle is called; a missing userIcon key yields an empty
            // string from optString.
            mcivAvatar.setTag(jsonObjs.optString("userIcon"));
            mcivAvatar.setLoader(mAsyncLoader);
            mcivAvatar.recycle();
            mcivAvatar.setImageUrl(jsonObjs.optString("userIcon"));

            // The name passes through EmojiParser.demojizedText before display; optString gives
            // empty text rather than an exception if the key is missing.
            mtvName.setText(EmojiParser.demojizedText(jsonObjs
                    .optString("userName")));

            // 获取用户信息
            getUserMessage();
        } else {

            // 未登录
            mcivAvatar.setLoader(mAsyncLoader);
            // The logged-out path shows the local placeholder and prompt text but starts no fetch,
            // so the count labels keep whatever values they last showed.
            mcivAvatar.recycle();
            mcivAvatar.setImageResource(R.drawable.logoff_head);
            mtvName.setText("请登录");
            
        }
    }

    /**
     * 
     * 进入界面时设置界面信息
     * 
     */
    private void loadingContent() {
        setAvatar();
    }

    /**
     * 获取用户信息
     * 
     */
    public void getUserMessage() {
        // The network call runs off the UI thread; results go back only through mUserInfoBack and
        // message 1, never by touching views here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<String, String>();
                    // If the cached JSON has no id, getString throws, the catch only prints it,
                    // and no message is sent, so the labels stay unchanged.
                    params.put("uid", mUserInfo.getString("id"));
                    mUserInfoBack = UserModel.getUserInfo(params);

                    // Sent after mUserInfoBack is assigned, so the handler reads this response or
                    // a later one.
                    mHandler.sendEmptyMessage(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 设置标签
     * 
     * 
     */
    public void setTags() {

        // tagFlag starts at -1, so this block runs unless tagFlag has been set to 0.
        if (tagFlag != 0) {

            // mTags must hold at least two characters, the brackets, or the substring below
            // throws. For example, "[a,b,c,d]" becomes a,b,c,d and splits into four entries, and
            // any space after a comma stays part of an entry.
            mTags = ((PribeLorApplication) getActivity()
                    .getApplicationContext()).getTags();

            // 去掉首尾的括号后以逗号分隔
            String[] tags = mTags.substring(1, mTags.length() - 1).split(",");

            ArrayList<String> list = new ArrayList<String>();

            for (String string : tags) {
                // The exclusion applies only when the split gave exactly 10 entries, and only to
                // an entry with no surrounding spaces; 10 entries including it leave 9 in the
                // list.
                if ((tags.length == 10) && string.equals("精品原创")) {// 标签总数为10时去掉精品原创标签
                    continue;
                }
                list.add(string);
            }

            int countmod = list.size();

            // 动态设置tags标签
            int num = (int) Math.ceil(countmod / 3.0); // 确定行数,每行3个
            // 根据行数动态设置linearlayout1的高度
            int height = num * FunctionManager.dip2px(getActivity(), 40) + 30;

            // Worked example: 7 tags give ceil(7/3.0) = 3 rows, and if dip2px(..., 40) returns 80
            // the height is 3*80+30 = 270; 0 tags give 0 rows and a height of 30.
            LinearLayout.LayoutParams layoutParamsLine = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);

            // linearLayout1属性
            layoutParamsLine.setMargins(10, 10, 10, 10);

           
        }

    }

    /**
     * Handles only message 1 from getUserMessage, on the looper of the thread that created it in
     * setupView.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // isAdded guards the getResources and getActivity calls below, which need the fragment
            // to be attached when a reply arrives late.
            if (msg.what == 1 && isAdded()) {

                // Success is judged before any parsing, by the raw text containing "code":200
                // written exactly, with no space after the colon.
                if (mUserInfoBack != null
                        && mUserInfoBack.indexOf("\"code\":200") != -1) {

                    try {

                        // getString throws on a missing field, which stops the rest of the update:
                        // earlier labels keep their new text and later ones stay unchanged. Level
                        // and gold use optString and fall back to empty text.
                        JSONObject jsonObjs = new JSONObject(mUserInfoBack)
                                .getJSONObject("user");
                        mFavour.setText("粉丝" + "   "
                                + jsonObjs.getString("followerCount"));
                        mMake.setText("作品" + "   "
                                + jsonObjs.getString("postCount"));
                        mAttention.setText("已关注" + "   "
                                + jsonObjs.getString("friendCount"));
                        mLevel.setText(jsonObjs.optString("levelTitle"));
                        mGold.setText(jsonObjs.optString("gold"));
                        Drawable drawableleft;
                        // 消息通知更新
                        if (MyReceive.count > 0) {
                            Drawable drawable = getResources().getDrawable(
                                    R.drawable.msg_remind);
                            drawableleft = getActivity().getResources()
                                    .getDrawable(
                                            R.drawable.pribelor_icon_navigation_message);
                            mNavigationMessage
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            drawableleft, null, drawable, null);
                        } else {
                            drawableleft = getActivity().getResources()
                                    .getDrawable(
                                            R.drawable.pribelor_icon_navigation_message);
                            mNavigationMessage
                                    .setCompoundDrawablesWithIntrinsicBounds(
                                            drawableleft, null, null, null);
                        }

                        Log.d("TAG", MyReceive.count + "我的哈币："
                                + jsonObjs.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 设置按钮图片
     * 
     * @param btn
     *            当前选中的按钮
     * */
    public void setBackground(RadioButton btn) {
        // Each of the seven navigation buttons gets its underscore-suffixed drawable when its id
        // matches btn and its plain one otherwise. Exactly one is highlighted when btn is one of
        // them, and none when btn is radiobutton0 or radiobutton8.
        Drawable drawableleft;
        if (btn.getId() == R.id.radiobutton3) {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_explore_);
            mNavigationExplore.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        } else {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_explore);
            mNavigationExplore.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        }

        if (btn.getId() == R.id.radiobutton5) {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_myar_);
            mNavigationARCenter.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        } else {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_myar);
            mNavigationARCenter.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        }

        // Both branches set the message icon with no right drawable, which removes the reminder
        // badge MyHandler may have added until the next count refresh.
        if (btn.getId() == R.id.radiobutton1) {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_message_);
            mNavigationMessage.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        } else {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_message);
            mNavigationMessage.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        }

        if (btn.getId() == R.id.radiobutton6) {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_activity_);
            mNavigationActivity.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        } else {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_activity);
            mNavigationActivity.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        }

        if (btn.getId() == R.id.radiobutton2) {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.icon_topbar_addpeople_);
            mNavigationMoment.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        } else {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.icon_topbar_addpeople);
            mNavigationMoment.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        }

        if (btn.getId() == R.id.radiobutton7) {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_settings_);
            mNavigationSetting.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        } else {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_settings);
            mNavigationSetting.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        }

        if (btn.getId() == R.id.radiobutton4) {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_moments_);
            mNavigationPersonal.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        } else {
            drawableleft = getActivity().getResources().getDrawable(
                    R.drawable.pribelor_icon_navigation_moments);
            mNavigationPersonal.setCompoundDrawablesWithIntrinsicBounds(
                    drawableleft, null, null, null);
        }

    }

}
