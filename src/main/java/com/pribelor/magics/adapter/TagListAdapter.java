/*
 * Lists tag strings in rows of dialog_main_tag_item. The row whose text equals the tag given at
 * construction is drawn in 0xFF47147A and every other row in 0xFF333333. The constructor also
 * reads the user info from the application and creates an AsyncBitmapLoader sized to the initial
 * tag count.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.utils.AsyncBitmapLoader;

import java.util.List;

import org.json.JSONObject;

public class TagListAdapter extends BaseAdapter {
	private Context context = null;
	private List<String> tagList = null;
	private AsyncBitmapLoader asyncLoader = null;
	private JSONObject userInfo;
	private String mTag;
	
	public TagListAdapter( Context context , List<String> tagList , String tag ) {
		mTag = tag;
		this.context = context;
		userInfo = ((PribeLorApplication)context.getApplicationContext()).getUserInfo();
		this.tagList = tagList;
		// The loader is sized from the list at construction; tags added later do not change it.
		this.asyncLoader = new AsyncBitmapLoader(tagList.size() );
	}

	public List<String> getTagList() {
		return this.tagList;
	}
	
	public AsyncBitmapLoader getAsyncLoader() {
		return asyncLoader;
	}

	public void setAsyncLoader(AsyncBitmapLoader asyncLoader) {
		this.asyncLoader = asyncLoader;
	}

	public void setTagList(List<String> tagList)
	{
		 this.tagList = tagList;
	}

	public void addTagItem(String tag) {
		tagList.add(tag);
	}

	@Override
	public int getCount() {
		return tagList.size();
	}

	@Override
	public Object getItem(int position) {
		return tagList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.dialog_main_tag_item, null);
		}
		final TextView tvTag = (TextView)convertView.findViewById( R.id.tvTag );
		tvTag.setText(tagList.get(position));
		// mTag must not be null here, or this comparison throws.
		if( mTag.equals(tagList.get(position))) {
			tvTag.setTextColor(0xFF47147A);
		} else {
			tvTag.setTextColor(0xFF333333);
		}
		return convertView;
	}

	
}
