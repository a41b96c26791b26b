/*
 * Expandable-list adapter that shows friends in named groups. It keeps its own copy of the group
 * list, hides groups named "!" and binds each friend row with a name and an avatar loaded through
 * FriendImageTask. Any keyword set by setKeyword is shown in red inside the names. Row clicks and
 * long clicks go to the listeners passed in, which identify the row from the "group_child" string
 * in its tag.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.FriendGroupBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.dratatec.basic.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FriendsAdapter extends BaseExpandableListAdapter{
	
	private OnClickListener clickListener;
	private OnLongClickListener longClickListener;
	private List<FriendGroupBean> groups = new ArrayList<FriendGroupBean>();
	private LayoutInflater inflater;
	private ImageLoader imageLoader;
	private String keyword;
	int headSize;
	
	public FriendsAdapter(Context context,List<FriendGroupBean> groups,LayoutInflater inflater,OnClickListener clickListener,
			OnLongClickListener longClickListener) {
		// Copies the caller's groups, so clear and addGroups change only this adapter's list.
		this.groups.addAll(groups);
		this.clickListener = clickListener;
		this.inflater = inflater;
		imageLoader = new ImageLoader(context,2,1);
		imageLoader.setPlaceholder(context.getResources().getDrawable(R.drawable.default_gray_head_ic));
		// Pixel size of the friend head view; FriendImageTask decodes avatars to it and each
		// request's width is set to it.
		headSize = context.getResources().getDimensionPixelSize(R.dimen.my_friend_head_view_size);
		this.longClickListener = longClickListener;
	}
	
	/**
	 * Returns null instead of throwing when either position is out of range or the group has no
	 * data list, so getChild can be called with any positions.
	 */
	public FriendBean getFriend(int groupPosition,int childPosition) {
		
		//防止越界
		FriendBean friend = null;
		if(groups != null && groupPosition >= 0 && groupPosition < groups.size()) { 
			FriendGroupBean group = groups.get(groupPosition);
			if(group.getData() != null && childPosition >= 0 && childPosition < group.getData().size()) {
				friend = (FriendBean) group.getData().get(childPosition);
			}
		}
		return friend;
	}
	
	public FriendGroupBean getFriendGroup(int groupPosition) {
		// Unlike getFriend this has no bounds check, so getGroup and the view methods rely on the
		// list's own index check.
		return groups.get(groupPosition);
	}
	
	public void recycle() {
		if(imageLoader != null) {
			imageLoader.release();
		}
	}
	
	public void setKeyword(String text) {
		keyword = text;
	}
	
	/**
	 * Appends to the list; a null check covers the case where the list is null.
	 */
	public void addGroups(List<FriendGroupBean> groups) {
		if(this.groups == null) {
			this.groups = new ArrayList<FriendGroupBean>();
		}
		this.groups.addAll(groups);
	}

	public void clear() {
		if (groups != null) {
			groups.clear();
		}
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getFriend(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Packs both positions into one id, for example group 2 child 5 gives 200005. Ids stay
		// distinct only while a group holds fewer than 100000 children.
		return groupPosition * 100000 + childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		FriendChildHolder holder;
		if (convertView == null) {
			holder = new FriendChildHolder(this);
			View v = inflater.inflate(R.layout.friend_child_list_item, parent, false);
			// If inflation gives null, no holder is stored and the method returns the null
			// convertView through the holder check below.
			if(v != null) {
				holder.rowView = v.findViewById(R.id.friendNode);
				holder.nameView = (TextView)v.findViewById(R.id.name);
				holder.countView = (TextView)v.findViewById(R.id.messageNumber);
				holder.iconView = (ImageView)v.findViewById(R.id.icon);
				convertView = v;
				convertView.setTag(holder);
				holder.rowView.setOnClickListener(clickListener);
				holder.rowView.setOnLongClickListener(longClickListener);
			}
		} else {
			holder = (FriendChildHolder) convertView.getTag();
		}
		
		//防止报错
		if(holder == null) {
			return convertView;
		}
		
		// A view can be asked for after the group list has shrunk; the row is then returned
		// without rebinding.
		if(getGroupCount() <= groupPosition) {
			return convertView;
		}
		
		FriendBean item = (FriendBean) getFriendGroup(groupPosition).getData().get(childPosition);
		if(item == null) {
			return convertView;
		}
		
		// The entry named "新的朋友" shows a fixed icon and an unread badge instead of a loaded
		// avatar.
		if("新的朋友".equals(item.getName())) {
			if(item.getUnreadNumber() > 0) {
				holder.countView.setVisibility(View.VISIBLE);
				holder.countView.setText(String.valueOf(item.getUnreadNumber()));
			} else {
				holder.countView.setVisibility(View.GONE);
			}
			//载入图片
			holder.iconView.setImageResource(R.drawable.new_friends_list_item_ic);
			// Called after the fixed icon is set, on a view that may have carried an avatar
			// request in an earlier binding.
			ImageLoader.clearTags(holder.iconView);
		} else {
			// An ordinary friend never shows the badge, which a recycled "新的朋友" row may have left
			// visible.
			holder.countView.setVisibility(View.GONE);
			String fileKey = FileNameUtil.getFileName(item.getAvatar());
			// The cache key joins the file key with both positions, for example "k_1_3" for group
			// 1 child 3. The fallback URL is the service's original-image URL for the same avatar.
			FriendImageTask request = new FriendImageTask(this,fileKey + "_" + groupPosition + "_" + childPosition, item.getAvatar(), holder.iconView, fileKey, childPosition);
			request.setWidth(headSize).setFallbackUrl(ServiceCodes.getServiceOriginalImageUrl(item.getAvatar()));
			imageLoader.load(request);
		}
		String name = item.getFriendName();
		String[] parts = { name };
		String replacement = "";
		//高亮关键字
		if(keyword != null && keyword.length() > 0) {
			if(name.contains(keyword)) {
				replacement = "<font color='#FF0000'>" + TextUtils.htmlEncode(keyword) + "</font>";
				// Pattern.quote makes regex characters in the keyword match literally. The -1
				// limit keeps empty leading and trailing parts, so joining the parts with the
				// highlight puts it back at every match. For example "AnnAnn" with "Ann" splits
				// into three empty strings and joins to two highlighted copies.
				parts = name.split(Pattern.quote(keyword), -1);
			}
		}
		// Only the highlight is markup; the name's own text is escaped.
		for (int i = 0; i < parts.length; i++) {
			parts[i] = TextUtils.htmlEncode(parts[i]);
		}
		holder.nameView.setText(Html.fromHtml(TextUtils.join(replacement, parts)));
		// The row's click and long-click listeners read this "group_child" string to find the
		// friend again.
		holder.rowView.setTag(groupPosition + "_" + childPosition);
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reads the group's data list directly.
		return groups == null ? 0 : groups.get(groupPosition).getData().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getFriendGroup(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups == null ? 0 : groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		FriendGroupHolder holder;
		if (convertView == null) {
			holder = new FriendGroupHolder(this);
			convertView = inflater.inflate(R.layout.friend_group_list_item, parent, false);
			holder.nameView = (TextView) convertView.findViewById(R.id.groupName);
			convertView.setTag(holder);
		} else {
			holder = (FriendGroupHolder)convertView.getTag();
		}
		FriendGroupBean group = getFriendGroup(groupPosition);
		holder.nameView.setText(group.getName());
		
		//名称为"!"的分组隐藏
		if("!".equals(group.getName())) {
			// Both the row and its text are hidden, and the else branch restores them because a
			// recycled header may have been hidden before.
			convertView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.GONE);
		} else {
			convertView.setVisibility(View.VISIBLE);
			holder.nameView.setVisibility(View.VISIBLE);
		}
		
		// The listener is set again on every bind, so recycled headers keep it.
		convertView.setOnClickListener(clickListener);
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are not selectable; clicks come only through the listeners on each row node.
		return false;
	}

}
