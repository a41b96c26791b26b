/*
 * Feeds a list view in which each row is a group of posts shown as up to three square thumbnails.
 * The constructor derives the row size from the application's main wall height, and all thumbnails
 * share one CachedBitmapLoader. getView creates the three image slots once per inflated row, then
 * on every bind fills them from the row's posts and stores a tag on each slot. onClick reads that
 * tag back and opens PostActivity with a copy of the flat post list and an index.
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
import com.pribelor.magics.activity.PostActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.utils.CachedBitmapLoader;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.CachedImageView;

import java.util.ArrayList;
import java.util.List;

public class PostsListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Image view ids of the three thumbnail slots in a row, in display order.
	 */
	private static final int IV_ID_LIST[] = new int[] { R.id.ivWallImage1, R.id.ivWallImage2, R.id.ivWallImage3, };

	private Context context = null;
	private List< List<Post> > postsList = null;
	private ArrayList<Post> postsAList = null;
	private CachedBitmapLoader asyncLoader = new CachedBitmapLoader();

	private int thumbHeight = 200;
	private int height;
	private int rowHeight;
	private Matrix matrix = null;

	public PostsListAdapter( Context context , List< List<Post> > postsList) {
		this.context = context;
		this.postsList = postsList;
		this.height = ((PribeLorApplication)context.getApplicationContext()).getMainWallHeight();
		
		// Rows take two ninths of the wall height, and wider rows ask for larger thumbnails: a
		// height of 900 gives rowHeight 200 and thumbHeight 200, while 1080 gives rowHeight 240
		// and thumbHeight 240.
		this.rowHeight = (this.height * 2 / 9 );
		this.thumbHeight = (this.rowHeight > 200) ? 240 : 200;
	}

	public void setPostsAList( ArrayList<Post> postsAList )
	{
		this.postsAList = postsAList;
	}

	public void setPostsList(List<List<Post>> mpostList)
	{
		 this.postsList = mpostList;
	}


	public void clearCache() {
		asyncLoader.pauseAndClear();
	}
	
	public CachedBitmapLoader getLoader() {
		return this.asyncLoader;
	}

	public void addRankItem(List<Post> rank) {
		postsList.add(rank);
	}

	@Override
	public int getCount() {
		return postsList.size();
	}

	@Override
	public Object getItem(int position) {
		return postsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Returns no view while no list is set or when the position is past its end.
		if (postsList == null || position >= postsList.size() ) {
			return null;
		}

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_wall_column, null);

			// Runs only for a newly inflated row: each slot is bound to the shared loader, its
			// parent layout is made rowHeight square, and the adapter becomes its click handler.
			for( int param = IV_ID_LIST.length; --param >= 0; ) {
				CachedImageView im = (CachedImageView) convertView.findViewById(IV_ID_LIST[param]);
				im.setLoader(asyncLoader);

				RelativeLayout layOut = (RelativeLayout) im.getParent();
				ViewGroup.LayoutParams layParam = layOut.getLayoutParams();	
				layParam.width = rowHeight;
				layParam.height = rowHeight;
				layOut.setLayoutParams(layParam);

				im.setOnClickListener(this);
			}
			
			if( matrix == null ) {	

			}
		}

		List<Post> colPosts = postsList.get(position);
		int colSize = colPosts.size();		

		// A recycled view still shows the previous row, so every slot is cleared and rebound each
		// time. Slots past the row's size get no URL and a null tag, so clicks on them do nothing.
		for( int param = 0; param < IV_ID_LIST.length; param++) {
			CachedImageView im = (CachedImageView) convertView.findViewById(IV_ID_LIST[param]);
			im.recycle();
			String url = null;
			if( param < colSize ) {
				url = Utils.postSmallThumbUrl( colPosts.get(param).getImageUrl() , thumbHeight ); 
			}

			if( url != null ) {
				im.setImageUrl(url);
			}
			// The tag carries the flat post list and an index, which onClick reads back.
			im.setTag( (param < colSize) ? new Object[]{ postsAList , Integer.valueOf(position*4+param) }  : null );
		}
		

	    return convertView;
	}
	
	
	@Override
	public void onClick(View view) {
		// The list is cloned so PostActivity gets its own ArrayList rather than the adapter's list
		// object.
		Object params[] = (Object[])view.getTag();
		if( params != null ) {
			Intent postActivity = new Intent( this.context , PostActivity.class );
			ArrayList<Post> src = (ArrayList<Post>)params[0];
			ArrayList<Post> postsAList = (ArrayList<Post>)src.clone();
			postActivity.putExtra( "list" , postsAList); 
			postActivity.putExtra("position", ((Integer)params[1]).intValue());
			context.startActivity( postActivity );
		}
	}	

	
}
