/*
 * Binds a list of Post items to rows showing the author's name and round avatar, a square photo,
 * the time, like and comment counts and a status line. getView keeps a MyHolder in each row's tag
 * and queues both images on the one LazyImageDownloader2 made in the constructor. Every clickable
 * view gets the listener passed in, with its tag set to the uid, the Post or the row position for
 * that listener to read. remove and updateProsCount find a post by id, change the list in place
 * and refresh the rows, and stop cancels the queued downloads.
 */
package com.pribelor.magics.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.utils.FunctionManager;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.ImageViewTag;
import com.dratatec.basic.adapter.BasicAdapter;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.utils.LazyImageDownloader2;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

import java.util.List;

public class MyPostsListAdapter2 extends BasicAdapter<Post> {
	private Activity context = null;
	private View.OnClickListener listener;
	/**
	 * Read once, when the adapter is built; getView uses it as both width and height of the photo.
	 */
	private final int width = AppUtils.screenWidth;
	private LazyImageDownloader2 download2;
	private BitmapUtils bh;

	public MyPostsListAdapter2(Activity context, List<Post> data, View.OnClickListener listener) {
		super(context, data);
		this.context = context;
		download2 = new LazyImageDownloader2(context, 4);
		bh = new BitmapUtils();
		this.listener = listener;
	}

	@Override
	public List<Post> getData() {
		return data;
	}

	/**
	 * Matches by id, not by reference, so p can be another instance of the same post. The return
	 * right after data.remove stops the for-each before it steps over the changed list, so only
	 * the first post with that id is removed.
	 */
	public void remove(Post p) {
		if (data == null || data.size() <= 0) {
			return;
		}
		for (Post m : data) {
			 if (m.getId().equals(p.getId())) {
				data.remove(m);
				this.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * 更新点赞状态和点赞数
	 */
	public synchronized void updateProsCount(Post p) {
		// Only the id, praise flag and count of p are read; they are copied onto the list's own
		// item, which then renders with the new values after notifyDataSetChanged.
		if (data == null) {
			return;
		}
		for (Post m : data) {
			if (m.getId().equals(p.getId())) {
				m.setIsPraise(p.getIsPraise());
				m.setProsCount(p.getProsCount());
				this.notifyDataSetChanged();
				return;
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder = null;
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.friend_item_wall_column2, parent, false);
			holder = new MyHolder();
			holder.tvTitleBar = (View) convertView.findViewById(R.id.tvTitleBar);
			holder.photoProgressBar = (ImageView) convertView.findViewById(R.id.photoProgressBar);
			holder.user_photo = (ImageViewTag) convertView.findViewById(R.id.ivIcon);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name_text);
			holder.add_time = (TextView) convertView.findViewById(R.id.add_time_text);
			holder.user_explain = (TextView) convertView.findViewById(R.id.user_explain);
			holder.comment = (TextView) convertView.findViewById(R.id.commentBtn);
			holder.like = (TextView) convertView.findViewById(R.id.likeBtn);
			holder.more = (TextView) convertView.findViewById(R.id.moreBtn);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.photoImage = (ImageViewTag) convertView.findViewById(R.id.photoImage);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		Post post = getItem(position);
		// The praise flag is a string: only "1" shows the liked icon, and any other value shows
		// the unliked one.
		if (post.getIsPraise().equals("1")) {
			holder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.post_item_friend_like_on, 0, 0, 0);
		} else {
			holder.like.setCompoundDrawablesWithIntrinsicBounds(R.drawable.post_item_friend_like_off, 0, 0, 0);
		}
		holder.user_name.setTag(post.getUid());
		holder.user_name.setOnClickListener(listener);
		holder.user_name.setText(post.getUserName());

		holder.user_photo.setObj(post.getUid());
		holder.user_photo.setOnClickListener(listener);
		String url0 = post.getAvatar();
		// The first argument joins avatar url, row position and post id, so url "a" at position 3
		// for post 42 gives "a_3_42"; onDrawBitmap rounds the loaded bitmap through bh before
		// setting it.
		download2.addTask(new LazyImageDownloader2.ImageRef(url0 + "_" + position + "_" + post.getId(), url0, holder.user_photo, Utils.md5(url0)) {
			@SuppressLint("NewApi")
			@Override
			public void onDrawBitmap() {
				ImageView iv = (ImageView) this.view;
				iv.setImageBitmap(bh.getRoundBitmap(bitmap));
			}
		}.setUseBitmap(true));
		// INVISIBLE keeps the bar's space, so selected and unselected rows lay out the same.
		if (post.isSelected()) {
			holder.tvTitleBar.setVisibility(View.VISIBLE);
		} else {
			holder.tvTitleBar.setVisibility(View.INVISIBLE);
		}
		holder.photoImage.setObj(post);
		holder.photoImage.setOnClickListener(listener);
		ViewGroup.LayoutParams params = holder.photoImage.getLayoutParams();
		if (params != null) {
			// A square equal to the screen width, so a 1080-pixel-wide screen gives a 1080 by 1080
			// photo.
			params.width = width;
			params.height = width;
			holder.photoImage.setLayoutParams(params);
		}
		String url1 = Utils.postSmallThumbUrl(post.getImageUrl(), 480);
		// When no thumbnail url is derived, nothing is queued. The photo is cleared and the
		// progress view hidden, so a recycled row shows nothing from its previous post.
		if (url1 != null) {
			// The progress view is shown before queuing and handed to the task with the photo
			// view.
			holder.photoProgressBar.setVisibility(View.VISIBLE);
			download2.addTask(new LazyImageDownloader2.ImageRef(url1, url1, holder.photoImage, Utils.md5(url1)).setProgressView(holder.photoProgressBar));
		} else {
			// Clearing the tag also stops a load still running for the previous post from
			// drawing here.
			holder.photoImage.setTag(null);
			holder.photoImage.setImageDrawable(null);
			holder.photoProgressBar.setVisibility(View.GONE);
		}

		holder.add_time.setText(String.valueOf(FunctionManager.getTime(post.getcTime())));
		holder.comment.setText(post.getCommentCount());// 评论数
		// Appending "" makes the count a String for setText.
		holder.like.setText(post.getProsCount() + "");
		holder.tvTitle.setText(StringUtils.isEmpty(post.getStatus()) ? "没有写照片心情" : post.getStatus());
		// Comment, like and more carry the row position, which the listener can pass to getItem.
		holder.comment.setTag(position);
		holder.comment.setOnClickListener(listener);
		holder.like.setTag(position);
		holder.like.setOnClickListener(listener);
		holder.more.setTag(position);
		holder.more.setOnClickListener(listener);
		return startAnim(convertView, position);
	}

	@Override
	public void stop() {
		if (download2 != null) {
			download2.stopAllTask();
		}
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById calls.
	 */
	public static class MyHolder {
		TextView user_name; // 用户名
		TextView add_time; // 发图片时间
		TextView user_explain;
		ImageViewTag user_photo; // 用户头像
		TextView like; // 赞
		TextView comment; // 评论数
		TextView more; // 更多
		ImageViewTag photoImage; // 发图片
		ImageView photoProgressBar;
		TextView tvTitle;
		View tvTitleBar;
	}
}
