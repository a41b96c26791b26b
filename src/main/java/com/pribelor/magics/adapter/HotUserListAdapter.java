/*
 * List adapter for suggested users, where each row shows a circular avatar, a name and a
 * friend-request control. Rows are recycled through HotUserViewHolder. On every bind the avatar is
 * requested from an ImageLoader that shows a grey head placeholder meanwhile, and bindApplyState
 * maps the user's apply state onto the button and the spinner. The row and its button share one
 * click listener and both carry the row position as their tag.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.HotUserBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.adapter.BaseListAdapter;
import com.dratatec.basic.util.ImageLoader;

import java.util.List;

public class HotUserListAdapter extends BaseListAdapter<HotUserBean> {

	private ImageLoader imageLoader;
	/**
	 * Pixel size of the avatar view, used as the decode width for each avatar request.
	 */
	private final int headSize;
	/**
	 * The button label is read from resources once, instead of on every bind.
	 */
	private final String applyText;
	private View.OnClickListener clickListener;

	public HotUserListAdapter(Context context, List<HotUserBean> users,
			View.OnClickListener clickListener) {
		super(context, users);
		this.clickListener = clickListener;
		imageLoader = new ImageLoader(context, 5, 2, Constant.AR_CACHE_DIR);
		// The grey head drawable is shown while an avatar is loading.
		imageLoader
				.setPlaceholder(context.getResources().getDrawable(
						R.drawable.default_gray_head_ic));
		headSize = context.getResources().getDimensionPixelSize(
				R.dimen.my_friend_head_view_size);
		applyText = context.getResources().getString(R.string.apply_friend_btn_text);
	}

	@Override
	public void release() {
		if (imageLoader != null) {
			imageLoader.release();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HotUserViewHolder holder = null;
		if (convertView == null) {
			holder = new HotUserViewHolder(this);
			convertView = inflater.inflate(R.layout.user_list_item_view,
					parent, false);
			if (convertView != null) {
				holder.rowView = convertView.findViewById(R.id.fNode);
				holder.progressView = convertView.findViewById(R.id.progressBar);
				holder.iconView = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.applyButton = (Button) convertView
						.findViewById(R.id.applyBtn);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				// The row and the button share one listener and are attached only at inflation.
				// The position tags set on each bind are what identify the row.
				holder.rowView.setOnClickListener(clickListener);
				holder.applyButton.setOnClickListener(clickListener);
				convertView.setTag(holder);
			}
		} else {
			holder = (HotUserViewHolder) convertView.getTag();
		}
		UserInfoBean bean = getItem(position);
		String imageUrl = bean.getUserIcon();
		String cacheKey = FileNameUtil.getFileName(imageUrl);
		// The key is the file name plus the position, so the same avatar URL in two rows gives two
		// separate requests.
		String iconUrl = cacheKey + "_" + position;
		HotUserImageTask task = new HotUserImageTask(this, iconUrl, imageUrl,
				holder.iconView, cacheKey, position);
		task.setWidth(headSize);
		imageLoader.load(task);
		holder.nameView.setText(bean.getUserName());
		holder.rowView.setTag(position);
		// The apply state is re-applied on every bind, because a recycled row still shows the
		// previous user's button.
		bindApplyState(holder, bean);
		holder.applyButton.setTag(position);		
		return convertView;
	}
	
	private void bindApplyState(HotUserViewHolder holder, UserInfoBean bean) {
		// State 0 offers the request, state 1 hides the button behind the spinner (INVISIBLE keeps
		// its space) and state 2 shows a grey waiting label. Any other value changes nothing, so a
		// recycled row keeps the look of its previous user.
		int state = bean.getApplyState();
		switch(state) {
		case 0:
			holder.applyButton.setVisibility(View.VISIBLE);
			holder.progressView.setVisibility(View.GONE);
			holder.applyButton.setText(applyText);
			holder.applyButton.setBackgroundResource(R.drawable.fast_register_button_bg);
			break;
		case 1:
			holder.applyButton.setVisibility(View.INVISIBLE);
			holder.progressView.setVisibility(View.VISIBLE);
			break;
		case 2:
			holder.applyButton.setVisibility(View.VISIBLE);
			holder.progressView.setVisibility(View.GONE);
			holder.applyButton.setText("等待确认");
			holder.applyButton.setBackgroundResource(R.drawable.bind_sso_gray_btn_bg);
			break;
		}
	}
}
