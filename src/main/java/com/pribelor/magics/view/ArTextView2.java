/*
 * Manages a single EditText, the layout's first child, that switches between a display state (2),
 * an edit state (3) and a frame state (0, set by resetState). Outside the edit state every touch
 * is intercepted: a drag past the touch slop moves the EditText vertically within the layout, and
 * a tap enters edit mode. In edit mode the EditText slides so its bottom meets the soft keyboard's
 * top once that keyboard's height is known through setSoftHeight. savedTop remembers where it was,
 * so exitEditMode can slide it back. onLayout places the EditText at scrollOffset, so any code
 * that moves it must keep scrollOffset in step or the next layout pass undoes the move.
 */
package com.pribelor.magics.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.pribelor.magics.R;
import com.dratatec.basic.anim.AnimationEndListener;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.util.MessageListener;
import com.dratatec.basic.util.WeakHandler;

public class ArTextView2 extends LinearLayout implements MessageListener {

    /**
     * Top used for the EditText when the keyboard height is still unknown.
     */
    private static final int DEFAULT_SCROLL_OFFSET = 300;

    private static final int HOST_ACTIVITY_MODE_VISIBLE = 0;

    private static final int HOST_ACTIVITY_MODE_INVISIBLE = 1;

    private static final int TOUCH_IN_EDIT = 3;

    public boolean editing;

    private float touchX;

    private float touchY;

    private static final int TOUCH_IN_TEXT = 2;

    private static final int TOUCH_IN_FRAME = 0;

    private int touchSlop;

    int scrollOffset;

    private float downX;

    private float downY;

    private boolean dragging;

    private int maxScrollY;

    /**
     * Set on each down to the negation of onTouchDown, so it is true when the down did not land on
     * non-empty text. onTouchEvent then declines the gesture.
     */
    private boolean downOnEditor = false;

    /**
     * EditText height at the previous layout. When the text grows taller, onLayout moves
     * scrollOffset up by the difference.
     */
    private int editTextHeight;

    /**
     * The initial value 1 matches none of the state constants, so the exitEditMode call on attach
     * passes its state check.
     */
    private int state = 1;

    public boolean touchConsumed;

    private Rect hitRect = new Rect();

    private int editBackgroundColor;

    /**
     * handleTouch ignores calls less than 500 ms after the last accepted one.
     */
    private long lastClickTime;

    EditText editText;

    private int softInputHeight;

    /**
     * EditText top before the keyboard slide. A value of 0 means nothing is saved.
     */
    private int savedTop;

    public WeakHandler<ArTextView2> handler = new WeakHandler<ArTextView2>(this);

    public ArTextView2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public ArTextView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ArTextView2(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Lays out the EditText directly without requesting layout. onLayout will reposition it at
     * scrollOffset, so callers that want the move to last also set scrollOffset.
     */
    private void setEditTextTop(int top) {
        editText.layout(editText.getLeft(), top, editText.getRight(), top + editText.getHeight());
    }

    /**
     * Example: screen height 1920 and keyboard 800 give softInputTop 1120. With the view at window
     * y 100 and the EditText bottom at 700, 800 differs from 1120, so it slides by 320. When
     * already aligned, the listener is called at once with a null animation. savedTop is kept only
     * from the first call, so repeated calls still restore the pre-edit top.
     */
    private void animateEditTop(Activity activity,AnimationEndListener listener) {
        int softInputTop = AppUtils.getScreenHeight(activity) -  softInputHeight;
        int[] temp = {0,0};
        getLocationInWindow(temp);
        if (editText.getBottom() + temp[1] == softInputTop) {
            if(listener!=null){
                listener.onAnimationEnd(null);
            }
        }else{
            int offset = softInputTop - editText.getBottom() -temp[1];
            if (savedTop == 0) {
                savedTop = editText.getTop();
            }
            TextViewSlideAnimation animation = new TextViewSlideAnimation(this,editText.getTop(),offset);
            animation.setAnimationListener(listener);
            editText.startAnimation(animation);
        }
    }

    private void initView(Context context) {
        setClickable(true);
        editBackgroundColor = context.getResources().getColor(R.color.ar_text_font_background);
        ViewConfiguration config = ViewConfiguration.get(context);
        // Example: a scaled slop of 16 at density 2 gives 16 × 1.5 = 24.
        touchSlop = (int) (config.getScaledTouchSlop() * (AppUtils.density * 0.75));
    }

    private void onTapUp(MotionEvent event) {
        if (!dragging) {
            enterEditMode();
        }
    }

    /**
     * Before dragging starts, movement is measured from the down point. Once the slop is passed,
     * the reference is reset so the EditText does not jump by the slop. Each later move adds the
     * delta since the previous event, clamped to [0, maxScrollY]. For example, top 100 plus delta
     * 30 gives 130.
     */
    private void onDragMove(MotionEvent event) {
        float deltaX = event.getX() - downX;
        float deltaY = event.getY() - downY;
        if (dragging) {
            if (editText != null) {
                int currentY = (int) (editText.getTop() + deltaY);
                if (currentY < 0) currentY = 0;
                if (currentY > maxScrollY) currentY = maxScrollY;
                setEditTextTop(currentY);
                scrollOffset = currentY;
            }
            downX = event.getX();
            downY = event.getY();
        } else {
            dragging = (Math.abs(deltaY) > touchSlop || Math.abs(deltaX) > touchSlop);
            if (dragging) {
                downX = event.getX();
                downY = event.getY();
            }
        }
    }

    /**
     * maxScrollY is recomputed on each down because either height may have changed. This returns
     * true only when the text is non-empty and the point lies inside the EditText, so an empty
     * EditText never consumes the touch.
     */
    private boolean onTouchDown(MotionEvent event) {
        dragging = false;
        touchX = downX = event.getX();
        touchY = downY = event.getY();
        if(editText!=null)maxScrollY = getHeight() - editText.getHeight();
        if (editText != null && editText.getText().length() > 0) {
            hitRect.set(editText.getLeft(), editText.getTop(), editText.getRight(), editText.getBottom());
            touchConsumed = hitRect.contains((int)event.getX(), (int)event.getY());
            return touchConsumed;
        }
        return false;
    }

    /**
     * Repeated calls do nothing while already in display state. Empty text gets a transparent
     * background so the empty box does not show. If a keyboard slide was saved, the EditText
     * slides back by savedTop minus its current top, and savedTop is cleared.
     */
    public void exitEditMode() {
        if (state != TOUCH_IN_TEXT) {
            state = TOUCH_IN_TEXT;
            editText.setEnabled(false);
            editText.setGravity(Gravity.CENTER);
            if (getTextLength() == 0) {
                editText.setBackgroundColor(Color.argb(0, 0, 0, 0));
            } else {
                editText.setBackgroundColor(editBackgroundColor);
            }
            if (savedTop != 0) {
                TextViewSlideAnimation animation = new TextViewSlideAnimation(this,editText.getTop(),savedTop - editText.getTop());
                editText.startAnimation(animation);
                savedTop = 0;
            }
        }
    }

    @Override
    public void onMessage(int what, Object object) {
        if (what == 1) {
            editing = false;
        }
    }

    /**
     * touchX and touchY come from the last down or the last isInsideEditText call. A release
     * beyond the slop from that point counts as a drag and is ignored.
     */
    public void handleTouch(MotionEvent event) {
        if (!touchConsumed && (System.currentTimeMillis() - lastClickTime > 500)) {
            lastClickTime = System.currentTimeMillis();
            dragging = Math.abs(touchX - event.getX()) > touchSlop || Math.abs(touchY - event.getY()) > touchSlop;
            if(!dragging) {
                Activity activity = (Activity)getContext();
                if (state == TOUCH_IN_EDIT) {
                    exitEditMode();
                } else {
                    // A gap between root height and the visible frame's bottom no larger than
                    // the navigation bar means no keyboard covers the window.
                    int mode = !AppUtils.isKeyboardShown(activity) ? HOST_ACTIVITY_MODE_VISIBLE : HOST_ACTIVITY_MODE_INVISIBLE;
                    if (mode == HOST_ACTIVITY_MODE_VISIBLE) {
                        if (getTextLength() <= 0) {
                            enterEditMode();
                        }
                    } else {
                        exitEditMode();
                    }
                }
            }
        }
    }

    /**
     * Records the point for handleTouch's drag test. Returns true only in edit state.
     */
    public boolean isInsideEditText(float x, float y) {
        touchX = x;
        touchY = y;
        if (editText != null && isEditing()) {
            hitRect.set(editText.getLeft(), editText.getTop(), editText.getRight(), editText.getBottom());
            return hitRect.contains((int)x, (int)y);
        }
        return false;
    }

    /**
     * With no known keyboard height, the EditText is put at the default top, and the keyboard is
     * requested unless the window's whole softInputMode equals SOFT_INPUT_STATE_UNSPECIFIED.
     * Otherwise it slides above the keyboard. Message 1 is posted with a 700 ms delay in either
     * case.
     */
    public void enterEditMode() {
        editing = true;
        state = TOUCH_IN_EDIT;
        editText.setEnabled(true);
        editText.setBackgroundColor(editBackgroundColor);
        editText.setGravity(Gravity.LEFT);
        editText.requestFocus();
        Activity activity = (Activity)getContext();
        if(softInputHeight <= 0) {
            setEditTextTop(DEFAULT_SCROLL_OFFSET);
            scrollOffset = DEFAULT_SCROLL_OFFSET;
            savedTop = DEFAULT_SCROLL_OFFSET;
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            int softInputMode = params.softInputMode;
            if(softInputMode!=WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
                AppUtils.showKeyboard(getContext(), editText);
            }
        }else{
            animateEditTop(activity,new SoftInputDismissListener(this));
        }
        handler.sendEmptyMessageDelayed(1, 700);
    }

    public void resetState() {
        state = TOUCH_IN_FRAME;
        setVisibility(View.VISIBLE);
    }

    public boolean isEditing() {
        return state == TOUCH_IN_EDIT;
    }

    public boolean isTextEdited() {
        return editing;
    }

    /**
     * Example: a window y of 480 on a 1920 px screen gives 0.25.
     */
    public float getEditTextTop() {
        int[] location = new int[]{0,0};
        editText.getLocationInWindow(location);
        return location[1]*1f/ AppUtils.getScreenHeight(null);
    }

    public int getState() {
        return state;
    }

    public String getText(){
        return editText.getText().toString();
    }
    public int getTextLength() {
        return editText.getText().toString().length();
    }

    /**
     * Child 0 must be an EditText. scrollOffset of -1 makes onLayout use the child's topMargin
     * until a drag or edit sets a positive top.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        editText = (EditText)getChildAt(0);
        editText.setEnabled(false);
        scrollOffset = -1;
        exitEditMode();
    }

    /**
     * Returns true for every event outside edit state, so this view's onTouchEvent gets the whole
     * gesture and the EditText gets none. In edit state LinearLayout's own rule applies.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean intercept = true;
        if (state == TOUCH_IN_EDIT) {
            intercept = super.onInterceptTouchEvent(event);
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downOnEditor = !onTouchDown(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    touchConsumed = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                default:
            }
        }
        return intercept;
    }

    /**
     * Replaces LinearLayout's layout, placing only child 0 across the full width. Example: with
     * editTextHeight 100, measured height 140 and scrollOffset 500, the top moves to 460, so the
     * bottom stays at 600 as the text grows.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if(editText==null)editText = (EditText)getChildAt(0);
        if (scrollOffset > 0) {
            if (editText.getMeasuredHeight() > editTextHeight) {
                scrollOffset -= (editText.getMeasuredHeight() - editTextHeight);
            }
            editText.layout(l, scrollOffset, r, scrollOffset + editText.getMeasuredHeight());
        } else {
            LayoutParams params = (LayoutParams)editText.getLayoutParams();
            editText.layout(l, params.topMargin, r, params.topMargin + editText.getMeasuredHeight());
        }
        editTextHeight = editText.getMeasuredHeight();
    }

    /**
     * A gesture whose down missed the text, or one made in edit state, is declined by returning
     * false. dragging is set true so onTapUp cannot enter edit mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!downOnEditor && state != TOUCH_IN_EDIT) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_CANCEL:
                    editText.setEnabled(false);
                    editText.setGravity(Gravity.CENTER);
                    touchConsumed = false;
                    break;
                case MotionEvent.ACTION_UP:
                    onTapUp(event);
                    touchConsumed = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    onDragMove(event);
                    break;
                default:
                    break;
            }
            return true;
        } else {
            dragging = true;
            return false;
        }
    }

    /**
     * A height of 0 is ignored, keeping the last known keyboard height.
     */
    public void setSoftHeight(int height){
        if(height!=0) {
            softInputHeight = height;
            Activity activity = (Activity)getContext();
            animateEditTop(activity,null);
        }
    }
}
