package com.pribelor.magics.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pribelor.magics.share.PraiseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the photo preview: one fragment per photo showing its image, loaded through the image
 * loader's memory and disk cache (where the screen looks for the file before forwarding).
 */
public class PreviewPagerAdapter extends FragmentStatePagerAdapter {

	private final List<PraiseInfo> photos;

	private final List<PhotoFragment> pages = new ArrayList<PhotoFragment>();

	public PreviewPagerAdapter(Activity activity, FragmentManager fragmentManager, ArrayList<PraiseInfo> photos) {
		super(fragmentManager);
		this.photos = photos;
	}

	@Override
	public Fragment getItem(int position) {
		PhotoFragment page = PhotoFragment.create(photos.get(position).getAbleImageUrl());
		pages.add(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		pages.remove(object);
		super.destroyItem(container, position, object);
	}

	@Override
	public int getCount() {
		return photos.size();
	}

	/**
	 * Cancels the image loads still running for the pages.
	 */
	public void release() {
		for (PhotoFragment page : pages) {
			if (page.getView() instanceof ImageView) {
				ImageLoader.getInstance().cancelDisplayTask((ImageView) page.getView());
			}
		}
		pages.clear();
	}

	/**
	 * One preview page: the photo of the url argument.
	 */
	public static class PhotoFragment extends Fragment {

		private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();

		static PhotoFragment create(String url) {
			PhotoFragment fragment = new PhotoFragment();
			Bundle args = new Bundle();
			args.putString("url", url);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			ImageView imageView = new ImageView(inflater.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader.getInstance().displayImage(getArguments().getString("url"), imageView, OPTIONS);
			return imageView;
		}
	}
}
