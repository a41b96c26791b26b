/*
 * Hosts a two-tab screen: a RadioGroup with two buttons above a ViewPager of two child fragments,
 * kept in step both ways. An image bar slides between the left and right halves of the screen to
 * mark the active tab. onCreateView stores a quarter-width value in ApplicationStatic, then
 * setView builds the widgets and adapter and checks the first button before setListener attaches
 * listeners. onResume and onPause report page start and end to MobclickAgent.
 */
package com.pribelor.magics.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pribelor.magics.R;
import com.pribelor.magics.utils.ApplicationStatic;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

@SuppressLint({ "ValidFragment", "DefaultLocale" })
public class MyArCenterFragment extends Fragment {

    private View mView;

    private RadioGroup mRadioGroup;
    private RadioButton mMyARCenterBtn;
    private RadioButton mAddARCenterBtn;
    private ViewPager mViewPager;
    private MyAdapter mAdapter;
    private List<FrameLayout> mList; // viewpaperlist
    private ImageView iv;
    // Full screen width in pixels, read in setView; half of it is both the bar's width and the
    // bar's end offset for the second tab.
    private float width;
    // Start offset of the bar's last animation; on each switch it takes the old x2, so the next
    // slide begins where the previous one stopped.
    private float x = 0;
    private float x2 = 0;
    private FragmentManager manager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.view_ar_center_main, null);

        // Integer division of the display width: a 1080-pixel screen gives 1080/4 - 30 = 240.
        ApplicationStatic.width = (getActivity().getWindowManager()
                .getDefaultDisplay().getWidth()) / 4 - 30;
        setView();
        setListener();
        return mView;
    }

    /**
     * 友盟统计
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    /**
     * 友盟统计
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    /**
     * 设置控件
     * 
     * 
     */
    public void setView() {
        Window win = getActivity().getWindow();
        width = win.getWindowManager().getDefaultDisplay().getWidth();
        // The bar is half the screen wide and 6 pixels high, for example 540 wide on a 1080-pixel
        // screen.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (width / 2), 6);
        mRadioGroup = (RadioGroup) mView.findViewById(R.id.radiogroup);
        mMyARCenterBtn = (RadioButton) mView.findViewById(R.id.myarcenter);
        mAddARCenterBtn = (RadioButton) mView.findViewById(R.id.addarcenter);
        mViewPager = (ViewPager) mView.findViewById(R.id.vp_arcenter);
        iv = (ImageView) mView.findViewById(R.id.tran_image);
        iv.setLayoutParams(params);
        // The child fragment manager ties the two page fragments to this fragment's lifecycle
        // rather than the activity's.
        manager = getChildFragmentManager();
        mAdapter = new MyAdapter(manager);
        mViewPager.setAdapter(mAdapter);
        // Checked before setListener runs, so this check starts no animation and the bar stays at
        // offset 0.
        mMyARCenterBtn.setChecked(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("TAG", "MyArCenterFragment销毁");
    }

    private void setListener() {
        mRadioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (mViewPager == null)
                            mViewPager = (ViewPager) mView
                                    .findViewById(R.id.vp_arcenter);
                        // Tapping a button animates the bar and moves the pager; onPageSelected
                        // then checks the same button, which is already checked, so the change
                        // does not fire again.
                        if (checkedId == mMyARCenterBtn.getId()) {
                            x = x2;
                            x2 = 0;
                            Log.d("TAG", "mMyARCenterBtn.setChecked(true);"
                                    + "--------------" + 2);

                            myAnimation(iv, x, x2);
                            mViewPager.setCurrentItem(0);

                        } else if (checkedId == mAddARCenterBtn.getId()) {
                            x = x2;

                            // Example: on a 1080-pixel screen the bar slides from 0 to 540 when
                            // the second tab is chosen, and back from 540 to 0 for the first.
                            x2 = width / 2;
                            Log.d("TAG",
                                    "mAddARCenterBtn.setChecked(true);***************"
                                            + 2);
                            myAnimation(iv, x, x2);
                            mViewPager.setCurrentItem(1);
                        }
                    }
                });

        mViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        // A swipe arrives here first; checking the matching button triggers
                        // onCheckedChanged, which animates the bar and calls setCurrentItem for
                        // the page already shown.
                        switch (position) {
                        case 0:
                            Log.d("TAG",
                                    "mMyARCenterBtn.setChecked(true);"
                                            + "---------------" + 1);
                            mMyARCenterBtn.setChecked(true);
                            break;
                        case 1:
                            Log.d("TAG",
                                    "mAddARCenterBtn.setChecked(true);**************"
                                            + 1);
                            mAddARCenterBtn.setChecked(true);
                            break;
                        default:
                            break;
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

    }

    /**
     * 底部移动条动画
     * 
     * @param v
     *            操作的视图
     * @param x
     *            起始位置
     * @param x2
     *            结束位置
     * 
     */
    public void myAnimation(View v, float x, float x2) {
        Log.d("TAG", v.getId() + ",x1 = " + x + ", x2 = " + x2);
        // Only the horizontal offset changes; fill-after keeps the bar at x2 when the 500 ms slide
        // ends, which is why the next call starts from the stored x2.
        Animation an = new TranslateAnimation(x, x2, 0, 0);
        an.setDuration(500);
        an.setFillAfter(true);
        v.startAnimation(an);
    }

    class MyAdapter extends FragmentStatePagerAdapter {

        public MyAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount returns 2, so the pager requests only positions 0 and 1 and never reaches
            // the null default.
            Fragment fragment = null;
            switch (position) {
            case 0:
                fragment = MyArFragment.newInstance(0);
                break;
            case 1:
                fragment = ArCenterFragment.newInstance(1);
                break;
            default:
                break;
            }
            return fragment;

        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

}
