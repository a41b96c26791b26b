/*
 * Shows the guide image for posting, and the screen closes on the first touch of the image; guid
 * starts it from any Context.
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

public class GuidPostActivity extends Activity {
	private ImageView mIVGuidPost;
	
	public static void guid(Context context) {
		Intent intent = new Intent(context, GuidPostActivity.class);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_guid_post);
		
		mIVGuidPost = (ImageView) findViewById(R.id.ivGuidPost);
		
		mIVGuidPost.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				int action = event.getAction();
				// A press or a release both finish the screen, and returning false leaves the
				// event unconsumed.
				if(action == MotionEvent.ACTION_DOWN
						|| action == MotionEvent.ACTION_UP) {
					GuidPostActivity.this.finish();
				}
				return false;
			}
		});
	}
}
