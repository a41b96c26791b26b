/*
 * Drives a three-button footer (0 home, 1 camera, 2 person) from static tables indexed by
 * position. setCurrent shows the highlighted or normal image for each button and attaches this
 * controller as the click handler. onClick maps the clicked view back to its index and lets an
 * optional MyClickListener approve the action before it runs. The camera button opens a dialog
 * offering camera or photo, and the other two start their activity with a fade.
 */
package com.pribelor.magics.common;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.pribelor.magics.R;
import com.pribelor.magics.activity.MainActivity;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.dialog.DialogView;
import com.dratatec.basic.intent.IntentUtil;
import com.dratatec.basic.prefs.SharedPrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class FooterViewController implements View.OnClickListener {
	private static final int MENU_NUMBER = 3;
	private static Class<?>[] intents;
	private static int[] menuIds;
	private static int[] imageBackgroundNormal;
	private static int[] imageBackgroundSelected;
	private Activity activity;
	private View footer;
	private int current;

	static {
		imageBackgroundNormal = new int[MENU_NUMBER];
		imageBackgroundNormal[0] = R.drawable.footer_home_ic_normal1;
		// The camera button has no image pairs (0), so setCurrent never changes its image.
		imageBackgroundNormal[1] = 0;
		imageBackgroundNormal[2] = R.drawable.footer_person_ic_normal;
		imageBackgroundSelected = new int[MENU_NUMBER];
		imageBackgroundSelected[0] = R.drawable.footer_home_ic_pressed_bg;
		imageBackgroundSelected[1] = 0;
		imageBackgroundSelected[2] = R.drawable.footer_person_ic_pressed;
		menuIds = new int[MENU_NUMBER];
		menuIds[0] = R.id.footerHomeView;
		menuIds[1] = R.id.footerCameraView;
		menuIds[2] = R.id.footerPersonView;
		intents = new Class[MENU_NUMBER];
		intents[0] = MainActivity.class;
		intents[1] = CameraActivity.class;
		// Home and person both open MainActivity.
		intents[2] = MainActivity.class;
	}

	public FooterViewController(Activity activity, View footer, int current) {
		this.activity = activity;
		this.footer = footer;
		setCurrent(current);
	}

	/**
	 * Listeners are added but never removed, so ones attached by earlier calls stay. When current
	 * is 1 this call leaves the camera button's listener as it was. An index outside 0 to 2 shows
	 * all buttons as normal.
	 */
	public void setCurrent(int current) {
		this.current = current;
		for (int i = 0; i < MENU_NUMBER; i++) {
			ImageView v = (ImageView) footer.findViewById(menuIds[i]);
			if (current == i) {
				if (current == 0 || current == 2)
					v.setOnClickListener(this);
				if (i != 1)
					v.setImageResource(imageBackgroundSelected[i]);
			} else {
				if (i != 1)
					v.setImageResource(imageBackgroundNormal[i]);
				v.setOnClickListener(this);
			}
		}
	}

	private DialogView dialog;

	@Override
	public void onClick(View view) {
		// falls back to the first menu when no id matches
		int c = 0;
		for (int i = 0; i < MENU_NUMBER; i++) {
			if (view.getId() == menuIds[i])
				c = i;
		}
		// With no listener the action always runs; onClickAfter is called only when the action
		// ran.
		if (clickListener==null||clickListener.onClickBefore(c)) {
			if (c == 1) {
				showSelectedMenu();
			} else {
				IntentUtil.intentDIY(activity, intents[c], R.anim.fade_in,
						R.anim.fade_out);
			}
			if(clickListener!=null)
				clickListener.onClickAfter(c);
		}
	}

	private void showSelectedMenu() {
		SharedPrefsHelper sph = new SharedPrefsHelper(activity);
		// Writes "1" under MainActivity's class name in the "client_info_cache_file" store before
		// the dialog opens.
		sph.put("client_info_cache_file", MainActivity.class.getName(), "1");
		View view = activity.getLayoutInflater().inflate(
				R.layout.select_camear_layout, null);
		dialog = new DialogView(activity, view);
		dialog.show();
		if (view != null) {
			View btnCamera = view.findViewById(R.id.btn_camear);
			View btnPhoto = view.findViewById(R.id.btn_photo);
			btnCamera.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Map<String, Object> map = new HashMap<String, Object>();
					// CameraActivity reads the "choose" extra; the camera button sends "camear"
					// and the photo button sends "photo".
					map.put("choose", "camear");
					IntentUtil.intentDIY(activity, CameraActivity.class,
							map);
					dialog.dismiss();
				}
			});
			btnPhoto.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("choose", "photo");
					IntentUtil.intentDIY(activity, CameraActivity.class,
							map);
					dialog.dismiss();	
				}
			});
		}
	}

	/**
	 * The defaults approve every click and do nothing afterwards; override them to veto or follow
	 * up by index.
	 */
	public static class MyClickListener {
		public boolean onClickBefore(int index) {
			return true;
		}

		public void onClickAfter(int index) {
		}
	}
	private MyClickListener clickListener;

	public void setClickListener(MyClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public int getCurrent() {
		return current;
	}
}
