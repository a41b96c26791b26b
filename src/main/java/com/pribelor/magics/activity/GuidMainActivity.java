/*
 * Shows a single guide image that closes the screen as soon as it is touched; guid starts this
 * screen from any Context.
 */
package com.pribelor.magics.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;

public class GuidMainActivity extends Activity {
	private ImageView mIVGuidMain;
	
	public static void guid(Context context) {
		Intent intent = new Intent(context, GuidMainActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_guid_main);
		mIVGuidMain = (ImageView) findViewById(R.id.ivGuidMain);
		
		mIVGuidMain.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Finishes on a press or a release; returning false leaves the touch event
				// unconsumed.
				if(event.getAction() == MotionEvent.ACTION_DOWN
						|| event.getAction() == MotionEvent.ACTION_UP) {
					GuidMainActivity.this.finish();
				}
				return false;
			}
		});
	}
}
