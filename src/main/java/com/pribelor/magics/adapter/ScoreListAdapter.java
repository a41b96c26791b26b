/*
 * Shows a list of scores, each with a round avatar, the user's name, the score followed by two
 * localized strings, and a formatted time. Avatars load through a CachedBitmapLoader subclass that
 * decodes downloaded bytes and crops them round at 35 dip. Row views are reused through a
 * ScoreHolder stored as the view's tag. Tapping an avatar opens MyHomeActivity with that row's
 * user id.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.MyHomeActivity;
import com.pribelor.magics.common.RoundedImageView;
import com.pribelor.magics.entity.Score;
import com.pribelor.magics.hold.ScoreHolder;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;

import java.util.List;

import org.json.JSONObject;

public class ScoreListAdapter extends BaseAdapter {
	private Context mContext = null;
	private List<Score> scoreList = null;
	
	private CachedBitmapLoader asyncLoader;
	private JSONObject userInfo;
	
	
	public ScoreListAdapter(Context mContext, List<Score> scoreList) {
		this.mContext = mContext;
		this.scoreList = scoreList;
		// Overrides decoding so every cached avatar is stored already cropped, using 35 dip
		// converted by FunctionManager.dip2px as the crop size.
		asyncLoader = new CachedBitmapLoader( Utils.IMAGE_CACHE_DIR ) {
			@Override
			public Bitmap decodeBitmap(byte[] data, String resUrl, String filePath) {

				Bitmap rawBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				return RoundedImageView.getCroppedBitmap(rawBitmap,
						FunctionManager.dip2px(ScoreListAdapter.this.mContext, 35.0F));
			}
		};
	}
	
	public void clearCache() {
		// Guards the case where no loader has been created.
		if (asyncLoader != null) {
			asyncLoader.pauseAndClear();
		}
	}
	public List<Score> getScoreList() {
		return scoreList;
	}
	public void setScoreList(List<Score> scoreList) {
		this.scoreList = scoreList;
	}
	
	public void addScoreItem(Score rank) {
		scoreList.add(rank);
	}

	@Override
	public int getCount() {
		return scoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView( final int position, View convertView, ViewGroup parent) {
		final int cPosition = position;
		// Returns no view when the list is null or empty; the position itself is not
		// range-checked.
		if (scoreList == null || scoreList.size() <= 0)
			return null;
		// This fresh holder is used only for a newly inflated view; a recycled view's own holder
		// replaces it.
		ScoreHolder holder = new ScoreHolder();

		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_score_text, null);

			holder.setBtnDelete((ImageView) convertView
					.findViewById(R.id.btnDelete));
			holder.setIvIcon((CachedImageView) convertView.findViewById(R.id.ivIcon));
			holder.setTvName((TextView) convertView
					.findViewById(R.id.tvName));
			holder.setTvConment((TextView) convertView
					.findViewById(R.id.tvConment));
			holder.setTvPublishTime((TextView) convertView
					.findViewById(R.id.tvPublishTime));
			convertView.setTag(holder);
		} else {
			holder = (ScoreHolder) convertView.getTag();
		}

		CachedImageView ivIcon = holder.getIvIcon();
		ivIcon.setLoader( asyncLoader );
		// Drops the image left from the row this view showed before, so an old avatar does not
		// linger until the new URL loads.
		ivIcon.recycle();
		ivIcon.setImageUrl(scoreList.get(position).getAvatar());
		
		// A new listener is made on every bind and captures this row's index, so a click looks up
		// the score at that index when it happens.
		ivIcon.setOnClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				scoreList.get(cPosition).getUid();
				Intent intent = new Intent(mContext, MyHomeActivity.class);
				intent.putExtra("uid", scoreList.get(cPosition).getUid());
				mContext.startActivity(intent);
			}
		});
		
		// Text is the score, then the time_second string, then the finish string.
		holder.getTvConment().setText(scoreList.get(position).getScore()
				+ mContext.getResources().getString(R.string.time_second) + mContext.getResources().getString(R.string.finish));
		holder.getTvName().setText(scoreList.get(position).getUserName());
		holder.getTvPublishTime().setText(String.valueOf(FunctionManager.getTime((scoreList.get(position).getcTime()))));

		return convertView;
	}

}
