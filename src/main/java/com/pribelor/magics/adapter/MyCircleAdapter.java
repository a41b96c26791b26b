/*
 * Expandable-list adapter for dated circle posts. Each group is a day and month header, and it has
 * exactly one child that shows the group's items as a grid of up to nine image cells in three
 * rows. Images load through one shared ImageLoader as CircleImageTask requests. Items with audio
 * send an AudioRequest through the application queue, whose listeners store the result in the
 * video icon's tag. getImageQueue gives the list a scroll listener tied to the same loader.
 */
package com.pribelor.magics.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.MyCircleMessageBean;
import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.pribelor.magics.net.AudioRequest;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ImageViewTag;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ScrollListener;
import com.dratatec.basic.util.TimeFormat;
import com.dratatec.basic.util.ViewMeasureUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈消息适配器
 */
public class MyCircleAdapter extends BaseExpandableListAdapter {

	private List<MyCircleMessageBean> messages;
	private OnClickListener clickListener;
	private LayoutInflater inflater;
	private Context context = null;
	private final int itemWidth;
	private final int itemHeight;
	private ImageLoader imageLoader;

	public MyCircleAdapter(Context context, OnClickListener clickListener,
			List<MyCircleMessageBean> items) {
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.clickListener = clickListener;
		// The caller's list is kept, not copied, so addMessages and clear also change the list the
		// caller passed in.
		this.messages = items;

		// The context must be an Activity or this cast throws. Each cell is a third of the screen
		// width less 56dp. For example a 1080px screen at density 3 gives (1080 - 168) / 3 = 304px
		// wide and (int) (304 * 16 / 9) = 540px tall.
		itemWidth = (int) ((AppUtils.getScreenWidth((Activity) context) - AppUtils.dipToPx(context, 56.0f)) / 3.0f);
		//高度按16:9计算
		itemHeight = (int) (itemWidth * (16 / 9.0f));
		imageLoader = new ImageLoader(context, 10, 1);
		// Set on the shared loader, whose requests also name each slot's progress view as their
		// placeholder view.
		imageLoader.setKeepPlaceholder(true);
	}

	/**
	 * 绑定图像
	 */
	@SuppressLint("NewApi")
	private void bindImage(int groupPosition, int childPosition,
			ImageViewTag imageTag,View target, MyCircleMessageItemBean messageBean) {
		// Here childPosition is the slot index within the grid. For example group 2 slot 4 gives
		// 2004, which is appended to the cache key and passed as the request's last argument, so
		// each slot of each group gets its own request.
		int index = groupPosition * 1000 + childPosition;
		imageTag.setVisibility(View.VISIBLE);
		imageTag.setObj(messageBean);
		// The bean stored as the view's object is given its slot and group positions, so a click
		// on the cell can be traced back to them.
		messageBean.setCurrentPosition(childPosition);

		if (childPosition == 0) {
			// Only slot 0 is cleared to the default background before loading.
			imageTag.setImageDrawable(null);
			imageTag.setBackgroundResource(R.drawable.circle_default_bg);
		}

		messageBean.setGroupPosition(groupPosition);
		String sourcePicName = messageBean.getSource_pic_name();
		String key = FileNameUtil.getFileName(sourcePicName);
		CircleImageTask request = new CircleImageTask(this,key + index, sourcePicName,
				imageTag,key,index);
		// The cell's progress view is given as the placeholder view, and the decode width is the
		// computed cell width.
		request.setWidth(itemWidth).setPlaceholderView(target);
		request.setFallbackUrl(ServiceCodes.getServiceOriginalImageUrl(sourcePicName));
		imageLoader.load(request);

	}

	/**
	 * 绑定子项控件
	 */
	private void bindChild(CircleChildHolder holder,
			List<MyCircleMessageItemBean> items, int groupPosition) {
		int i = 0;
		int len = items == null ? 0 : items.size();
		// 1.默认全部图片都隐藏
		for (i = 0; i < 9; i++) {
			holder.images[i].setVisibility(View.INVISIBLE);
			if (i < 8) {
				holder.videoIcons[i].setVisibility(View.GONE);
				holder.progressViews[i].setVisibility(View.GONE);
			}
		}
		// 2.显示有图片的
		if (len <= 3) {
			holder.rowOne.setVisibility(View.VISIBLE);
			holder.rowTwo.setVisibility(View.GONE);
			holder.rowThree.setVisibility(View.GONE);
			// Slots beyond the item count get ImageLoader.clearTags before any bound slots are
			// loaded.
			for (i = len; i < 9; i++) {
				ImageLoader.clearTags(holder.images[i]);
			}
			boolean isFunctionButton = false;
			// 1--3张图片
			if (groupPosition == 0 && len > 0 && -1 == items.get(0).getId()) {
				isFunctionButton = true;
				holder.images[0].setObj("-10");
				holder.images[0].setVisibility(View.VISIBLE);
				holder.images[0].setScaleType(ScaleType.CENTER);
				holder.images[0].setBackgroundResource(R.drawable.my_circle_func_bg);
				holder.images[0].setImageResource(R.drawable.my_circle_func_add_ic);
			}
			if (!isFunctionButton) {
				for (i = 0; i < len; i++) {
					bindImage(groupPosition, i, holder.images[i],
							holder.progressViews[i], items.get(i));
					bindAudio(items.get(i),
							holder.videoIcons[i]);
				}
			}
		} else if (len > 3 && len <= 6) {
			holder.rowOne.setVisibility(View.VISIBLE);
			holder.rowTwo.setVisibility(View.VISIBLE);
			holder.rowThree.setVisibility(View.GONE);
			for (i = len; i < 9; i++) {
				ImageLoader.clearTags(holder.images[i]);
			}
			// 4--6张图片
			for (i = 0; i < len; i++) {
				bindImage(groupPosition, i, holder.images[i],holder.progressViews[i],
						items.get(i));
				bindAudio(items.get(i),
						holder.videoIcons[i]);
			}
		} else {
			holder.rowOne.setVisibility(View.VISIBLE);
			holder.rowTwo.setVisibility(View.VISIBLE);
			holder.rowThree.setVisibility(View.VISIBLE);
			for (i = len; i < 9; i++) {
				ImageLoader.clearTags(holder.images[i]);
			}

			// With nine or more items, slot 8 shows as an extra cell carrying the first item and
			// no image is loaded into it. With 7 or 8 items it is hidden and its listener removed.
			// For example 12 items bind slots 0 to 7 and show slot 8 as the extra cell.
			if (len >= 9) {
				holder.images[8].setVisibility(View.VISIBLE);
				holder.images[8].setObj(items.get(0));
				holder.images[8].setScaleType(ScaleType.CENTER);
				holder.images[8].setOnClickListener(clickListener);
			} else {
				holder.images[8].setVisibility(View.INVISIBLE);
				holder.images[8].setOnClickListener(null);
			}
			// 7--9张图片
			for (i = 0; i < Math.min(len, 8); i++) {
				bindImage(groupPosition, i, holder.images[i],holder.progressViews[i],
						items.get(i));
				bindAudio(items.get(i),
						holder.videoIcons[i]);
			}
		}
	}

	private void bindAudio(MyCircleMessageItemBean item, ImageView imageView) {
		// Without audio the tag is reset to "", the same value the error listener writes, so a
		// recycled icon drops the response from its last item.
		if (TextUtils.isEmpty(item.getSource_audio_name())) {
			imageView.setVisibility(View.GONE);
			imageView.setTag("");
		} else {
			imageView.setVisibility(View.VISIBLE);
			// A new request is queued on every bind of an item with audio, and its result is
			// written to the icon's tag by TagSuccessListener.
			AudioRequest audioTask = new AudioRequest(
					item.getSource_audio_name(), null,
					new TagSuccessListener(this,imageView), new TagErrorListener(this,imageView));
			PribeLorApplication.getInstance().addToRequestQueue(audioTask);
		}
	}

	public MyCircleMessageBean getMessage(int position) {
		// Returns null only when there is no list; an out-of-range position still throws.
		return messages == null ? null : messages.get(position);
	}
	
	public ScrollListener getImageQueue() {
		// 18 is passed to the loader along with the scroll listener it builds.
		return imageLoader.createScrollListenerWithQueue(18);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItems(groupPosition, childPosition);
	}
	
	public List<MyCircleMessageItemBean> getChildItems(int groupPosition,int childPosition) {
		// childPosition is ignored: each group has one child, which stands for the group's whole
		// item list, and the result may be null.
		return  (messages != null && messages.get(groupPosition).getData() != null )? messages.get(groupPosition).getData():null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Since the only child position is 0, the id works out to groupPosition * 1000.
		return groupPosition * 1000 + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CircleChildHolder holder;
		if (convertView == null) {
			holder = new CircleChildHolder(this);
			convertView = inflater.inflate(R.layout.my_cricle_child_item_view,
					parent, false);

			holder.rowOne = convertView.findViewById(R.id.childItem1);
			holder.rowTwo = convertView.findViewById(R.id.childItem2);
			holder.rowThree = convertView.findViewById(R.id.childItem3);
			holder.images[0] = (ImageViewTag) convertView.findViewById(R.id.image1);
			holder.images[1] = (ImageViewTag) convertView.findViewById(R.id.image2);
			holder.images[2] = (ImageViewTag) convertView.findViewById(R.id.image3);
			holder.images[3] = (ImageViewTag) convertView.findViewById(R.id.image4);
			holder.images[4] = (ImageViewTag) convertView.findViewById(R.id.image5);
			holder.images[5] = (ImageViewTag) convertView.findViewById(R.id.image6);
			holder.images[6] = (ImageViewTag) convertView.findViewById(R.id.image7);
			holder.images[7] = (ImageViewTag) convertView.findViewById(R.id.image8);
			holder.images[8] = (ImageViewTag) convertView.findViewById(R.id.image9);
			holder.videoIcons[0] = (ImageView) convertView.findViewById(R.id.vedio1);
			holder.videoIcons[1] = (ImageView) convertView.findViewById(R.id.vedio2);
			holder.videoIcons[2] = (ImageView) convertView.findViewById(R.id.vedio3);
			holder.videoIcons[3] = (ImageView) convertView.findViewById(R.id.vedio4);
			holder.videoIcons[4] = (ImageView) convertView.findViewById(R.id.vedio5);
			holder.videoIcons[5] = (ImageView) convertView.findViewById(R.id.vedio6);
			holder.videoIcons[6] = (ImageView) convertView.findViewById(R.id.vedio7);
			holder.videoIcons[7] = (ImageView) convertView.findViewById(R.id.vedio8);
			holder.progressViews[0] = convertView.findViewById(R.id.progress1);
			holder.progressViews[1] = convertView.findViewById(R.id.progress2);
			holder.progressViews[2] = convertView.findViewById(R.id.progress3);
			holder.progressViews[3] = convertView.findViewById(R.id.progress4);
			holder.progressViews[4] = convertView.findViewById(R.id.progress5);
			holder.progressViews[5] = convertView.findViewById(R.id.progress6);
			holder.progressViews[6] = convertView.findViewById(R.id.progress7);
			holder.progressViews[7] = convertView.findViewById(R.id.progress8);

			// Every one of the nine cells gets the same computed size and the shared click
			// listener once, when the row is inflated.
			for (int i = 0; i < 9; i++) {
				ViewMeasureUtil.setSize(holder.images[i], itemWidth, itemHeight);
				holder.images[i].setOnClickListener(clickListener);
			}
			ViewMeasureUtil.setSize(holder.images[8], itemWidth, itemHeight);

			convertView.setTag(holder);
		} else {
			holder = (CircleChildHolder) convertView.getTag();
		}

		bindChild(holder, getChildItems(groupPosition, childPosition), groupPosition);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child, the image grid, as long as the list is not empty.
		return (messages != null && messages.size() != 0) ? 1 : 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getMessage(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return messages == null ? 0 : messages.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	public void addMessages(List<MyCircleMessageBean> messages) {
		if(this.messages == null) {
			this.messages = new ArrayList<MyCircleMessageBean>();
		}
		this.messages.addAll(messages);
	}

	public void clear() {
		if(messages != null) {
			messages.clear();
		}
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		CircleGroupHolder holder;
		if (convertView == null) {
			holder = new CircleGroupHolder(this);
			convertView = inflater.inflate(R.layout.my_cricle_group_item_view,
					parent, false);
			holder.nodeView = convertView.findViewById(R.id.circleGroupNode);
			holder.dayView = (TextView) convertView.findViewById(R.id.dayText);
			holder.monthView = (TextView) convertView
					.findViewById(R.id.monthText);
			// The header listener is set only when the view is inflated and stays with the view
			// when it is recycled.
			convertView.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (CircleGroupHolder) convertView.getTag();
		}

		MyCircleMessageBean info = getMessage(groupPosition);
		// Groups whose index day is "!" are hidden, and the else branch shows recycled headers
		// again.
		if ("!".equals(info.getIndexDay())) {
			convertView.setVisibility(View.GONE);
			holder.nodeView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			holder.nodeView.setVisibility(View.VISIBLE);
		}
		holder.dayView.setText(info.getDay());
		// 获取月份的值
		holder.monthView
				.setText(TimeFormat.toChineseMonth(info.getMonth()) + "月");
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; clicks come through the listeners on each image cell.
		return false;
	}
}
