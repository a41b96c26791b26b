/*
 * Feeds a ListView with one full-width image row for each Activity entity in a list the caller
 * supplies. Every row's CachedImageView shares one CachedBitmapLoader and one LayoutParams
 * instance, both built when the adapter is constructed. Each bind sets the image URL with
 * Utils.activityThumbUrl. Tapping an image opens ActivityActivity with the entity read from the
 * view's tag, and getView refreshes that tag on each bind.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.ActivityActivity;
import com.pribelor.magics.entity.Activity;
import com.pribelor.magics.hold.ActivityHolder;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;

import java.util.List;

public class ActivityListAdapter extends BaseAdapter {

    private Context mContext = null;
    private List<Activity> activityList = null;

    /**
     * One loader serves every row, so pausing or clearing it through clearCache affects all images
     * at once.
     */
    private CachedBitmapLoader asyncLoader = new CachedBitmapLoader();
    private int mWidthPixels;
    private LinearLayout.LayoutParams localLayoutParams;

    public ActivityListAdapter(Context context, List<Activity> messageList) {
        mContext = context;
        activityList = messageList;
        mWidthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        // Height is 41% of the screen width, truncated: on a 1080-pixel-wide screen each image is
        // 1080 × 442. The same params object is handed to every row.
        localLayoutParams = new LinearLayout.LayoutParams(mWidthPixels, (int) (0.41f * mWidthPixels));
    }

    public List<Activity> getActivityList() {
        return activityList;
    }

    /**
     * 暂停加载并清除图片缓存
     */
    public void clearCache() {
        asyncLoader.pauseAndClear();
    }

    public void setActivityList(List<Activity> messageList) {
        // Swaps the list reference without copying it, so later changes the caller makes to that
        // list show up here.
        activityList = messageList;
    }

    public void addActivityItem(Activity mActivity) {
        activityList.add(mActivity);
    }

    @Override
    public int getCount() {
        return activityList.size();
    }

    @Override
    public Object getItem(int position) {
        return activityList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ActivityHolder holder;
        if (activityList != null && activityList.size() > 0) {

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity, null);
                holder = new ActivityHolder();
                CachedImageView image = (CachedImageView) convertView.findViewById(R.id.image);
                holder.setImage(image);
                image.setLoader(asyncLoader);
                image.setLayoutParams(localLayoutParams);
                // Created once per inflated row. It reads the entity from the view tag at click
                // time, so a recycled row opens whatever entity it currently shows.
                image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, ActivityActivity.class);
                        intent.putExtra("activity", (Activity) v.getTag());
                        mContext.startActivity(intent);
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ActivityHolder) convertView.getTag();
            }
            // Runs for new and recycled rows alike, so the tag and the URL always match the
            // current position.
            final Activity act = activityList.get(position);
            CachedImageView image = holder.getImage();
            image.setTag(act);
            image.recycle();
            image.setImageUrl(Utils.activityThumbUrl(act.getImage()));
            view = convertView;
        }
        return view;
    }
}
