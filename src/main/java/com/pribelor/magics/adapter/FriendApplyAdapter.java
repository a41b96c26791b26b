/*
 * Binds FriendApplyBean items to rows with the sender's avatar, the sender's name and an accept
 * button whose look follows the item's state. getView recycles rows through a FriendApplyHolder
 * stored as the view's tag and resets any horizontal offset on a recycled row. It then starts a
 * circular avatar load through FriendApplyLoadTask and returns the row through startAnim. The
 * button shares one click listener and carries the row position as its tag; release frees the
 * image loader.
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
import com.pribelor.magics.entity.FriendApplyBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.nineoldandroids.view.ViewHelper;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.util.ImageLoader;

import java.util.List;

/**
 * 朋友申请 适配器
 */
public class FriendApplyAdapter extends BasicAdapter<FriendApplyBean> {
	
	private View.OnClickListener clickListener;
	private ImageLoader imageLoader;
	/**
	 * Package-private so FriendApplyLoadTask can decode avatars at this size; read from the
	 * my_friend_head_view_size dimension in pixels.
	 */
	int avatarSize;

	public FriendApplyAdapter(Context context, List<FriendApplyBean> applyList, View.OnClickListener clickListener) {
		super(context, applyList);
		this.clickListener = clickListener;
        imageLoader = new ImageLoader(context, 3,1,Constant.AR_CACHE_DIR);
        imageLoader.setPlaceholder(context.getResources().getDrawable(R.drawable.ic_launcher));
        avatarSize = context.getResources().getDimensionPixelSize(R.dimen.my_friend_head_view_size);
	}

	
	/**
	 * State 0 shows the button with the text "同意" and hides the progress bar, and state 1 swaps
	 * the button for the progress bar. Any value outside 0 to 2 leaves both views as the recycled
	 * row had them.
	 */
	private void bindApplyState(FriendApplyHolder holder, int state) {
		switch (state) {
		case 0:
			holder.applyButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.applyButton.setText("同意");
			break;
			
		case 1: // process
			holder.applyButton.setVisibility(View.GONE);
			holder.progressBar.setVisibility(View.VISIBLE);
			break;
			
		case 2: // apply done
			holder.applyButton.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.applyButton.setVisibility(View.GONE);
			holder.applyButton.setText("聊天");
			break;

		default:
			break;
		}
	}
	
	@Override
	public void release() {
		if (imageLoader == null) {
			return;
		}
		imageLoader.release();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendApplyHolder holder;
		if (convertView == null) {
			holder = new FriendApplyHolder(this);
	        convertView = this.inflater.inflate(R.layout.user_list_item_view, parent, false);
	        if (convertView != null) {
	        	holder.node = convertView.findViewById(R.id.fNode);
	        	holder.progressBar = convertView.findViewById(R.id.progressBar);
	        	holder.iconView = (ImageView)convertView.findViewById(R.id.icon);
	        	holder.applyButton = (Button)convertView.findViewById(R.id.applyBtn);
	        	holder.nameView = (TextView)convertView.findViewById(R.id.name);      	
	        	holder.applyButton.setOnClickListener(clickListener);
	        	convertView.setTag(holder);
	        }
		}else {
			// A recycled row may keep a horizontal offset from earlier use; it is reset to 0
			// before rebinding so the row draws in place.
			if(ViewHelper.getTranslationX(convertView)!=0.0F){
				ViewHelper.setTranslationX(convertView,0.0F);
            }
            holder = (FriendApplyHolder) convertView.getTag();
		}
		FriendApplyBean applyBean = getItem(position);
		String fileName = FileNameUtil.toFileName(applyBean.getFromAvatar());        
        // The key is the file name plus the position, such as "x_4" for position 4.
        FriendApplyLoadTask loadTask = new FriendApplyLoadTask(this,fileName + "_" + position,applyBean.getFromAvatar(),holder.iconView,fileName,position);
        loadTask.setWidth(avatarSize);
        imageLoader.load(loadTask);
        holder.nameView.setText(applyBean.getFromName());
        holder.node.setTag(position);
        bindApplyState(holder,applyBean.getState());
        
        // The position tag lets the shared listener find which application the button belongs to.
        holder.applyButton.setTag(position);
        
        return startAnim(convertView, position);
	}
}
