/*
 * An EditText that requests focus on every draw and tells an optional ToggleListener, after each
 * draw, whether the hint state holds: true when the text is empty or getSelectionStart returns -1,
 * false otherwise.
 */
package com.pribelor.magics.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {

  /**
   * When null, a draw only requests focus and reports nothing.
   */
  private ToggleListener hintStateListener;

  public MyEditText(Context context) {
    super(context);
  }

  public MyEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public MyEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    requestFocus();
    if (hintStateListener != null) {
      if (getText().length() == 0 || getSelectionStart() == -1) {
        hintStateListener.onToggle(true);
      } else {
        hintStateListener.onToggle(false);
      }
    }
  }

  public void setOnHintStateListener(ToggleListener toggleListener) {
    this.hintStateListener = toggleListener;
  }
}
