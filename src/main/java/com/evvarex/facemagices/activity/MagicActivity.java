/*
 * Builds a sticker store screen entirely in code and fills it with categories from a network
 * result. buildContentView stacks a header (title and back button), a divider, a tab strip and a
 * pager, using numeric view ids as RelativeLayout anchors. initData creates a data loader and a
 * SetupHelper that reports back through this activity's callback. onMagicListLoaded caches the raw
 * response body, parses it into categories, refills magicList in place and installs a pager
 * adapter bound to the tab strip. pager and tabStrip are created in buildContentView, and both
 * setupAdapter and onMagicListLoaded dereference them, so the view must exist before any result
 * arrives.
 */
package com.evvarex.facemagices.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvarex.facemagices.base.BaseActivity;
import com.evvarex.facemagices.data.MagicDataLoader;
import com.evvarex.facemagices.helper.SetupHelper;
import com.evvarex.facemagices.model.StickerCategory;
import com.evvarex.facemagices.net.callback.MagicListCallback;
import com.evvarex.facemagices.net.http.MagicRequest;
import com.evvarex.facemagices.net.http.MagicResponse;
import com.evvarex.facemagices.utils.CollectionUtils;
import com.evvarex.facemagices.utils.DimenUtils;
import com.evvarex.facemagices.utils.DrawableUtils;
import com.evvarex.facemagices.utils.MagicParser;
import com.evvarex.facemagices.utils.ToastUtils;
import com.evvarex.facemagices.widget.MagicPager;
import com.evvarex.facemagices.widget.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

public class MagicActivity extends BaseActivity implements View.OnClickListener, MagicListCallback {
    /**
     * Passed by reference to every MagicPagerAdapter and never reassigned; each successful load
     * clears and refills this same instance.
     */
    List<StickerCategory> magicList = new ArrayList<>();
    private PagerSlidingTabStrip tabStrip;

    private MagicDataLoader dataLoader;
    private MagicPager pager;

    @Override
    protected final void onSetupComplete() {
    }

    @Override
    protected final void buildContentView() {
        RelativeLayout rootView = new RelativeLayout(this);
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        RelativeLayout headerView = new RelativeLayout(this);
        // Ids 1 to 5 serve as layout anchors and click keys: header 1, back button 2, tab strip 3,
        // divider 4, pager 5. The chain is header at top, divider below 1, tab strip below 4,
        // pager below 3.
        headerView.setId(1);
        RelativeLayout.LayoutParams headerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(this, 50));
        headerLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        headerView.setBackgroundColor(Color.parseColor("#FFF9F9F9"));
        headerView.setLayoutParams(headerLP);
        rootView.addView(headerView);

        TextView tvTitle = new TextView(this);
        RelativeLayout.LayoutParams tvTitlelp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvTitlelp.addRule(RelativeLayout.CENTER_IN_PARENT);
        tvTitle.setTextColor(Color.parseColor("#FF323232"));
        tvTitle.setText("魔法商店");
        tvTitle.setTextSize(DimenUtils.dpToPx(this, 6));
        tvTitle.setLayoutParams(tvTitlelp);
        headerView.addView(tvTitle);

        ImageButton backBtn = new ImageButton(this);
        backBtn.setId(2);
        // onClick tells this button apart by its id 2, so changing the id means updating the
        // switch as well.
        backBtn.setOnClickListener(this);
        RelativeLayout.LayoutParams ibLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ibLP.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        ibLP.addRule(RelativeLayout.CENTER_VERTICAL);
        ibLP.leftMargin = DimenUtils.dpToPx(this, 5);
        backBtn.setLayoutParams(ibLP);
        backBtn.setBackgroundDrawable(DrawableUtils.loadAssetDrawable(this, "magic_back_ic.png"));
        headerView.addView(backBtn);

        View divider = new View(this);
        divider.setId(4);
        RelativeLayout.LayoutParams divLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(this, 0.5f));
        divider.setBackgroundColor(Color.parseColor("#FFDDDDDD"));
        divLP.addRule(RelativeLayout.BELOW, 1);
        divider.setLayoutParams(divLP);
        rootView.addView(divider);

        tabStrip = new PagerSlidingTabStrip(this);
        tabStrip.setId(3);
        RelativeLayout.LayoutParams tabStripLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(this, 40));
        tabStripLP.addRule(RelativeLayout.BELOW, 4);
        tabStrip.setLayoutParams(tabStripLP);
        tabStrip.setBackgroundColor(Color.parseColor("#FFF9F9F9"));
        tabStrip.setDividerWidth(DimenUtils.dpToPx(this, 1));
        tabStrip.setUnderlineHeight(DimenUtils.dpToPx(this, 0.5f));
        tabStrip.setUnderlineColor(Color.parseColor("#FFDDDDDD"));
        tabStrip.setIndicatorColor(Color.parseColor("#3D3D3D"));
        tabStrip.setSelectedTextColor(Color.parseColor("#323232"));
        tabStrip.setDividerColor(Color.parseColor("#E1E1E1"));
        tabStrip.setTabPaddingLeftRight(DimenUtils.dpToPx(this, 15));
        tabStrip.setIndicatorHeight(DimenUtils.dpToPx(this, 5));
        tabStrip.setTextColor(Color.parseColor("#B4BDCA"));
        tabStrip.setTextSize(DimenUtils.dpToPx(this, 15));
        rootView.addView(tabStrip);

        // The pager's MATCH_PARENT height combined with BELOW 3 makes it fill whatever space
        // remains under the tab strip.
        pager = new MagicPager(this);
        pager.setId(5);
        pager.setBackgroundColor(Color.parseColor("#FFF9F9F9"));
        pager.applyDefaultSettings();
        RelativeLayout.LayoutParams pagerLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pagerLP.addRule(RelativeLayout.BELOW, 3);
        pager.setLayoutParams(pagerLP);
        rootView.addView(pager);
        setContentView(rootView);
    }

    @Override
    protected final void initData() {
        SetupHelper helper = new SetupHelper();
        helper.setCallback(this);
        // onMagicListLoaded calls dataLoader.saveCache, so dataLoader has to be assigned before
        // any result callback can arrive; here that happens before helper.execute().
        dataLoader = new MagicDataLoader(getApplicationContext());
        dataLoader.setLoadListener(new MagicLoadListener(this));
        dataLoader.load();
        helper.execute();
    }

    /**
     * Does nothing for an empty list, leaving any existing adapter in place. Otherwise it builds a
     * fresh adapter over the shared list on every call. setViewPager follows setAdapter so the
     * tabs are built from the new adapter.
     */
    final void setupAdapter() {
        if (!CollectionUtils.isEmpty(magicList)) {
            pager.setAdapter(new MagicPagerAdapter(this, obtainFragmentManager(), magicList));
            tabStrip.setViewPager(pager);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button (id 2) is handled; any other clicked view falls through with no
        // effect.
        switch (v.getId()) {
            case 2:
                finish();
                break;
        }
    }

    @Override
    public final void onMagicListLoaded(MagicRequest request, MagicResponse result) {
        // Failure and success are checked independently; a failed result shows a toast and leaves
        // magicList and the pager untouched.
        if (result.isFailed()) {
            ToastUtils.showToast(this, "网络请求失败,请稍后再试");
        }
        if (result.isSuccessful()) {
            // The raw body is cached before parsing, and the same string form is then parsed into
            // categories.
            dataLoader.saveCache(String.valueOf(result.body));
            List<StickerCategory> ret = MagicParser.parseList(String.valueOf(result.body));
            magicList.clear();
            magicList.addAll(ret);
            if (pager.getAdapter() != null && magicList.isEmpty()) {
                // An emptied list still gets a fresh adapter so the pager and tabs drop the old categories.
                pager.setAdapter(new MagicPagerAdapter(this, obtainFragmentManager(), magicList));
                tabStrip.setViewPager(pager);
            }
            // With a non-empty list this covers both the first install and later replacements;
            // with an empty list and no adapter yet, nothing is installed.
            setupAdapter();
        }
    }
}
