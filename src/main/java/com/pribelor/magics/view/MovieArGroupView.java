/*
 * Hosts GIF overlay items as a stack and keeps at most one selected item, with a delete handle and
 * a rotation handle placed at its corners. addItemAtCenter and addItemFromBean each deselect the
 * previous item, append the new one, select it and place the handles. selectAt brings a touched
 * item to the top. Once selectAt has set touchHit, onInterceptTouchEvent takes the gesture and
 * onTouchEvent drags the selected item on each move. setDeleteView and setRotationView must be
 * called before any item is added or selected, because every handle method uses those views.
 * getGifArInfo writes all items to JSON as fractions of the real screen size.
 */
package com.pribelor.magics.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.pribelor.magics.entity.GifArBean;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MovieArGroupView extends ViewGroup {

  /**
   * The item that the handles follow and that drag, rotate and scale act on; null when nothing is
   * selected.
   */
  private GifOverlayView selectedItem;
  private View deleteView;
  private View rotationView;
  /**
   * Position of the previous touch event; each ACTION_MOVE drags by the difference from it and
   * then replaces it, so movement is applied step by step.
   */
  private float touchDownX, touchDownY;
  /**
   * Set by selectAt when the point lands on an item and returned by onInterceptTouchEvent to take
   * the gesture from the children; cleared on down, up, cancel, deselect and delete.
   */
  private boolean touchHit;
  /**
   * While true, onInterceptTouchEvent claims every event and onTouchEvent ignores it, so neither
   * the overlays nor this view react to touches.
   */
  private boolean touchLocked;
  /**
   * Stacking order: later entries are on top, so the hit searches run from the end.
   */
  private List<GifOverlayView> items = new ArrayList<>();

  public MovieArGroupView(Context context) {
    super(context);
    initView();
  }

  public MovieArGroupView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public MovieArGroupView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    initView();
  }

  /**
   * Places the handles from given bounds rather than from the item's layout, because a newly added
   * item is not laid out yet. The delete handle is centred on the top-left corner plus the matrix
   * translation, and the rotation handle on the bottom-right corner minus it. Example: bounds
   * (100,200) at 300x150 with 40px handles and no translation give delete margins (80,180) and
   * rotation margins (380,330).
   */
  private void placeHandles(int newLeft, int newTop, int newWidth, int newHeight) {
    if (selectedItem != null) {
      RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) deleteView.getLayoutParams();
      Matrix imageMatrix = selectedItem.getMatrix();
      float[] mapValues = new float[9];
      imageMatrix.getValues(mapValues);
      float scaledStickerWidth = newLeft + mapValues[Matrix.MTRANS_X];
      float scaledStickerHeight = newTop + mapValues[Matrix.MTRANS_Y];
      float stickerLeft = scaledStickerWidth - deleteView.getWidth() / 2;
      float stickerTop = scaledStickerHeight - deleteView.getHeight() / 2;
      p.leftMargin = (int) stickerLeft;
      p.topMargin = (int) stickerTop;
      deleteView.setLayoutParams(p);
      newLeft += newWidth;
      newTop += newHeight;
      scaledStickerWidth = newLeft - rotationView.getWidth() / 2;
      scaledStickerHeight = newTop - rotationView.getHeight() / 2;
      stickerLeft = (scaledStickerWidth - mapValues[Matrix.MTRANS_X]);
      stickerTop = (scaledStickerHeight - mapValues[Matrix.MTRANS_Y]);
      RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) rotationView.getLayoutParams();
      p2.leftMargin = (int) stickerLeft;
      p2.topMargin = (int) stickerTop;
      rotationView.setLayoutParams(p2);
    }
  }

  /**
   * Offsets are truncated to whole pixels; onTouchEvent resets the stored position right after
   * this call.
   */
  private void dragSelected(MotionEvent event) {

    if (selectedItem != null) {
      selectedItem.translateBy((int) (event.getX() - touchDownX),
          (int) (event.getY() - touchDownY));
      selectedItem.relayout();
      updateHandles(selectedItem);
    }
  }

  /**
   * Same placement as placeHandles, but it reads the item's current left, top, width and height.
   * The matrix comes from selectedItem, not from sticker, so selectedItem must be non-null; every
   * caller in this class passes selectedItem.
   */
  private void updateHandles(GifOverlayView sticker) {
    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) deleteView.getLayoutParams();
    int newLeft = sticker.getLeft() - deleteView.getWidth() / 2;
    int newTop = sticker.getTop() - deleteView.getHeight() / 2;
    Matrix imageMatrix = selectedItem.getMatrix();
    float[] mapValues = new float[9];
    imageMatrix.getValues(mapValues);
    float scaledStickerWidth = newLeft + mapValues[Matrix.MTRANS_X];
    float scaledStickerHeight = newTop + mapValues[Matrix.MTRANS_Y];
    p.leftMargin = (int) scaledStickerWidth;
    p.topMargin = (int) scaledStickerHeight;
    deleteView.setLayoutParams(p);
    newLeft = sticker.getLeft() + sticker.getWidth();
    newTop = sticker.getTop() + sticker.getHeight();
    scaledStickerWidth = newLeft - rotationView.getWidth() / 2;
    scaledStickerHeight = newTop - rotationView.getHeight() / 2;
    scaledStickerWidth = (scaledStickerWidth - mapValues[Matrix.MTRANS_X]);
    scaledStickerHeight = (scaledStickerHeight - mapValues[Matrix.MTRANS_Y]);
    RelativeLayout.LayoutParams p2 = (RelativeLayout.LayoutParams) rotationView.getLayoutParams();
    p2.leftMargin = (int) scaledStickerWidth;
    p2.topMargin = (int) scaledStickerHeight;
    rotationView.setLayoutParams(p2);
  }

  private void initView() {
    setClipChildren(false);
  }

  public void addItemAtCenter(GifOverlayView gifOverlayView, int width, int height) {
    // Using the larger of this view's size and the screen size keeps an unmeasured container
    // (width 0) centred on the screen. Example: on a 1080 width a 400-wide item gets left 540 -
    // 200 = 340.
    final int maxWidth = Math.max(getWidth(), AppUtils.getScreenWidth((Activity) null));
    final int maxHeight = Math.max(getHeight(), AppUtils.getScreenHeight(null));
    int newLeft = maxWidth / 2 - width / 2;
    int newTop = maxHeight / 2 - height / 2;
    gifOverlayView.setOriginalSize(width, height);
    gifOverlayView.setBounds(newLeft, newTop, newLeft + width, newTop + height);
    // Deselecting first clears the old item's selected state before the new item and the handles
    // take over.
    deselect();
    items.add(gifOverlayView);
    gifOverlayView.setSelected(true);
    addView(gifOverlayView);
    selectedItem = gifOverlayView;
    // The new item has no layout position yet, so the handles are placed from the computed bounds.
    placeHandles(newLeft, newTop, width, height);
    showHandles();
    requestLayout();
  }

  public void addItemFromBean(GifOverlayView gifOverlayView, GifArBean arBean) {
    final int maxWidth = Math.max(getWidth(), AppUtils.getScreenWidth((Activity) null));
    final int maxHeight = Math.max(getHeight(), AppUtils.getScreenHeight(null));
    // The bean's left, top, width and height are fractions, as getGifArInfo stores them. They are
    // scaled by the larger of the container and screen sizes. Rotation and scale are restored as
    // stored.
    final int left = (int) (maxWidth * arBean.getLeft());
    final int top = (int) (maxHeight * arBean.getTop());
    int newLeft = left;
    int newTop = top;
    // Example: a width fraction of 0.25 at a 1080 width gives 270 px.
    gifOverlayView.setBounds(newLeft, newTop,
        newLeft + (int) (maxWidth * arBean.getWidth()), newTop + (int) (maxHeight * arBean.getHeight()));
    gifOverlayView.setRotation(arBean.getRotZ());
    // A single uniform scale is restored from the stored string, with 1F passed to parseFloat as
    // the default.
    final float scale = StringUtils.parseFloat(arBean.getScale(), 1F);
    gifOverlayView.setScaleX(scale);
    gifOverlayView.setScaleY(scale);
    deselect();
    items.add(gifOverlayView);
    gifOverlayView.setSelected(true);
    addView(gifOverlayView);
    selectedItem = gifOverlayView;
    placeHandles(newLeft, newTop, (int) (maxWidth * arBean.getWidth()), (int) (maxHeight * arBean.getHeight()));
    showHandles();
    requestLayout();
  }

  /**
   * Writes the centre of the selected item's layout box into point[0] and point[1]; point must
   * hold at least two values and is left unchanged when nothing is selected.
   */
  public void getSelectedCenter(float[] point) {

    if (selectedItem != null) {
      float centerX = selectedItem.getLeft() + selectedItem.getWidth() / 2f;
      float centerY = selectedItem.getTop() + selectedItem.getHeight() / 2f;
      point[0] = centerX;
      point[1] = centerY;
    }
  }

  public boolean hasSelection() {
    return (selectedItem != null);
  }

  /**
   * Searches from the top item down and selects the first item that contains the point. A newly
   * selected item is moved to the end of items and added again as the last child, so it is drawn
   * and hit-tested on top. Touching the item that is already selected only sets touchHit. Example:
   * with [A,B,C] and the point inside A only, A is selected and the order becomes [B,C,A].
   */
  public boolean selectAt(int newX, int newY) {
    boolean returnValue = false;
    int length = items.size();
    if (length == 0) {
      return false;
    }

    for (int z = length - 1; z >= 0; z--) {
      final GifOverlayView sticker = items.get(z);
      if (sticker.containsPoint(newX, newY)) {
        if (sticker != selectedItem) {
          deselect();
          selectedItem = sticker;
          updateHandles(sticker);
          selectedItem.setSelected(true);
          items.remove(sticker);
          items.add(sticker);
          removeView(sticker);
          addView(sticker);
        }
        touchHit = true;
        returnValue = true;
        break;
      } else {
        touchHit = false;
        returnValue = false;
      }
    }
    return returnValue;
  }

  /**
   * The handles are repositioned once more before being hidden, which needs selectedItem still
   * set, so selectedItem is nulled only after updateHandles.
   */
  public void deselect() {
    if (selectedItem != null) {
      touchHit = false;
      selectedItem.setSelected(false);
      updateHandles(selectedItem);
      selectedItem = null;
      deleteView.setVisibility(View.INVISIBLE);
      rotationView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Same top-down containment search as selectAt, but it leaves the selection, the order and
   * touchHit unchanged.
   */
  public boolean hitTest(int newX, int newY) {

    int length = items.size();
    if (length == 0) {
      return false;
    }
    for (int z = length - 1; z >= 0; z--) {
      final GifOverlayView sticker = items.get(z);
      if (sticker.containsPoint(newX, newY)) {

        return true;
      }
    }
    return false;
  }

  /**
   * Removes the item from both items and the view tree; no other item becomes selected afterwards.
   */
  public void deleteSelected() {
    if (selectedItem != null) {
      touchHit = false;
      items.remove(selectedItem);
      removeView(selectedItem);
      selectedItem = null;
      deleteView.setVisibility(View.INVISIBLE);
      rotationView.setVisibility(View.INVISIBLE);
    }
  }

  public void lockTouch() {
    touchLocked = true;
  }

  public void unlockTouch() {
    touchLocked = false;
  }

  public void showHandles() {
    deleteView.setVisibility(View.VISIBLE);
    rotationView.setVisibility(View.VISIBLE);
  }

  public int getArSize() {
    return items.size();
  }

  /**
   * Returns an empty string when there are no items, otherwise a JSON array with one bean per item
   * in stacking order. Positions and sizes are divided by the real width and height, so a left of
   * 270 on a real width of 1080 stores 0.25. The tag goes through String.valueOf, so an untagged
   * item stores the text "null".
   */
  public String getGifArInfo() {
    String gifArInfo = "";
    if (items.size() > 0) {
      Activity curActivity = null;
      // The cast fails when the context is not an Activity; the exception is printed and
      // curActivity stays null when it is passed to AppUtils.
      try {
        curActivity = (Activity) getContext();
      } catch (Exception e) {
        e.printStackTrace();
      }
      final int realWidth = AppUtils.getRealWidth(curActivity);
      final int realHeight = AppUtils.getRealHeight(curActivity);
      List<GifArBean> gifArBeans = new ArrayList<>();
      for (GifOverlayView ar : items) {
        GifArBean gifArBean = new GifArBean();
        gifArBean.setUrl(String.valueOf(ar.getTag()));
        gifArBean.setRotZ(ar.getRotation());
        gifArBean.setWidth(ar.getWidth() * 1f / realWidth);
        gifArBean.setHeight(ar.getHeight() * 1f / realHeight);
        gifArBean.setScale(ar.getScaleX() + "");
        gifArBean.setLeft(ar.getLeft() * 1f / realWidth);
        gifArBean.setTop(ar.getTop() * 1f / realHeight);
        gifArBeans.add(gifArBean);
      }
      gifArInfo = AppUtils.getGson().toJson(gifArBeans);
    }

    return gifArInfo;
  }

  /**
   * These selection getters return 0 for size and rotation and 1 for scale when nothing is
   * selected.
   */
  public int getSelectArHeight() {
    return selectedItem == null ? 0 : selectedItem.getArHeight();
  }

  public float getSelectArRotation() {
    return selectedItem == null ? 0f : selectedItem.getRotation();
  }

  public float getSelectArScale() {
    return selectedItem != null ? selectedItem.getScaleX() : 1f;
  }

  public int getSelectArWidth() {
    return selectedItem == null ? 0 : selectedItem.getArWidth();
  }

  /**
   * The down position is recorded here so the first move delta in onTouchEvent has an origin.
   * selectAt is not called in this method, so interception starts only after selectAt has set
   * touchHit during the gesture.
   */
  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (touchLocked) return true;
    switch (ev.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchHit = false;
        touchDownX = ev.getX();
        touchDownY = ev.getY();
        break;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        touchHit = false;
        break;
    }
    return touchHit;
  }

  /**
   * The l, t, r and b bounds are not used; each item positions itself through relayout.
   */
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    if (items.size() > 0) {
      for (GifOverlayView ar : items) {
        ar.relayout();
      }
    }
  }

  /**
   * Each item is measured with its getArWidth and getArHeight values passed directly as the
   * measure arguments.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (items.size() > 0) {
      for (GifOverlayView ar : items) {
        ar.measure(ar.getArWidth(), ar.getArHeight());
      }
    }
  }

  /**
   * Returning true on ACTION_DOWN makes the later events of the gesture arrive here.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (touchLocked) return false;
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touchDownX = event.getX();
        touchDownY = event.getY();
        return true;
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        touchHit = false;
        break;
      case MotionEvent.ACTION_MOVE:
        if (selectedItem != null) {
          dragSelected(event);
          touchDownX = event.getX();
          touchDownY = event.getY();
        }
        break;
    }
    return true;
  }

  public void setDeleteView(View deleteView) {
    this.deleteView = deleteView;
  }

  public void setRotationView(View rotationView) {
    this.rotationView = rotationView;
  }

  /**
   * Ignored when nothing is selected; the handles are repositioned after the change.
   */
  public void setSelectArRotation(float rotation) {
    if (selectedItem != null) {
      selectedItem.setRotation(rotation);
      updateHandles(selectedItem);
    }
  }

  /**
   * Scales both axes equally; getSelectArScale and getGifArInfo read back only the X scale.
   */
  public void setSelectArScale(float newScale) {
    if (selectedItem != null) {
      selectedItem.setScaleX(newScale);
      selectedItem.setScaleY(newScale);
      updateHandles(selectedItem);
    }
  }
}
