/*
 * List adapter for contact rows. getView inflates each row once, keeps its views in a
 * ContactHolder and rebinds the name and the send button's position tag on every call. Each row
 * then goes through the base class startAnim.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.bean.ContactBean;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;

import java.util.List;

/**
 * 通讯录列表
 */
public class ContactsAdapter extends BasicAdapter<ContactBean>{

	private OnClickListener clickListener;
	private ImageLoader imageLoader;
	private final int rowHeight;
	
	public ContactsAdapter(Context context, List<ContactBean> data,OnClickListener clickListener) {
		super(context, data);
		this.clickListener = clickListener;
		// 49dp converted to pixels for this screen's density, for example 147px at density 3.
		rowHeight = (int) AppUtils.dipToPx(context, 49);
		imageLoader = new ImageLoader(context,1);
	}
	
	@Override
	public void recycle() {
		if (imageLoader != null) {
			// Releases the loader built in the constructor; the list should call recycle when it
			// no longer needs the adapter.
			imageLoader.release();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContactHolder holder;
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.my_contacts_list_item_view, parent, false);
			holder = new ContactHolder(this);
			holder.contactsNode = convertView.findViewById(R.id.contactsNode);
			holder.nameView = (TextView) convertView.findViewById(R.id.nameTv);
			holder.sendView = convertView.findViewById(R.id.sendMsg);
			// The listener is attached only when a row is inflated, and recycled rows keep it.
			// Every row shares one listener, which tells rows apart by the tag set below.
			holder.sendView.setOnClickListener(clickListener);
			convertView.setTag(holder);
		} else {
			holder = (ContactHolder) convertView.getTag();
		}
		
		ContactBean contact = getItem(position);
		holder.nameView.setText(contact.getName());
		// The tag is reset on every bind because a recycled row would otherwise report the
		// position it showed before.
		holder.sendView.setTag(position);
		// The bound row goes through the base class entry animation before it is returned.
		return startAnim(convertView, position);
	}
}
