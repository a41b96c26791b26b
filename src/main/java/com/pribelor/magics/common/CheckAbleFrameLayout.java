/*
 * Provides a two-state toggle: it inflates `view_checkable` into itself, and each tap on the
 * inflated view swaps which of its two text views, check_on or check_off, is shown.
 */
package com.pribelor.magics.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pribelor.magics.R;

/**
 * 选择框
 */
public class CheckAbleFrameLayout extends FrameLayout {
	private TextView checkOn ;
	private TextView checkOff ;
	public CheckAbleFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Context context){
		View localView =  LayoutInflater.from(context).inflate(R.layout.view_checkable, null);
		checkOn =  (TextView) localView.findViewById(R.id.check_on);
		
		checkOff = (TextView) localView.findViewById(R.id.check_off);
		addView(localView);
		localView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any state other than VISIBLE, including INVISIBLE, counts as off, so the tap
				// turns it on.
				if(checkOn.getVisibility() == View.VISIBLE){
					checkOn.setVisibility(View.GONE);
					checkOff.setVisibility(View.VISIBLE);
				}else{
					checkOn.setVisibility(View.VISIBLE);
					checkOff.setVisibility(View.GONE);
				}
			}
		});
	}
}
