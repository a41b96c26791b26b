/*
 * RecyclerView adapter for a list of photo files. bindPhoto shows the cached bitmap for the
 * position if it is usable; otherwise it blanks the view and submits a PhotoLoadTask to the
 * TaskRunner. The task decodes the file, appends the bitmap to bitmaps and posts it through
 * handler, whose handleMessage calls setBitmap on the target view. release stops the runner and
 * drops the bitmap list.
 */
package com.pribelor.magics.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.entity.OftenPhotoBean;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.TaskRunner;
import com.dratatec.basic.views.LImageView;

import java.util.ArrayList;
import java.util.List;

public class OftenPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	
	private List<OftenPhotoBean> photos;
	private View.OnClickListener clickListener;
	BitmapUtils imageLoader;
	private TaskRunner taskQueue;
	 /**
	  * Filled by PhotoLoadTask and read by index in bindPhoto; null or recycled entries count as
	  * missing.
	  */
	 List<Bitmap> bitmaps=new ArrayList<Bitmap>();
	/**
	 * Pixel size from often_photo_view_size, used as the decode size for every photo.
	 */
	int photoSize;
	protected AdapterHandler<OftenPhotoAdapter> handler=new AdapterHandler<OftenPhotoAdapter>(this);
	public OftenPhotoAdapter(Context context,List<OftenPhotoBean> photos,View.OnClickListener clickListener) {
		this.photos=photos;
		this.clickListener=clickListener;
		taskQueue=new TaskRunner(true);
	    imageLoader=new BitmapUtils();
	    photoSize=context.getResources().getDimensionPixelSize(R.dimen.often_photo_view_size);
		
	}
	
	@Override
	public int getItemCount() {
		// A null list and an empty list both count as zero items.
		return photos==null||photos.size()==0?0:photos.size();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createPhotoHolder(parent, viewType);
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindPhoto((PhotoViewHolder) holder, position);
	}

	/**
	 * Appends to the shown photos; does not notify the adapter.
	 */
	public void addItems(List<OftenPhotoBean> items) {
		photos.addAll(items);
	}

	public void setBitmap(ImageView imageView,Bitmap bitmap) {
		// Skips a null view and a null or recycled bitmap, leaving the view's current image in
		// place.
		if (imageView!=null&&bitmap!=null&&!bitmap.isRecycled()) {
			imageView.setImageBitmap(bitmap);
		}
	}
	public void bindPhoto(PhotoViewHolder holder, int position){
		String path=photos.get(position).getPath();
		if (bitmaps.size()>position&&bitmaps.get(position)!=null&&!bitmaps.get(position).isRecycled()) {
			holder.photoImage.setImageBitmap(bitmaps.get(position));
		}else {
			// Cleared first so a reused holder does not show the previous position's photo while
			// the task runs.
			holder.photoImage.setImageBitmap(null);
			taskQueue.submit(new PhotoLoadTask(this, holder.photoImage, path));
		}
		holder.photoImage.setObj(path);
	}
	public PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
		View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.often_photo_list_item, parent, false);
		PhotoViewHolder holder=new PhotoViewHolder(view);
		holder.photoImage=(LImageView)view.findViewById(R.id.photoImage);
		holder.photoImage.setOnClickListener(clickListener);
		return holder;
	}
	public void release(){
		if (taskQueue!=null) {
			taskQueue.stop();
        }
		if (bitmaps!=null) {
			bitmaps.clear();
			bitmaps=null;
		}
	}
}
