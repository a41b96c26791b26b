/*
 * Builds the rows of a blacklist screen from MyBlackListBean items. Each row shows the entry's
 * name and an avatar loaded asynchronously. Its cancel button tells the caller's listener which
 * row was hit through a position tag. The image loader belongs to the adapter and is freed through
 * release() when the list goes away.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.MyBlackListBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.adapter.BaseListAdapter;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.ImageLoader;

import java.util.List;

public class BlackListAdapter extends BaseListAdapter<MyBlackListBean> {
	
	private View.OnClickListener clickListener;
	
	/**
	 * Avatar decode width: 49dp, converted to pixels once in the constructor.
	 */
	private final int avatarSize;
	
	private ImageLoader imageLoader;
	
	public BlackListAdapter(Context context, List<MyBlackListBean> list,View.OnClickListener clickListener) {
		super(context, list);
		this.clickListener = clickListener;
		this.avatarSize = (int) AppUtils.dipToPx(context, 49);
		imageLoader = new ImageLoader(context,1);
	}
	
	@Override
	public void release() {
		if(imageLoader!=null)
		imageLoader.release();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.my_black_list_item_view,parent, false);
			holder=new ItemHolder(this);
			holder.headerView = convertView.findViewById(R.id.blackNode);
			holder.avatarView =(ImageView) convertView.findViewById(R.id.headImage);
			holder.titleView = (TextView) convertView .findViewById(R.id.nameTv);
			holder.footerView=convertView.findViewById(R.id.cancelBtn);
			// The listener is attached only when a row is inflated. Recycled rows keep it, and the
			// position tag set on each bind tells it which item was hit.
			holder.footerView.setOnClickListener(clickListener);
			convertView.setTag(holder);
		}else{
			holder = (ItemHolder) convertView.getTag();
		}
		MyBlackListBean bean  = getItem(position);
		holder.titleView.setText(bean.getName());
		String name=FileNameUtil.getFileName(bean.getAvatar());
		// The tag joins the file name and the position, for example a.jpg at row 3 gives a.jpg_3,
		// so each row gets its own tag even when entries share an avatar file.
		ImageLoadTask task = new ImageLoadTask(this, name+"_"+position, bean.getAvatar(), holder.avatarView, name, position);
		task.setWidth(avatarSize);
		imageLoader.load(task);
		holder.footerView.setTag(position);
		return decorateView(convertView, position);
	}
}
