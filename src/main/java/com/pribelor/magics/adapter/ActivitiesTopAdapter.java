/*
 * Binds each ActivitiesListTopBean of a ranking list to a row showing the name, an activity count,
 * a praise count, the avatar and a friend button. getView reuses row views through a
 * MiscViewHolder kept in the view's tag, and on every bind it starts an avatar load through the
 * shared ImageLoader. One View.OnClickListener is attached to both the row node and the button,
 * and both carry the row position in their tag so the listener can find the item. Labels, avatar
 * size and the current user's id are read once in the constructor; release frees the loader.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.ActivitiesListTopBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;
import com.dratatec.basic.util.ImageRequest;
import com.dratatec.basic.util.StringUtils;

import java.util.List;

/**
 * 活动达人榜 适配器
 */
public class ActivitiesTopAdapter extends BasicAdapter<ActivitiesListTopBean> {
	
	/**
	 * Shared by every row; it learns which row was clicked only from the clicked view's position
	 * tag.
	 */
	private View.OnClickListener clickListener;
	private ImageLoader imageLoader;
	private final String harvestText;
	private final String praiseText;
	private final String activeText;
	private final String addFriendText;
	private final String waitReplyText;
	private final String friendText;
	private final int avatarSize;
	/**
	 * Parsed once with -1 passed as the fallback argument, then compared with each row's huid to
	 * hide the button on the user's own row.
	 */
	private final int currentHuId; // 当前用户的 id


	public ActivitiesTopAdapter(Context context, List<ActivitiesListTopBean> topBean, View.OnClickListener clickListener) {
		super(context, topBean);
		this.clickListener = clickListener;
		imageLoader = new ImageLoader(context, 5, 1);
		imageLoader.setPlaceholder(context.getResources().getDrawable(R.drawable.default_gray_head_ic));
		harvestText = context.getString(R.string.harvest_text);
		praiseText = context.getString(R.string.praise_text);
		activeText = context.getString(R.string.active_number_text);
		// 50 dp converted to pixels once and passed as the width of every avatar request.
		avatarSize = (int) AppUtils.dipToPx(context, 50.0f);
		addFriendText = context.getString(R.string.add_friend_text);
		waitReplyText = context.getString(R.string.wait_friend_reply_text);
		friendText = context.getString(R.string.we_are_friend_text);
		// getCurrentUser() must return a user when the adapter is built, since getHuId() is called
		// on the result directly.
		currentHuId = StringUtils.parseInt(PribeLorApplication.getCurrentUser().getHuId(), -1);
	}

	/**
	 * 按好友状态设置按钮：1 已是好友，2 等待回复，其他 加好友
	 */
	private void bindFriendButton(TextView view, ActivitiesListTopBean topBean) {
		// Any value other than 1 or 2, such as 0 or 3, falls to the default branch and shows the
		// add-friend label.
		switch (topBean.getIsFriend()) {
   			case 1:  // friend
   				view.setText(friendText);
   				view.setBackgroundResource(R.drawable.bind_sso_gray_btn_bg);
   				break;
   			case 2:  // 等待回复
   		        view.setText(waitReplyText);
   		        view.setBackgroundResource(R.drawable.bind_sso_gray_btn_bg);
   		        break;	
			default:
				view.setText(addFriendText);
		        view.setBackgroundResource(R.drawable.fast_register_button_bg);
				break;
		}
	}

	@Override
	public void release() {
        // release can run when the loader is null; it then does nothing.
        if (imageLoader == null) {
			return;
		}
		imageLoader.release();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MiscViewHolder holder;
		// A row is inflated and its holder built only when there is no view to recycle. Listeners
		// are bound here just once because they read the position from tags rather than capturing
		// it.
		if (convertView == null) {
			holder = new MiscViewHolder(this);
	        convertView = this.inflater.inflate(R.layout.activities_top_list_item, parent, false);
	        if (convertView != null) {
	        	holder.node = convertView.findViewById(R.id.node1);
	        	holder.image = (ImageView)convertView.findViewById(R.id.headImage);
	        	holder.firstText = (TextView)convertView.findViewById(R.id.uName);
	        	holder.secondText = (TextView)convertView.findViewById(R.id.t1);
	        	holder.thirdText = (TextView)convertView.findViewById(R.id.t2);
	        	holder.fourthText = (TextView)convertView.findViewById(R.id.addFriendBtn);
	        	holder.node.setOnClickListener(clickListener);
	        	holder.fourthText.setOnClickListener(clickListener);
	        	convertView.setTag(holder);
	        }
		}else {
            // A recycled view already carries its holder as tag, so its child views are not looked
            // up again.
            holder = (MiscViewHolder) convertView.getTag();
		}
		ActivitiesListTopBean topBean = getItem(position);		
		// Tags are rewritten on each bind because a recycled row may now show a different
		// position.
		holder.node.setTag(position);
		
		holder.fourthText.setTag(position);
		holder.firstText.setText(topBean.getName());  // 姓名
		// For an activity count of 12 this reads as the label, a full-width colon, then 12.
		holder.secondText.setText(activeText +"：" + topBean.getTotal_activity_hmsg_num()); //活跃度
		holder.thirdText.setText(harvestText + "：" + topBean.getTotal_activity_praise_num() + praiseText); //获赞
		
		// The request key joins the file name derived from the avatar URL with the position; file
		// name "x" at position 3 gives "x_3".
		String fileName = FileNameUtil.toFileName(topBean.getAvatar());
        ImageRequest imageRequest = new PlainImageRequest(this,fileName + "_" + position, topBean.getAvatar(),holder.image, fileName, position);
		imageRequest.setWidth(avatarSize);
		imageLoader.load(imageRequest);
		
		// It is yourself which show no button
		if (currentHuId == topBean.getHuid()) {
			holder.fourthText.setVisibility(View.GONE);
		}else {
			// Visibility is set in both branches because a recycled row may have been hidden as
			// the user's own entry.
			holder.fourthText.setVisibility(View.VISIBLE);
		}		
		// Runs for every row, whether the button is hidden or shown.
		bindFriendButton(holder.fourthText, topBean);
		return convertView;
	}
}
