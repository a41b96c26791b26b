/*
 * Feeds a list of post rows, each a List of Post, to a wall where every row view holds several
 * image slots. The constructor derives the row height from the application's wall and banner
 * heights and flattens all rows into mList; setPostsList repeats that flattening. getView inflates
 * a row once, gives each slot the shared CachedBitmapLoader and a square parent, and routes slot
 * clicks to onClick. onClick opens PostOverActivity from data stored in the clicked view's tag.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.PostOverActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.view.CachedImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MainPostsListAdapter extends BaseAdapter implements View.OnClickListener {

	// 内容显示的 Context
	private Context context = null;
	// 存放每一个图片栏对应 Post 对象的列表
	private List<List<Post>> postsList = null;
	/**
	 * Every post from every row, kept in row order.
	 */
	private List<Post> mList;
	// 异步 loader
	private CachedBitmapLoader asyncLoader = new CachedBitmapLoader();

	private static final int[] IV_ID_LIST = new int[0];
	private static final int[] THEME = new int[0];
	private int thumbHeight = 200;
	private Matrix matrix = null;
	private int height;
	private int rowHeight;

	public MainPostsListAdapter(Context context, List<List<Post>> postsList) {
		this.context = context;
		this.postsList = postsList;
		// Wall height minus banner height, both read from PribeLorApplication.
		height = ((PribeLorApplication) context.getApplicationContext()).getMainWallHeight() - ((PribeLorApplication) context.getApplicationContext()).getBannerHeight();
		// Thirty percent of that height, multiplied before dividing to limit integer truncation;
		// for example, 1000 gives 300.
		rowHeight = height * 3 / 10;
		// Rows taller than 200 get 240 thumbnails and all others get 200; with rowHeight 300 this
		// picks 240.
		thumbHeight = rowHeight > 200 ? 240 : 200;
		mList = new ArrayList<Post>();
		for (List<Post> list : postsList) {
			for (Post post : list) {
				mList.add(post);
			}
		}
	}

	public MainPostsListAdapter(Context context, Map<List<Post>, List<List<Post>>> hmap) {
	}

	public void setPostsList(List<List<Post>> postsList) {
		this.postsList = postsList;
		mList = new ArrayList<Post>();
		for (List<Post> list : postsList) {
			for (Post post : list) {
				mList.add(post);
			}
		}
	}

	public void clearCache() {
	}

	public CachedBitmapLoader getLoader() {
		return asyncLoader;
	}

	/**
	 * Appends a row to postsList only; mList is not rebuilt.
	 */
	public void addRankItem(List<Post> posts) {
		this.postsList.add(posts);
	}

	@Override
	public int getCount() {
		// Counts rows, not individual posts.
		return postsList.size();
	}

	@Override
	public Object getItem(int pos) {
		return postsList.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		// A null list or a position past the end returns no view.
		if (postsList == null || pos >= postsList.size()) {
			return null;
		}

		// Reused views are returned unchanged; slot setup happens only on first inflation.
		if (view == null) {
			// 第一次初始化 inflate 显示内容
			view = LayoutInflater.from(context).inflate(R.layout.item_main_wall_column, null);

			// 找到每一列的 ImageView 并设置其父布局大小
			int iv = IV_ID_LIST.length;
			CachedImageView im;

			// The loop counts down over the image slots of IV_ID_LIST. Each slot's parent is made a
			// square of rowHeight.
			while (--iv >= 0) {
				im = (CachedImageView) view.findViewById(IV_ID_LIST[iv]);
				// 为每个ImageView控件设置异步 loader
				im.setLoader(asyncLoader);
				RelativeLayout rlo = (RelativeLayout) im.getParent();
				ViewGroup.LayoutParams lp = rlo.getLayoutParams();
				lp.width = rowHeight;
				lp.height = rowHeight;
				rlo.setLayoutParams(lp);
				im.setOnClickListener(this);
			}

		}
		return view;
	}

	@Override
	public void onClick(View view) {
		// The tag is expected to be an Object array holding an ArrayList of posts and an Integer
		// start position; a view without a tag does nothing.
		Object[] post = (Object[]) view.getTag();
		if (post != null) {
			Intent intent = new Intent(context, PostOverActivity.class);
			// A shallow clone is passed, so the activity's extra is a separate list object from
			// the one held in the tag.
			ArrayList<Post> a = (ArrayList<Post>) ((ArrayList<Post>) post[0]).clone();
			intent.putExtra("list", a);
			intent.putExtra("position", ((Integer) post[1]).intValue());
			context.startActivity(intent);
		}
	}

}
