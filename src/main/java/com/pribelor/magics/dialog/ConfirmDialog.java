/*
 * Builds its layout in code: a centred message above two equal-width buttons. Cancel cancels the
 * dialog. Confirm runs confirm, which either calls a ConfirmDialogListener and leaves closing to
 * it, or dismisses the dialog and then calls a plain click listener. Each setOnConfirmListener
 * overload clears the other kind, so only the last one set is used.
 */
package com.pribelor.magics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks the user to confirm: a message with a cancel and a confirm button. Cancel closes the
 * dialog. Confirm closes it and calls a click listener, or calls a ConfirmDialogListener, which
 * closes the dialog itself.
 */
public class ConfirmDialog extends Dialog {

	public interface ConfirmDialogListener {
		void onDialogOK(ConfirmDialog dialog);
	}

	private final TextView messageView;
	private final Button confirmButton;
	private View.OnClickListener onClickListener;
	private ConfirmDialogListener dialogListener;

	public ConfirmDialog(Context context) {
		super(context);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				context.getResources().getDisplayMetrics());

		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(padding, padding, padding, padding);

		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setPadding(0, padding, 0, padding);
		root.addView(messageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button cancelButton = new Button(context);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancel();
			}
		});
		confirmButton = new Button(context);
		confirmButton.setText(android.R.string.ok);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm(v);
			}
		});
		// Width 0 with weight 1 splits the row evenly between the two buttons.
		buttons.addView(cancelButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(confirmButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		root.addView(buttons);
		setContentView(root);
	}

	/**
	 * With a ConfirmDialogListener, the dialog stays open until the listener dismisses it.
	 * Otherwise it is dismissed first, and the click listener then receives the confirm button as
	 * its view.
	 */
	private void confirm(View v) {
		if (dialogListener != null) {
			dialogListener.onDialogOK(this);
		} else {
			dismiss();
			if (onClickListener != null) {
				onClickListener.onClick(v);
			}
		}
	}

	/**
	 * The dialog's question.
	 */
	@Override
	public void setTitle(int resId) {
		// The window has no title bar, so the "title" text is shown in the message view instead.
		messageView.setText(resId);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	public void setConfirmText(int resId) {
		confirmButton.setText(resId);
	}

	public void setOnConfirmListener(View.OnClickListener listener) {
		this.onClickListener = listener;
		this.dialogListener = null;
	}

	public void setOnConfirmListener(ConfirmDialogListener listener) {
		this.dialogListener = listener;
		this.onClickListener = null;
	}
}
