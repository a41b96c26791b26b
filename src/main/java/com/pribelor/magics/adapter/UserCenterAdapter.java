package com.pribelor.magics.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratatec.basic.adapter.BasicAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelor.magics.R;
import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.pribelor.magics.entity.UserCenter;
import com.pribelor.magics.view.ImageViewTag;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's posts by day: each row shows the day and the day's pictures three to a line. A picture
 * (id imageView) carries the row position as its tag and its index in the day as its obj, and
 * goes to the click listener (a camera entry carries the obj "camear"). setData shows a new list
 * at once.
 */
public class UserCenterAdapter extends BasicAdapter<UserCenter> {

	private static final int COLUMNS = 3;

	private static final String CAMERA_ENTRY = "camear";

	private final View.OnClickListener clickListener;

	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public UserCenterAdapter(Activity activity, View.OnClickListener clickListener) {
		super(activity, new ArrayList<UserCenter>());
		this.clickListener = clickListener;
	}

	@Override
	public void setData(List<UserCenter> data) {
		super.setData(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, context.getResources().getDisplayMetrics());
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setPadding(spacing * 2, spacing * 2, spacing * 2, spacing);
		UserCenter day = getItem(position);
		TextView dayText = new TextView(context);
		dayText.setText(day.index_day);
		row.addView(dayText);
		List<MyCircleMessageItemBean> pictures = day.list_hMsg == null ? new ArrayList<MyCircleMessageItemBean>() : day.list_hMsg;
		int cellSize = (context.getResources().getDisplayMetrics().widthPixels - row.getPaddingLeft() - row.getPaddingRight() - spacing * (COLUMNS - 1)) / COLUMNS;
		LinearLayout line = null;
		for (int i = 0; i < pictures.size(); i++) {
			if (i % COLUMNS == 0) {
				line = new LinearLayout(context);
				line.setPadding(0, spacing, 0, 0);
				row.addView(line);
			}
			ImageViewTag picture = new ImageViewTag(context);
			picture.setId(R.id.imageView);
			picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
			picture.setTag(position);
			picture.setOnClickListener(clickListener);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(cellSize, cellSize);
			params.rightMargin = i % COLUMNS == COLUMNS - 1 ? 0 : spacing;
			line.addView(picture, params);
			// The screen's own centre puts a "camear" entry first on today, a cell that opens the
			// camera; its obj says so instead of giving an index.
			if (CAMERA_ENTRY.equals(pictures.get(i).get_id())) {
				picture.setObj(CAMERA_ENTRY);
				picture.setImageResource(R.drawable.float_camera_button);
			} else {
				picture.setObj(i);
				ImageLoader.getInstance().displayImage(pictures.get(i).getAbleImageUrl(), picture, options);
			}
		}
		return row;
	}
}
