/*
 * Shows a full-screen layout with one image, and tapping that image shows a long toast, opens
 * CameraActivity with the boolean extra "QZMain" set to true, and finishes this activity.
 */
package com.pribelor.magics.qzactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.camera.CameraActivity;

public class QZMainActivity extends Activity {
	private ImageView iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must run before setContentView, because the window feature cannot be requested
		// after content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_qzmain);
		iv = (ImageView) findViewById(R.id.imageView1);
		iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(QZMainActivity.this, "进入拍照界面", Toast.LENGTH_LONG)
				.show();
			Intent intent = new Intent(QZMainActivity.this, CameraActivity.class);
			intent.putExtra("QZMain",true);
			startActivity(intent);
			// Finishing here means Back from the camera screen does not return to this screen.
			QZMainActivity.this.finish();
			}
		});
		

	}

}
