/*
 * Lets the user place, select, drag, pinch, rotate, mirror and delete stickers: static images kept
 * in an ArCanvas and animated GIF overlays kept in a MovieArGroupView, with floating handle
 * buttons for the current selection. Touches pass first through onInterceptTouchEvent, which
 * decides whether a GIF overlay, a static sticker or the text view gets the gesture; intercepted
 * gestures then reach onTouch, which routes them to touchArView for drags and pinches or to
 * touchArRotate for the rotate handles. Shared state lives mostly on the canvas (ars, currentAr,
 * currentArChanged, pts) and in the GIF group's selection, and selecting one kind usually clears
 * the other. Every change to currentAr or its transform is followed by updateArBox so the handles
 * track the sticker. onFinishInflate must run before anything else because it looks up all child
 * views, and GIF JSON given to addGifAr is only turned into overlays in onFirstDraw.
 */
package com.pribelor.magics.ar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.entity.GifArBean;
import com.pribelor.magics.utils.FileNameUtil;
import com.pribelor.magics.view.ArTextView2;
import com.pribelor.magics.view.GifOverlayView;
import com.pribelor.magics.view.MovieArGroupView;
import com.google.gson.reflect.TypeToken;
import com.dratatec.basic.image.BitmapUtils;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

import java.io.File;
import java.util.List;

/**
 * Acts as the click listener for the delete and mirror buttons, the touch listener for both rotate
 * handles, itself and the canvas, and the canvas's first-draw listener.
 */
public class ArView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener, ArCanvas.OnFirstDrawListener {

	/**
	 * 动态AR在音频状态的变化监听器
	 */
	public OnAudioStateListener onAudioStateListener;

	/**
	 * Decodes static sticker images, capped to a maximum width.
	 */
	private BitmapUtils bitmapHelper;
	/**
	 * Child canvas whose public fields are read and written directly throughout this class.
	 */
	private ArCanvas canvas;
	/**
	 * Static sticker handles, positioned by updateArBox at the mapped corners of the selected
	 * sticker.
	 */
	private View btnArDel;
	private View btnArMir;
	private View btnArRot;
	/**
	 * GIF handles, handed to the GIF group in onFinishInflate so it can place them itself.
	 */
	private View btnGifArDel;
	private View btnGifArRot;

	private ArTextView2 arTextView;

	private MovieArGroupView movieArGroupView;

	/**
	 * While set, touches get default handling and the GIF layer is hidden and locked.
	 */
	private boolean isGraffitiMode;

	/**
	 * JSON kept until onFirstDraw; null means nothing is pending.
	 */
	private String gifArText;

	public ArView(Context context) {
		super(context);
		init();
	}

	public ArView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ArView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Child views do not exist yet here; they are looked up in onFinishInflate.
	 */
	private void init() {
		bitmapHelper = new BitmapUtils();
	}

	/**
	 * 初始化动态AR
	 *
	 * @param context
	 * @param gifArs  使用gson转换的json数组字符串
	 */
	private void initGifAr(Context context, String gifArs) {
		// The anonymous subclass captures the generic List<GifArBean> type so Gson builds typed
		// elements.
		TypeToken<List<GifArBean>> gifArToken = new TypeToken<List<GifArBean>>() {
		};

		// A parse or view failure is only logged; overlays added before the failure stay.
		try {
			List<GifArBean> list = AppUtils.getGson().fromJson(gifArs, gifArToken.getType());
			for (GifArBean bean : list) {
				// Each bean's file is looked up in the AR cache under a name derived from its URL,
				// and beans whose file is missing are skipped.
				String filePath = Constant.AR_CACHE_DIR + "/" + FileNameUtil.getFileName(bean.getUrl());
				File file = new File(filePath);

				if (file.exists() && file.isFile()) {
					GifOverlayView overlayView = new GifOverlayView(context);
					overlayView.setGifPath(filePath);
					overlayView.setTag(bean.getUrl());
					movieArGroupView.addItemFromBean(overlayView, bean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addAr(Activity context, String arPath, ArBean arBean, boolean selectAfterAdded) {

		// Type "1" goes to the GIF layer; any other type becomes a static sticker.
		if ("1".equals(arBean.getType())) {
			// Clear the static selection so its handles are not shown next to a new GIF.
			if (canvas.currentAr != null) {
				releaseSelectedAr();
			}

			// At most three GIF overlays; beyond that only a toast appears.
			if (movieArGroupView.getArSize() < 3) {
				// 添加一个动态AR
				GifOverlayView overlayView = new GifOverlayView(getContext());
				overlayView.setGifPath(arPath);
				overlayView.setTag(arBean.getImage());

				int[] imageSize = BitmapUtils.getImageSize(arPath);
				int w = imageSize[0];
				int h = imageSize[1];

				// Narrow GIFs are widened to 300 px keeping their aspect ratio: 150x100 becomes
				// w=300, h=(300/150)*100=200. Images at least 300 wide keep their own size.
				final int minSize = 300;
				if (imageSize[0] < minSize) {
					w = minSize;
					h = (int) (((float) minSize / (float) imageSize[0]) * imageSize[1]);
				}

				movieArGroupView.addItemAtCenter(overlayView, w, h);
			} else {
				Toast.makeText(context, R.string.max_gif_ar_number, Toast.LENGTH_SHORT).show();
			}

		} else {
			if (movieArGroupView.hasSelection()) {
				movieArGroupView.deselect();
			}

			// Static stickers are decoded no wider than half the screen, e.g. 540 px on a 1080 px
			// screen.
			int arMaxWidth = (int) (AppUtils.getScreenWidth((Activity) null) * 0.5f);
			Bitmap arBmp = bitmapHelper.decodeFileFixed(arPath, arMaxWidth);

			// If decoding yields null, nothing is added.
			if (arBmp != null) {
				// 添加一个静态Ar
				canvas.addAr(arBmp, arBean, false);
				// Setting the flag lets updateArBox make the three handles visible for the current
				// sticker.
				canvas.currentArChanged = true;
				updateArBox();
			}
		}
	}

	/**
	 * 保存GifAr <code>gifArs</code>，待首次绘制时再添加
	 *
	 * @param gifArs 使用gson转换的json数组字符串
	 */
	public void addGifAr(Context context, String gifArs) {
		// Empty input is ignored, leaving any earlier pending JSON in place.
		if (!StringUtils.isEmpty(gifArs)) {
			gifArText = gifArs;
		}
	}

	/**
	 * Truncates toward zero: 20 dp at density 3 gives 60 px.
	 */
	public int dp2px(float dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getContext().getApplicationContext().getResources().getDisplayMetrics());
	}

	/**
	 * The parameter shadows the field, so the ArCanvas is reached as this.canvas; nothing is drawn
	 * if either is null.
	 */
	public void drawArs(Canvas canvas) {
		if (canvas != null && this.canvas != null) {
			this.canvas.drawArs(canvas);
		}
	}

	/**
	 * 获取动态ar的信息
	 */
	public String getGifArInfo() {
		return movieArGroupView.getGifArInfo();
	}

	public int getGifArSize() {
		return movieArGroupView.getArSize();
	}

	/**
	 * Counts static stickers only; GIF overlays are not included.
	 */
	public boolean isArAttachedToCanvas() {
		if (canvas != null) {
			return canvas.getArCount() > 0;
		}

		return false;
	}

	public boolean isSelectedAr() {
		boolean b = canvas.currentAr != null;
		return b;
	}

	public boolean isSelectedMovieAr() {
		return movieArGroupView.hasSelection();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
			// Both delete buttons share del(), which removes the GIF selection first, else the
			// static one.
			case R.id.btnArDel:
			case R.id.btnGifArDel:
				del();
				break;

			case R.id.btnArMir:
				// Flips the sign of the mirror factor. currentAr is non-null here because
				// updateArBox hides this button whenever nothing is selected, and invisible views
				// get no clicks.
				canvas.currentAr.mirror = -canvas.currentAr.mirror;
				updateArBox();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Rotate handles take touch listeners instead of click listeners because dragging them
		// scales and rotates.
		btnArDel = findViewById(R.id.btnArDel);
		btnArDel.setOnClickListener(this);
		btnArMir = findViewById(R.id.btnArMir);
		btnArMir.setOnClickListener(this);

		btnArRot = findViewById(R.id.btnArRot);
		btnArRot.setOnTouchListener(this);

		// The layout itself listens so drags over empty space reach touchArView.
		setOnTouchListener(this);

		btnGifArDel = findViewById(R.id.btnGifArDel);
		btnGifArDel.setOnClickListener(this);

		btnGifArRot = findViewById(R.id.btnGifArRot);
		btnGifArRot.setOnTouchListener(this);

		canvas = (ArCanvas) findViewById(R.id.canvas);
		canvas.setOnFirstDrawListener(this);
		// onTouch only handles the rotate ids and this layout's own id, so other canvas events
		// return false there.
		canvas.setOnTouchListener(this);

		arTextView = (ArTextView2) findViewById(R.id.arTextView);

		movieArGroupView = (MovieArGroupView) findViewById(R.id.movieArGroupView);
		movieArGroupView.setDeleteView(btnGifArDel);
		movieArGroupView.setRotationView(btnGifArRot);
	}

	@Override
	public void onFirstDraw() {

		// All handles start hidden; then pending GIF JSON is turned into overlays.
		btnArDel.setVisibility(View.INVISIBLE);
		btnArRot.setVisibility(View.INVISIBLE);
		btnArMir.setVisibility(View.INVISIBLE);

		btnGifArDel.setVisibility(View.INVISIBLE);
		btnGifArRot.setVisibility(View.INVISIBLE);

		if (gifArText != null) {
			initGifAr(getContext(), gifArText);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean b;
		// In graffiti mode the default decides, so children receive the strokes.
		if (isGraffitiMode) {
			b = super.onInterceptTouchEvent(ev);
			return b;
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN: {
				// Touches inside the text editor are never intercepted.
				if (arTextView.isInsideEditText(ev.getX(), ev.getY())) {
					return false;
				}

				// Reset the accumulated movement that ACTION_UP uses to detect a tap.
				disX = 0;
				disY = 0;

				ox = ev.getX();
				oy = ev.getY();

				// With something already selected, a following tap must not reach the text view.
				if (canvas.currentAr != null || movieArGroupView.hasSelection()) {
					ignoreArTextClick = true;
				} else {
					ignoreArTextClick = false;

					// Nothing selected: a GIF hit is left to the GIF layer; a static hit is
					// intercepted without selecting yet, since selection happens on ACTION_UP;
					// otherwise the GIF layer is locked for this gesture.
					if (movieArGroupView.hitTest((int) ev.getX(), (int) ev.getY())) {
						return false;
					}

					if (checkIsTouchAr(ev.getX(), ev.getY())) {
						return true;
					}

					movieArGroupView.lockTouch();
					break;
				}

				// Handle rects come from their current layout positions; a touch on one sets
				// isTouchFuncBtn so the handle keeps the gesture.
				if (movieArGroupView.hasSelection()) {
					_rectDel.set(btnGifArDel.getLeft(), btnGifArDel.getTop(), btnGifArDel.getRight(), btnGifArDel.getBottom());
					_rectRot.set(btnGifArRot.getLeft(), btnGifArRot.getTop(), btnGifArRot.getRight(), btnGifArRot.getBottom());

					if (_rectDel.contains((int) ev.getX(), (int) ev.getY()) || _rectRot.contains((int) ev.getX(), (int) ev.getY())) {
						isTouchFuncBtn = true;
					}
				} else {
					movieArGroupView.lockTouch();

					_rectDel.set(btnArDel.getLeft(), btnArDel.getTop(), btnArDel.getRight(), btnArDel.getBottom());
					_rectRot.set(btnArRot.getLeft(), btnArRot.getTop(), btnArRot.getRight(), btnArRot.getBottom());
					_rectMir.set(btnArMir.getLeft(), btnArMir.getTop(), btnArMir.getRight(), btnArMir.getBottom());

					if (_rectDel.contains((int) ev.getX(), (int) ev.getY()) || _rectRot.contains((int) ev.getX(), (int) ev.getY()) || _rectMir.contains((int) ev.getX(), (int) ev.getY())) {
						isTouchFuncBtn = true;
					}
				}

				// Not on a handle: a GIF under the finger takes the selection and clears the
				// static one. Otherwise any GIF selection is dropped and checkTouchAr decides: a
				// hit (1 or 2) is intercepted so the layout drags the sticker, a miss clears the
				// static selection.
				if (!isTouchFuncBtn) {
					if (movieArGroupView.selectAt((int) ev.getX(), (int) ev.getY())) {
						movieArGroupView.unlockTouch();

						releaseSelectedAr();

						// 显示工具按钮
						movieArGroupView.showHandles();
						return false;
					} else {
						if (movieArGroupView.hasSelection()) {
							movieArGroupView.deselect();
						}

						int res = checkTouchAr(ev.getX(), ev.getY());
						if (res > 0) {
							b = true;
						} else {
							b = false;
							releaseSelectedAr();
						}
						return b;
					}
				}

				break;
			}

			case MotionEvent.ACTION_UP:

				// Tap test on summed movement under 35 px per axis; x moves of 10, 12 and 15 px
				// total 37, so no tap.
				if (!isTouchFuncBtn && disX < 35 && disY < 35) {

					// A tap on an unselected GIF selects it and hides the static handles; a tap on
					// a static sticker with none selected selects it through checkTouchAr and
					// clears the GIF selection.
					if (movieArGroupView.hitTest((int) ev.getX(), (int) ev.getY())) {
						if (!movieArGroupView.hasSelection()) {
							if (movieArGroupView.selectAt((int) ev.getX(), (int) ev.getY())) {
								// 隐藏静态ar工具
								releaseSelectedAr();

								// 显示工具按钮
								movieArGroupView.showHandles();
								break;
							}
						}
					} else if (canvas.currentAr == null && checkTouchAr(ev.getX(), ev.getY()) > 0) {
						if (movieArGroupView.hasSelection()) {
							movieArGroupView.deselect();
						}

						break;
					}

					// Otherwise the tap goes to the text view, but only if nothing was selected
					// when the finger went down.
					if (!ignoreArTextClick) {
						// 如果没有处理触摸事件，则由TextView处理（仅处理点击）
						ignoreArTextClick = false;
						arTextView.handleTouch(ev);
					}
				}

				// Per-gesture flags are cleared and the GIF layer unlocked at the end of every
				// gesture.
				isTouchFuncBtn = false;
				movieArGroupView.unlockTouch();
				break;

			case MotionEvent.ACTION_MOVE:
				// Absolute deltas are summed, so moving +20 then -20 still counts as 40.
				disX += Math.abs(ev.getX() - ox);
				disY += Math.abs(ev.getY() - oy);

				ox = ev.getX();
				oy = ev.getY();
				break;

			case MotionEvent.ACTION_CANCEL:
				isTouchFuncBtn = false;
				movieArGroupView.unlockTouch();
				break;
		}

		b = super.onInterceptTouchEvent(ev);
		return b;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (isGraffitiMode) {
			return false;
		}

		boolean b;

		// Rotate handles go to touchArRotate; events whose view is this layout go to touchArView.
		if (v.getId() == R.id.btnArRot || v.getId() == R.id.btnGifArRot) {
			b = touchArRotate(v, event);
		} else if (v.getId() == getId()) {
			b = touchArView(v, event);
		} else {
			b = false;
		}

		return b;
	}

	public void releaseSelectedAr() {
		if (canvas.currentAr != null) {
			canvas.currentAr = null;

			canvas.currentArChanged = true;
			updateArBox();
		}
	}

	public void releaseSelectedMovieAr() {
		if (movieArGroupView.hasSelection()) {
			movieArGroupView.deselect();
		}
	}

	/**
	 * Hides and locks the GIF layer, disables text clicks and clears both selections while
	 * graffiti is on; turning it off restores the layer.
	 */
	public void setGraffitiMode(boolean graffitiMode) {
		isGraffitiMode = graffitiMode;

		if (isGraffitiMode) {
			movieArGroupView.lockTouch();
			movieArGroupView.setVisibility(INVISIBLE);
		} else {
			movieArGroupView.unlockTouch();
			movieArGroupView.setVisibility(VISIBLE);
		}

		if (arTextView != null) {
			arTextView.setClickable(!graffitiMode);
		}

		if (movieArGroupView.hasSelection()) {
			movieArGroupView.deselect();
		}

		if (canvas.currentAr != null) {
			releaseSelectedAr();
		}
	}

	/**
	 * 设置动态AR在音频状态的变化监听器
	 *
	 * @param onAudioStateListener 动态AR在音频状态的变化监听器
	 */
	public void setOnAudioStateListener(OnAudioStateListener onAudioStateListener) {
		this.onAudioStateListener = onAudioStateListener;
	}

	private PointF downPointF = new PointF();
	/**
	 * GIF scale when a rotate-handle drag starts; the new scale is relative to it.
	 */
	private float oldScale;
	/**
	 * Distance from the GIF center to the finger at the first move of a handle drag; -1 means not
	 * yet measured.
	 */
	private float oldLen = -1;

	/**
	 * Summed movement of the current gesture, used for the tap test.
	 */
	private float disX;
	private float disY;
	protected float ox;
	protected float oy;

	private boolean isTouchFuncBtn;

	private boolean ignoreArTextClick;

	/**
	 * Clamps the uniform scale to [0.18, 2.5], copying scaleX into scaleY only when clamping;
	 * callers already keep them equal.
	 */
	private void checkArScale(ArImage ar) {
		if (ar.scaleX < 0.18f) {
			ar.scaleX = 0.18f;
			ar.scaleY = ar.scaleX;
		} else if (ar.scaleX > 2.5f) {
			ar.scaleX = 2.5f;
			ar.scaleY = ar.scaleX;
		}
	}

	/**
	 * Keeps the translation inside the view: traX -30 becomes 0, and traX 1200 in a 1080-wide view
	 * becomes 1080.
	 */
	private void checkArTranslate(ArImage ar) {
		if (ar.traX < 0) {
			ar.traX = 0;
		}
		if (ar.traX > getWidth()) {
			ar.traX = getWidth();
		}
		if (ar.traY < 0) {
			ar.traY = 0;
		}
		if (ar.traY > getHeight()) {
			ar.traY = getHeight();
		}
	}

	/**
	 * Read-only hit test: from the end of the list backward, the touch is mapped through the
	 * inverse matrix into bitmap space and checked against the bitmap rect.
	 */
	private boolean checkIsTouchAr(final float x, final float y) {
		ArImage ar;

		final int size = canvas.ars.size();
		for (int i = size - 1; i >= 0; i--) {
			ar = canvas.ars.get(i);
			Bitmap bmp = ar.bmp;
			RectF arRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());

			Matrix matrix = ar.matrix;
			Matrix invertMatrix = new Matrix();
			matrix.invert(invertMatrix);

			float[] pt = {x, y};
			invertMatrix.mapPoints(pt);

			boolean ret = arRect.contains(pt[0], pt[1]);
			if (ret) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Same hit test, but it also selects: returns 0 on a miss, 1 if the hit sticker was already
	 * current, 2 if it became current. A newly selected sticker moves to the end of the list,
	 * where the hit tests start.
	 */
	private int checkTouchAr(final float x, final float y) {

		ArImage ar;

		int size = canvas.ars.size();
		for (int i = size - 1; i >= 0; i--) {
			ar = canvas.ars.get(i);
			Bitmap bmp = ar.bmp;
			RectF arRect = new RectF(0, 0, bmp.getWidth(), bmp.getHeight());

			Matrix matrix = ar.matrix;
			Matrix invertMatrix = new Matrix();
			matrix.invert(invertMatrix);

			float[] pt = {x, y};
			invertMatrix.mapPoints(pt);

			boolean ret = arRect.contains(pt[0], pt[1]);
			if (ret) {
				if (canvas.currentAr != ar) {
					canvas.currentAr = ar;

					canvas.ars.remove(canvas.currentAr);
					canvas.ars.add(canvas.currentAr);

					canvas.currentArChanged = true;
					updateArBox();

					return 2;
				}

				return 1;
			}
		}

		return 0;
	}

	private PointF prevCanvasTouch0 = null;
	private PointF prevCanvasTouch1 = null;

	/**
	 * The static bitmap is recycled on removal, so the removed sticker must not be drawn or used
	 * again.
	 */
	private void del() {
		if (movieArGroupView.hasSelection()) {
			movieArGroupView.deleteSelected();
		} else if (canvas.currentAr != null) {
			canvas.ars.remove(canvas.currentAr);
			canvas.currentAr.bmp.recycle();
			canvas.currentAr = null;

			updateArBox();
		}
	}

	/**
	 * Positions a handle through its top-left margins; alpha only picks visibility, 0 hides and
	 * any other value shows.
	 */
	private void moveTo(View v, float x, float y, float alpha) {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
		lp.leftMargin = (int) x;
		lp.topMargin = (int) y;

		v.setLayoutParams(lp);

		if (alpha == 0f) {
			v.setVisibility(INVISIBLE);
		} else {
			v.setVisibility(VISIBLE);
		}
	}

	private void updateArBox() {
		if (canvas.currentAr == null) {
			btnArDel.setVisibility(View.INVISIBLE);
			btnArRot.setVisibility(View.INVISIBLE);
			btnArMir.setVisibility(View.INVISIBLE);

			canvas.postInvalidate();
		} else {
			Bitmap bmp = canvas.currentAr.bmp;
			int arW = bmp.getWidth();
			int arH = bmp.getHeight();

			// The change flag is consumed here, so handle visibility is reset only after a
			// selection change.
			if (canvas.currentArChanged) {
				canvas.currentArChanged = false;
				btnArDel.setVisibility(View.VISIBLE);
				btnArRot.setVisibility(View.VISIBLE);
				btnArMir.setVisibility(View.VISIBLE);
			}

			canvas.invalidate();

			Matrix maMatrix = canvas.currentAr.matrix;
			// Bitmap corners in order top-left, top-right, bottom-left, bottom-right, mapped into
			// view coordinates.
			float[] pts = {0, 0, arW, 0, 0, arH, arW, arH};
			maMatrix.mapPoints(pts);

			float alpha = 1f;
			// On-screen area versus a 60 dp square (9 times 20 dp squared): at density 3 the limit
			// is 32400, so a 150x150 px sticker (22500) gets handles and frame at alpha 0.3.
			float wLen = PointF.length(pts[2] - pts[0], pts[3] - pts[1]);
			float hLen = PointF.length(pts[4] - pts[0], pts[5] - pts[1]);
			float area = wLen * hLen;
			float rotOffset = dp2px(20);
			float limit = (rotOffset * rotOffset) * 9;

			if (area < limit) {
				alpha = 0.3f;
			}

			// Offsets of 15 dp for delete and mirror and 20 dp for rotate, converted to pixels,
			// shift each handle up and left of its corner.
			float[] temp = {15f, 20f};
			for (int i = 0; i < temp.length; i++) {
				int dpValue = (int) temp[i];
				temp[i] = dp2px(dpValue);
			}

			// 左上 删除
			// 左下 镜像
			// 右下 旋转
			moveTo(btnArDel, pts[0] - temp[0], pts[1] - temp[0], alpha);

			moveTo(btnArRot, pts[6] - temp[1], pts[7] - temp[1], alpha);

			moveTo(btnArMir, pts[4] - temp[0], pts[5] - temp[0], alpha);

			// Mapped corners are handed to the canvas for drawing the frame, dimmed by the same
			// alpha rule.
			canvas.pts = pts;

			if (area < limit) {
				alpha = 0.3f;
			} else {
				alpha = 1f;
			}

			canvas.setBoxAlpha(alpha);
		}
	}

	private final Rect _rectDel = new Rect();
	private final Rect _rectRot = new Rect();
	private final Rect _rectMir = new Rect();

	private PointF prevCtrlTouch = new PointF();

	private boolean tapReady = false;

	private boolean touchArRotate(View v, MotionEvent event) {
		int[] ctrlViewLocInWindow = new int[2];
		// Touches use screen coordinates because the handle itself moves during the drag, so
		// view-local coordinates would jump.
		v.getLocationOnScreen(ctrlViewLocInWindow);

		boolean b;

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// GIF drag: remember the starting scale and reset oldLen so the scale stays
				// relative to this gesture.
				if (movieArGroupView.hasSelection()) {
					downPointF.set(event.getX(), event.getY());
					oldLen = -1;
					oldScale = movieArGroupView.getSelectArScale();
				}

				prevCtrlTouch.set(ctrlViewLocInWindow[0] + event.getX(0), ctrlViewLocInWindow[1] + event.getY(0));

				b = true;
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
				// No break: the final position is processed like a move.
				if (movieArGroupView.hasSelection()) {
					movieArGroupView.setSelectArRotation(movieArGroupView.getSelectArRotation());
				}
				// 继续按移动处理
			case MotionEvent.ACTION_MOVE:
				if (movieArGroupView.hasSelection()) {
					float[] ptInCanvas = new float[2];
					movieArGroupView.getSelectedCenter(ptInCanvas);

					PointF currPt = new PointF(ctrlViewLocInWindow[0] + event.getX(0), ctrlViewLocInWindow[1] + event.getY(0));

					// Rotation is the change in atan2 angle about the center, in degrees; the GIF
					// layer adds current minus previous.
					double prevAngle = Math.atan2(prevCtrlTouch.y - ptInCanvas[1], prevCtrlTouch.x - ptInCanvas[0]);
					double currAngle = Math.atan2(currPt.y - ptInCanvas[1], currPt.x - ptInCanvas[0]);

					PointF touchPointF = new PointF(ctrlViewLocInWindow[0] + event.getX(0), ctrlViewLocInWindow[1] + event.getY(0));
					// Scale is the distance ratio against the first measurement times the starting
					// scale, clamped to [0.28, 2.5]: oldLen 100, newLen 150 and oldScale 1.2 give
					// 1.8.
					if (oldLen == -1) {
						oldLen = PointF.length(touchPointF.x - ptInCanvas[0], touchPointF.y - ptInCanvas[1]);
					}
					float newLen = PointF.length(touchPointF.x - ptInCanvas[0], touchPointF.y - ptInCanvas[1]);

					float scale = newLen / oldLen;

					float dValue = scale * oldScale;
					if (dValue < 0.28f) {
						dValue = 0.28f;
					} else if (dValue > 2.5f) {
						dValue = 2.5f;
					}
					movieArGroupView.setSelectArScale(dValue);

					movieArGroupView.setSelectArRotation(movieArGroupView.getSelectArRotation() + (float) ((currAngle - prevAngle) * 180 / Math.PI));

					prevCtrlTouch.x = ctrlViewLocInWindow[0] + event.getX(0);
					prevCtrlTouch.y = ctrlViewLocInWindow[1] + event.getY(0);
				} else {
					// With nothing selected the event is not consumed.
					if (canvas.currentAr == null) {
						b = false;
						break;
					}

					Matrix maMatrix = canvas.currentAr.matrix;
					Bitmap bmp = canvas.currentAr.bmp;
					// Static drag: the bitmap center is mapped into view coordinates, and scale
					// changes by the distance ratio against the previous event, so 100 to 110 px
					// multiplies it by 1.1.
					float[] ptInCanvas = {bmp.getWidth() / 2f, bmp.getHeight() / 2f};
					maMatrix.mapPoints(ptInCanvas);

					PointF currPt = new PointF(ctrlViewLocInWindow[0] + event.getX(0), ctrlViewLocInWindow[1] + event.getY(0));

					float oldLen = PointF.length(prevCtrlTouch.x - ptInCanvas[0], prevCtrlTouch.y - ptInCanvas[1]);
					float newLen = PointF.length(currPt.x - ptInCanvas[0], currPt.y - ptInCanvas[1]);

					double prevAngle = Math.atan2(prevCtrlTouch.y - ptInCanvas[1], prevCtrlTouch.x - ptInCanvas[0]);
					double currAngle = Math.atan2(currPt.y - ptInCanvas[1], currPt.x - ptInCanvas[0]);

					canvas.currentAr.scaleX *= newLen / oldLen;
					canvas.currentAr.scaleY = canvas.currentAr.scaleX;

					checkArScale(canvas.currentAr);
					// Static rotation uses previous minus current, the opposite sign of the GIF
					// branch: a 90° clockwise sweep adds -90 to rotZ.
					canvas.currentAr.rotZ += (float) ((prevAngle - currAngle) * 180 / Math.PI);

					prevCtrlTouch.x = ctrlViewLocInWindow[0] + event.getX(0);
					prevCtrlTouch.y = ctrlViewLocInWindow[1] + event.getY(0);

					updateArBox();
				}

				b = true;
				break;

			default:
				b = true;
				break;
		}

		return b;
	}

	private boolean touchArView(View v, MotionEvent event) {
		boolean b;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Any event that is not a small single-finger move cancels the pending tap.
				tapReady = true;
				b = true;
				break;

			case MotionEvent.ACTION_MOVE:
				boolean isOneFingerEvt = (event.getPointerCount() == 1);

				int[] canvasLocInWindow = new int[2];
				v.getLocationOnScreen(canvasLocInWindow);

				// The first move only records a start point, so no delta is taken from an unset
				// point.
				if (prevCanvasTouch0 == null) {
					prevCanvasTouch0 = new PointF(canvasLocInWindow[0] + event.getX(0), canvasLocInWindow[1] + event.getY(0));
					b = true;
					break;
				}

				ArImage ar = canvas.currentAr;

				if (isOneFingerEvt) {
					float moveX = canvasLocInWindow[0] + event.getX(0) - prevCanvasTouch0.x;
					float moveY = canvasLocInWindow[1] + event.getY(0) - prevCanvasTouch0.y;

					// Moving more than 2 dp in one step cancels the tap.
					float touchSlop = dp2px(2);
					float mdGap = moveX * moveX + moveY * moveY;
					if (mdGap > touchSlop * touchSlop) {
						tapReady = false;
					}

					if (ar != null) {
						ar.faceStick = false;
						ar.traX += moveX;
						ar.traY += moveY;

						checkArTranslate(ar);
					}
				} else {
					tapReady = false;

					// A second finger seen for the first time is only recorded.
					if (prevCanvasTouch1 == null) {
						prevCanvasTouch1 = new PointF(canvasLocInWindow[0] + event.getX(1), canvasLocInWindow[1] + event.getY(1));

						b = true;
						break;
					}

					PointF prev0 = prevCanvasTouch0;
					PointF prev1 = prevCanvasTouch1;

					PointF curr0 = new PointF(canvasLocInWindow[0] + event.getX(0), canvasLocInWindow[1] + event.getY(0));
					PointF curr1 = new PointF(canvasLocInWindow[0] + event.getX(1), canvasLocInWindow[1] + event.getY(1));

					float oldLen = PointF.length(prev1.x - prev0.x, prev1.y - prev0.y);
					float newLen = PointF.length(curr1.x - curr0.x, curr1.y - curr0.y);

					if (ar != null) {
						double prevAngle = Math.atan2(prev1.y - prev0.y, prev1.x - prev0.x);
						double currAngle = Math.atan2(curr1.y - curr0.y, curr1.x - curr0.x);

						// Growth is capped at 1.1 per event and shrinking is not capped: fingers
						// going from 100 to 130 px apart give 1.3, capped to 1.1.
						float ratio = (newLen / oldLen);
						if (ratio > 1.1f) {
							ratio = 1.1f;
						}
						ar.scaleX *= ratio;
						ar.scaleY = ar.scaleX;

						checkArScale(ar);
						ar.rotZ += (float) ((prevAngle - currAngle) * 180 / Math.PI);
					}
				}

				// The stored points update even with no selection, so a later selection starts
				// from fresh deltas.
				prevCanvasTouch0.x = canvasLocInWindow[0] + event.getX(0);
				prevCanvasTouch0.y = canvasLocInWindow[1] + event.getY(0);

				if (!isOneFingerEvt) {
					prevCanvasTouch1.x = canvasLocInWindow[0] + event.getX(1);
					prevCanvasTouch1.y = canvasLocInWindow[1] + event.getY(1);
				}

				updateArBox();

				b = true;
				break;

			case MotionEvent.ACTION_UP:
				prevCanvasTouch1 = null;
				prevCanvasTouch0 = null;

				// A tap on release reselects: a miss clears the selection, and the event is
				// reported unconsumed only when the already-selected sticker was tapped.
				if (tapReady) {
					int res = checkTouchAr(event.getX(0), event.getY(0));
					if (res == 0) {
						releaseSelectedAr();
					}
					b = res != 1;
					break;
				}

				b = true;
				break;

			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_OUTSIDE:
			// Clearing both stored points on pointer-up makes the next move restart from the
			// remaining finger instead of jumping.
			case MotionEvent.ACTION_POINTER_UP:
				tapReady = false;
				prevCanvasTouch1 = null;
				prevCanvasTouch0 = null;

				if (movieArGroupView.hasSelection()) {
					movieArGroupView.setSelectArRotation(movieArGroupView.getSelectArRotation());
				}

				b = true;
				break;

			default:
				tapReady = false;
				b = true;
				break;
		}
		return b;
	}

	/**
	 * 动态AR在音频状态的变化监听器
	 */
	public interface OnAudioStateListener {

		/**
		 * 动态AR在音频状态的变化事件处理函数
		 *
		 * @param state 音频当前状态
		 */
		void onStateChange(int state);
	}
}
