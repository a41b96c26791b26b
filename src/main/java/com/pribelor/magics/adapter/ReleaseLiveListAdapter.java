/*
 * List adapter that shows only the name of each releasable live item. The node view carries the
 * row position as its tag, so the shared click listener can tell which row was clicked.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.ReleaseLiveListBean;
import com.pribelor.magics.adapter.BaseListAdapter;

import java.util.List;

public class ReleaseLiveListAdapter extends BaseListAdapter<ReleaseLiveListBean> {

	private View.OnClickListener clickListener;

	public ReleaseLiveListAdapter(Context context, List<ReleaseLiveListBean> items, View.OnClickListener listener) {
		super(context, items);
		clickListener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ReleaseLiveViewHolder holder = null;
		if (convertView == null) {
			holder = new ReleaseLiveViewHolder(this);
			convertView = inflater.inflate(R.layout.release_live_list_item_view,
					parent, false);
			if (convertView != null) {
				holder.liveNode = convertView.findViewById(R.id.liveNode);
				holder.nameView = (TextView) convertView.findViewById(R.id.name);
				// The listener is attached only at inflation. Recycled rows keep it, and only
				// their position tag is updated.
				holder.liveNode.setOnClickListener(clickListener);
				convertView.setTag(holder);
			}
		} else {
			holder = (ReleaseLiveViewHolder) convertView.getTag();
		}
		ReleaseLiveListBean bean = getItem(position);
		// A null item skips binding, so a recycled row keeps the previous item's name and position
		// tag.
		if (bean != null) {
			holder.nameView.setText(bean.getName());
			holder.liveNode.setTag(position);
		}
		return convertView;
	}
}
