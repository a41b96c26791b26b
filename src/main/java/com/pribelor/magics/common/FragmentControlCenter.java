/*
 * Keeps one process-wide registry that maps names to FragmentModel objects, each pairing a title
 * string resource with a fragment. Callers store and fetch models by name with addFragmentModel
 * and getFragmentModel, using the FragmentBuilder constants as keys. getPersonalFragmentModel
 * returns whatever was stored under PERSONAL. Each of the other typed getters returns a model
 * newly built by FragmentBuilder, so every call gives a new fragment instance. The context passed
 * on the first getInstance call is kept for the life of the process.
 */
package com.pribelor.magics.common;

import android.content.Context;

import com.pribelor.magics.R;
import com.pribelor.magics.fragment.ActivityFragment;
import com.pribelor.magics.fragment.ArCenterFragment;
import com.pribelor.magics.fragment.FindNewFriendFragment;
import com.pribelor.magics.fragment.MyArCenterFragment;
import com.pribelor.magics.fragment.MyArFragment;
import com.pribelor.magics.fragment.MyMessageCenterFragment;
import com.pribelor.magics.fragment.SettingFragment;
import com.pribelor.magics.model.FragmentModel;
import com.pribelor.magics.utils.CommonLog;
import com.pribelor.magics.utils.LogFactory;

import java.util.HashMap;
import java.util.Map;

public class FragmentControlCenter {

	private Map<String, FragmentModel> mFragmentModelMaps = new HashMap<String, FragmentModel>();
	private Context mContext;
	private static FragmentControlCenter instance;
	/**
	 * The registry keeps this context; contexts passed to later getInstance calls are ignored.
	 */
	private FragmentControlCenter(Context context) {
		mContext = context;
	}

	private static final CommonLog log = LogFactory.createLog();
	/**
	 * Synchronized so that threads racing on the first call still end up with one registry.
	 */
	public static synchronized FragmentControlCenter getInstance(Context context) {
		if (instance == null) {
			instance = new FragmentControlCenter(context);
		}
		return instance;
	}

	/**
	 * Returns null for a name that was never added.
	 */
	public FragmentModel getFragmentModel(String name) {
		return mFragmentModelMaps.get(name);
	}

	/**
	 * A name added again replaces the earlier model.
	 */
	public void addFragmentModel(String name, FragmentModel fragment) {
		mFragmentModelMaps.put(name, fragment);
	}

	/**
	 * Returns null until a model has been added under PERSONAL.
	 */
	public FragmentModel getPersonalFragmentModel() {
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.PERSONAL);
		return fragmentModel;
	}

	/**
	 * Builds a new MyArFragment on every call, so two calls return two separate fragments.
	 */
	public FragmentModel getMyArFragmentModel() {
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.MAIN);
		return FragmentBuilder.getMyArFragmentModel(mContext);
	}

	public FragmentModel getMyArCenterFragmentModel() {
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.MAIN);
		return FragmentBuilder.getMyArCenterFragmentModel(mContext);
	}

	public FragmentModel getArCenterFragmentModel() {
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.MAIN);
		return FragmentBuilder.getArCenterFragmentModel(mContext);
	}

	public FragmentModel getNewMessageFragmentModel() {
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.NEWMESSAGE);
		return FragmentBuilder.getNewMessageFragmentModel(mContext);
	}

	public FragmentModel getActivityFragmentModel() {
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.ACTIVITY);
		return FragmentBuilder.getActivityFragmentModel(mContext);
	}

	public FragmentModel getSettingFragmentModel() {
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.SETTING);
		return FragmentBuilder.getSettingFragmentModel(mContext);
	}
	public FragmentModel getFindNewFriendFragment(){
		FragmentModel fragmentModel = mFragmentModelMaps.get(FragmentBuilder.SETTING);
		return FragmentBuilder.getFindNewFriendFragmentModel(mContext);
	}

	/**
	 * Each factory method creates a fresh fragment and wraps it with its title resource and a null
	 * third argument; the string constants are keys for the registry above.
	 */
	public static class FragmentBuilder {

		public static final String PERSONAL = "PERSONAL";
		public static final String MAIN = "MAIN";
		public static final String MESSAGE = "MESSAGE";
		public static final String NEWMESSAGE = "NEWMESSAGE";
		public static final String ACTIVITY = "ACTIVITY";
		public static final String SETTING = "SETTING";
		public static final String MOMENT = "MOMENT";

		public static FragmentModel getFindNewFriendFragmentModel(Context mContext){
			FindNewFriendFragment fragmentOpenArExhibition = new FindNewFriendFragment();
			FragmentModel fragmentModel = new FragmentModel(R.string.invite,fragmentOpenArExhibition, null);
			return fragmentModel;
		}
		
		public static FragmentModel getArCenterFragmentModel(Context mContext) {
			ArCenterFragment fragmentOpenArExhibition = new ArCenterFragment();
			FragmentModel fragmentModel = new FragmentModel(R.string.app_name,fragmentOpenArExhibition, null);
			return fragmentModel;
		}

		public static FragmentModel getMyArFragmentModel(Context mContext) {
			MyArFragment fragmentOpenArExhibition = new MyArFragment();
			FragmentModel fragmentModel = new FragmentModel(R.string.my_magics,fragmentOpenArExhibition, null);
			return fragmentModel;
		}

		public static FragmentModel getMyArCenterFragmentModel(Context mContext) {
			MyArCenterFragment fragmentOpenArExhibition = new MyArCenterFragment();
			FragmentModel fragmentModel = new FragmentModel(R.string.magics_center,fragmentOpenArExhibition, null);
			return fragmentModel;
		}

		public static FragmentModel getNewMessageFragmentModel(Context mContext) {
			MyMessageCenterFragment newMessageFragment = new MyMessageCenterFragment();
			FragmentModel fragmentModel = new FragmentModel(R.string.messages,newMessageFragment, null);
			return fragmentModel;
		}

		public static FragmentModel getActivityFragmentModel(Context mContext) {
			ActivityFragment activityFragment = new ActivityFragment();
			FragmentModel fragmentModel = new FragmentModel(R.string.activity,activityFragment, null);
			return fragmentModel;
		}

		public static FragmentModel getSettingFragmentModel(Context mContext) {
			SettingFragment settingFragment = new SettingFragment();
			FragmentModel fragmentModel = new FragmentModel(R.string.set,settingFragment, null);
			return fragmentModel;
		}
	}
}
