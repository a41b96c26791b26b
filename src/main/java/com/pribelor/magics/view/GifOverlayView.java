/*
 * An image view that plays an animated GIF drawable and, when selected, draws a white outline
 * around it. It keeps its own Rect for position and size: setBounds and translateBy change it,
 * containsPoint tests against it, and relayout applies it to the view's layout. The drawable is
 * built lazily on attach from a resource id or a file path, and release() stops and recycles it.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.dratatec.basic.views.LMovieImageView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

public class GifOverlayView extends LMovieImageView{

	
	public GifOverlayView(Context context) {
		super(context); 
		initPaint(context);
	}

	private Rect rect = new Rect();
	
    private void initPaint(Context context) {
    	strokePaint = new Paint();
    	strokePaint.setStyle(Paint.Style.STROKE);
    	strokePaint.setColor(Color.WHITE);
		strokePaint.setAntiAlias(true);
    	// applyDimension gives pixels, and the cast drops the fraction, e.g. 2 dp at density 1.5
    	// is 3 px.
    	strokeWidth = dpToPx(2.0f);
		strokePaint.setStrokeWidth(strokeWidth);
	} 
    
    private Paint strokePaint;
    
    private float strokeWidth;
    
    public int dpToPx(float dp)
	{
		return (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
						getContext().getApplicationContext().getResources()
								.getDisplayMetrics());
	}
    
    @Override
    public void release(){
		// A drawable is released whether or not it is playing.
		if (gifDrawable != null){
			// Clearing the image first means the view no longer draws the drawable once it is
			// recycled.
			setImageDrawable(null);
			gifDrawable.stop();
			gifDrawable.recycle();
			gifDrawable = null;
		}
	}
    
	public void setOriginalSize(int width, int height) {
		originalWidth = width;
		originalHeight = height;
	}
	
	//动态设置大小
	public void setBounds(int l, int t, int r, int b){
		rect.set(l, t, r, b);
	}

	public void relayout(){
		// Lays the view out at the stored rect, which may differ from its current layout after
		// setBounds or translateBy.
		layout(rect.left, rect.top, rect.left + rect.width(), rect.top + rect.height());
	}
	
	public boolean containsPoint(int x, int y) {
        return rect.contains(x, y);
    }
	
	public void translateBy(int deltaX, int deltaY) {
        if (deltaX != 0 || deltaY != 0) {
            int newX = rect.left + deltaX;
            int newY = rect.top + deltaY;
            // Moves the rect while keeping its width and height.
            rect.set(newX, newY, newX + rect.width(), newY + rect.height());
        }
    }
	
    public int getArHeight(){
    	return rect.height();
    }
    
    public int getArLeft(){
    	return rect.left;
    }
     
    public int getArTop(){
    	return rect.top;
    }
    
    public int getArWidth(){
    	return rect.width();
    }
	
	private int originalWidth;
	private int originalHeight;

	public int getOriginalHeight() {
		return originalHeight;
	}

	public int getOriginalWidth() {
		return originalWidth;
	}

	public Rect getRect(){
		return rect;
	}
	  
	private int gifId;
	private String gifPath;
	private GifDrawable gifDrawable;
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow(); 
		
		if (gifDrawable == null){
			try {
				if (gifId > 0){
					gifDrawable = new GifDrawable(getResources(), gifId);
				}
				// If both an id and a path are set, the path-built drawable replaces the one from
				// the id.
				if (gifPath != null){
					gifDrawable = new GifDrawable(gifPath);

				}
				if (gifDrawable != null){
					setImageDrawable(gifDrawable);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// When the view is attached again with an existing drawable, a stopped animation
			// restarts.
			if (!gifDrawable.isPlaying()) {
				gifDrawable.start();
			}
		}
	}

	private boolean selected;

	@Override
	public void setSelected(boolean selected) {
		// Only stores the flag and does not invalidate, so the outline changes on the next draw.
		this.selected = selected;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if (selected){
			// Dividing by scaleX keeps the outline the same width on screen when the view is
			// scaled, e.g. a 6 px stroke at scaleX 2 is drawn as 3 px and shows as 6 px.
			strokePaint.setStrokeWidth(strokeWidth / getScaleX());
			canvas.drawRect(0, 0, getWidth(), getHeight(), strokePaint);
		}
	}

	public void setGifDrawable(GifDrawable gifDrawable) {
		this.gifDrawable = gifDrawable;
	}

	public void setGifId(int resId) {
		this.gifId = resId;
	}

	public void setGifPath(String path) {
		this.gifPath = path;
	}

	/**
	 * Keeps the given Rect itself, so the caller and this view share one object and translateBy
	 * changes the caller's rect too.
	 */
	public void setRect(Rect rect) {
		this.rect = rect;
	} 
	
}
