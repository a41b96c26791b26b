package com.dratatec.basic.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;

import com.dratatec.basic.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over a list of items. Rows bound at or after the animation position slide in
 * (see startAnim); -1 turns that off.
 */
public abstract class BasicAdapter<T> extends BaseAdapter implements DataAdapter<T> {
	protected Context context;
	protected LayoutInflater inflater;
	protected LayoutInflater layoutInflater;
	protected List<T> data;
	/** Rows at or after this position slide in when bound; -1 for none. */
	protected int animPosition = -1;
	/** With two-way animation rows also slide in from the top while the list scrolls up. */
	protected boolean twoWayAnimation;
	private int lastPosition = -1;
	/** Row views slid open (slide-to-delete lists). */
	protected final List<View> openedViews = new ArrayList<View>();

	public BasicAdapter(Context context, List<T> data) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.layoutInflater = inflater;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data == null || position < 0 || position >= data.size() ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getData() {
		return data;
	}

	public T getData(int position) {
		return getItem(position);
	}

	public void setData(List<T> data) {
		this.data = data;
	}

	public void addAll(List<T> list) {
		if (list == null) {
			return;
		}
		if (data == null) {
			data = new ArrayList<T>();
		}
		data.addAll(list);
	}

	public void removeData(int position) {
		if (data != null && position >= 0 && position < data.size()) {
			data.remove(position);
		}
	}

	@Override
	public void clearData() {
		if (data != null) {
			data.clear();
		}
	}

	public void clear() {
		clearData();
	}

	public void removeAll() {
		clearData();
	}

	public void setAnimPosition(int animPosition) {
		this.animPosition = animPosition;
	}

	public void setStartTwoWayAnimation(boolean twoWayAnimation) {
		this.twoWayAnimation = twoWayAnimation;
	}

	/**
	 * Slides the row in when its position is at or after the animation position: from below, or
	 * with two-way animation from above while the list moves up. Returns the row.
	 */
	public View startAnim(View view, int position) {
		if (view != null && animPosition >= 0 && position >= animPosition) {
			float fromY = twoWayAnimation && position < lastPosition ? -1f : 1f;
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0));
			set.addAnimation(new AlphaAnimation(0f, 1f));
			set.setDuration(260);
			view.startAnimation(set);
		}
		lastPosition = position;
		return view;
	}

	public int getOpenedCount() {
		return openedViews.size();
	}

	/**
	 * Slides every opened row back over duration ms.
	 */
	public void startCloseAnimation(int duration) {
		for (View v : openedViews) {
			v.animate().translationX(0).setDuration(duration).start();
		}
		openedViews.clear();
	}

	public void closeAll() {
		for (View v : openedViews) {
			v.setTranslationX(0);
		}
		openedViews.clear();
	}

	public ImageLoader getImageLoader() {
		return null;
	}

	public Handler getHandler() {
		return null;
	}

	/** Stops loading work of the rows. */
	public void stop() {
	}

	/** Frees what the rows hold. */
	public void release() {
	}

	public void recycle() {
		release();
	}
}
