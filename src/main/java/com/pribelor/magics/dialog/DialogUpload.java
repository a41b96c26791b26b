/*
 * Dialog in the quitDialog style whose title comes either from a string resource id or from
 * literal text, chosen in setupViews after the layout is set.
 */
package com.pribelor.magics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.pribelor.magics.R;

public class DialogUpload extends Dialog {
	private TextView tvTitle;
	private String text;
	/**
	 * -1 marks that no resource id was given. An id therefore wins over text, and with neither set
	 * the layout's own title stays.
	 */
	private int mText = -1;
	public DialogUpload(Context context, int text) {
		// 设定style
		super(context, R.style.quitDialog);
		mText = text;
	}
	
	public DialogUpload(Context context , String text) {
		// 设定style
		super(context, R.style.quitDialog);
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout must be set before setupViews, because findViewById searches this content.
		this.setContentView(R.layout.dialog_upload);
		
		setupViews();
		setupListener();
		
	}

	private void setupListener() {
	}

	private void setupViews() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		if(mText != -1){
			tvTitle.setText(mText);
		}else {
			if(null != text){
				tvTitle.setText(text);
			}
		}
	}
	
	
	
	
}
