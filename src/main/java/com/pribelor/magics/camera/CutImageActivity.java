/*
 * Loads a photo from the path passed in the launching intent and shows it in a MultiTouchView for
 * cropping. The user can apply GPUImage filters from one horizontal list or pick AR overlay images
 * from another; the AR list is read from a JSON file in the AR cache folder. Slow steps go through
 * BasicActivity's asynchronous hook: code 0 decodes and rotates the photo, code 2 loads the AR
 * list. handleMessage has branches for codes 0 and 2, and for code 100, which filter results
 * arrive on. Finishing takes a screenshot of the window, cuts a square at the view's crop offsets,
 * writes it as a JPEG and returns the chosen AR id to the caller.
 */
package com.pribelor.magics.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pribelor.magics.R;
import com.pribelor.magics.adapter.FilterAdapter;
import com.pribelor.magics.adapter.FullArAdapter;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.StreamUtils;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.LViewAnimController;
import com.pribelor.magics.view.MultiTouchView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dratatec.basic.BasicActivity;
import com.dratatec.basic.anim.BasicAnimUtil;
import com.dratatec.basic.util.AppUtils;
import com.dratatec.basic.utils.TaskThreadService;
import com.dratatec.basic.util.StringUtils;
import com.dratatec.basic.views.LToggleView;

import it.sephiroth.android.library.widget.HListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * 图片编辑窗体
 */
public class CutImageActivity extends BasicActivity implements MultiTouchView.MyTochViewClick, View.OnClickListener,
		LToggleView.OnToggleViewStateListener {
	/**
	 * Created only in handleMessage(0), and only when decoding succeeded, so it stays null until
	 * then; cutImage and the code-100 branch both check for that.
	 */
	private MultiTouchView mImage;
	private RelativeLayout mLayout;
	private String path = "";
	private String savePath = "";
	private LToggleView toggleView;
	private LViewAnimController viewController;
	private TaskThreadService taskThread;
	private HListView lListView1, lListView2;
	private FilterAdapter fAdapter;
	private FullArAdapter faAdapter;
	/**
	 * Side of the square cut from the screenshot, read from the intent; when it is 0,
	 * takeScreenShot returns null and cutImage cancels with an error toast.
	 */
	private int mImageWidth = 0;
	private int mImageHeight = 0;
	private Bitmap mBitmap;
	private GPUImage mGPUImage;
	private List<ArBean> mList;
	/**
	 * AR category name used to build the cache folder, its "<tag>Message.json" list file and the
	 * "<id>.ar" image paths.
	 */
	private String currentTag = ApplicationStatic.fullBackground;
	/**
	 * Uses the toggle view's duration so the back-arrow rotation runs in step with the panel
	 * slide.
	 */
	private final BasicAnimUtil.AnimParams animParams = new BasicAnimUtil.AnimParams(true, 0, LToggleView.getDurationTime(), 0);
	/**
	 * Id of the last AR overlay tapped; it is returned in the result intent and stays null if none
	 * was chosen.
	 */
	private String arId;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_image_show);
		mLayout = (RelativeLayout) findViewById(R.id.relative);
		toggleView = (LToggleView) getView(R.id.toggleView);
		toggleView.setOnToggleViewStateListener(this);
		viewController = new LViewAnimController(setOnClickListener(R.id.btnComplete));// 添加动画效果
		viewController.setDurationMillis(LToggleView.getDurationTime());
		lListView1 = (HListView) getView(R.id.lListView1);// 显示Filter
		lListView2 = (HListView) getView(R.id.lListView2);// 显示AR
		setOnClickListener(R.id.fullAr);
		setOnClickListener(R.id.filterAr);
		setOnClickListener(R.id.addOrdinaryAr);
		mList = new ArrayList<ArBean>();
		path = getIntent().getStringExtra("path");// 获取图片路径
		savePath = getIntent().getStringExtra("savepath");// 获取图片保存路径
		mImageWidth = getIntent().getIntExtra("width", 0);
		mImageHeight = getIntent().getIntExtra("height", 0);
		// The callback must be registered before startAsyncTask(0), or the decode would have no
		// handler to run.
		setAsynchronous(asynchronous);
		startAsyncTask(0);
		// The AR list is loaded only when this category's folder appears in arList, so a missing
		// download leaves the AR panel empty.
		if (ApplicationStatic.arList.contains(ApplicationStatic.AR_CACHE_DIR + "/" + currentTag)) {
			showArs(currentTag);
		}
		showFilter();// 显示FiLter信息
	}

	/**
	 * 
	 * @methodsName:showFilter
	 * @description:显示FiLter信息
	 */
	private void showFilter() {
		lListView2.setVisibility(View.GONE);
		lListView1.setVisibility(View.VISIBLE);
		// The adapter is built once; later calls only swap which list is visible.
		if (fAdapter == null) {
			fAdapter = new FilterAdapter(this, getFilterData(), path, this);
			lListView1.setAdapter(fAdapter);
		}
	}

	/**
	 * @methodsName:getFilterData
	 * @description:获取Filter集合
	 * @return List<GPUImageFilter>
	 */
	private List<GPUImageFilter> getFilterData() {
		// The order of this list fixes which filter each item in the filter strip applies.
		List<GPUImageFilter> fs = new ArrayList<GPUImageFilter>();
		GPUImageContrastFilter filter1 = new GPUImageContrastFilter(2.0f);
		fs.add(filter1);
		GPUImageColorInvertFilter filter2 = new GPUImageColorInvertFilter();
		fs.add(filter2);
		GPUImageGrayscaleFilter filter3 = new GPUImageGrayscaleFilter();
		fs.add(filter3);
		GPUImageEmbossFilter filter4 = new GPUImageEmbossFilter();
		filter4.setIntensity(2.1f);
		// This group chains emboss and then grayscale into one entry.
		List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();
		filters.add(filter4);
		filters.add(filter3);
		GPUImageFilterGroup group = new GPUImageFilterGroup(filters);
		fs.add(group);
		GPUImageSepiaFilter filter6 = new GPUImageSepiaFilter();
		filter6.setIntensity(1.0f);
		fs.add(filter6);
		GPUImageRGBFilter filter7 = new GPUImageRGBFilter(1.5f, 1.5f, 1.5f);
		fs.add(filter7);
		GPUImageSharpenFilter sharpness = new GPUImageSharpenFilter();
		sharpness.setSharpness(3.0f);
		fs.add(sharpness);
		// Vignette centred in the image, black, starting at 0.3 and ending at 0.75 of the distance
		// from the centre.
		GPUImageVignetteFilter filter5 = new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] { 0.0f, 0.0f, 0.0f }, 0.3f, 0.75f);
		filter5.setVignetteStart(0.3f);
		fs.add(filter5);
		return fs;
	}

	/**
	 * 
	 * @methodsName:showFullAr
	 * @description:全屏AR
	 */
	private void showFullAr() {
		lListView1.setVisibility(View.GONE);
		lListView2.setVisibility(View.VISIBLE);
		// Wraps mList itself, so later reloads of mList by the code-2 task feed this adapter.
		if (faAdapter == null) {
			faAdapter = new FullArAdapter(this, mList, currentTag, this);
			lListView2.setAdapter(faAdapter);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (fAdapter != null)
			fAdapter.stop();
		if (taskThread != null)
			taskThread.stopTask();
	}

	/**
	 * 
	 * @methodsName:getBitmap
	 * @description:读取图片
	 * @param path
	 *            图片路径
	 * @return Bitmap
	 */
	private Bitmap getBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first decode only reads the image size, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int imageHeight = opts.outHeight;// 获取图片高度
		int imageWidth = opts.outWidth;// 获取图片宽度
		int windowHeight = AppUtils.getScreenHeight(this);
		int windowWidth = AppUtils.getScreenWidth(this);
		// Integer division gives a whole-number scale per axis. Example: a 4000x3000 photo on a
		// 1080x1920 screen gives scaleX=3 and scaleY=1; the first test passes and scale becomes 3.
		int scaleX = imageWidth / windowWidth;
		int scaleY = imageHeight / windowHeight;
		int scale = 1;
		// A sample size is set only when both axes are at least the screen size. For a 2000x1000
		// photo, scaleY=0, so both tests fail and scale stays 1.
		if (scaleX >= scaleY & scaleY >= 1) {
			scale = scaleX;
		}
		if (scaleX <= scaleY & scaleX >= 1) {
			scale = scaleY;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private BasicActivity.Asynchronous asynchronous = new BasicActivity.Asynchronous() {
		@Override
		public Object async(final int what, Object object) {
			// Code 0 replaces mBitmap with an upright copy, rotated by the EXIF angle.
			if (what == 0) {
				mBitmap = getBitmap(path);
				if (mBitmap != null)
					mBitmap = rotaingImageView(readPictureDegree(path), mBitmap);
			} else if (what == 2) {
				try {
					// Only the first line of the file is parsed, so the JSON list must sit on a
					// single line.
					File file = new File(ApplicationStatic.AR_CACHE_DIR + "/" + currentTag + "/" + currentTag + "Message.json");
					if (file.exists()) {
						BufferedReader br = new BufferedReader(new FileReader(file));
						String content = br.readLine();
						br.close();
						// Empties the shared list before refilling it. If parsing then throws, the
						// exception is only printed and the list stays empty.
						mList.removeAll(mList);
						List<ArBean> ars = new Gson().fromJson(content, new TypeToken<List<ArBean>>() {
						}.getType());
						mList.addAll(ars);
						// Each bean is stamped with the current category as its name.
						for (ArBean ar : mList) {
							ar.setName(currentTag);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}
	};

	/**
	 * 
	 * @methodsName:cutImage
	 * @description:生成图片
	 */
	public void cutImage(int resultCode) {
		if (mImage == null)
			return;
		// Called on the view before the capture, so the screenshot shows whatever state this call
		// leaves.
		mImage.cutImage();
		Bitmap bitmap = takeScreenShot(this);
		if (bitmap == null) {
			Toast.makeText(this, R.string.cutimageerror, Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// With no save path given, the crop overwrites the source photo.
		if (savePath == null || savePath.equals("")) //保存图片
			savePath = path;
		File file = new File(savePath);
		if (bitmap != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(file);
				// Quality 100 keeps the JPEG as close to the screenshot as the format allows.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.cutimageerror, Toast.LENGTH_LONG).show();
				setResult(RESULT_CANCELED);
				finish();
				return;
			} finally {
				StreamUtils.close(out);
			}
		}
		// Both success paths return RESULT_OK. The RESULT_OK code (from addOrdinaryAr) reuses the
		// launching intent with sendpost false; code 88888 (from btnComplete) sends a new intent
		// with sendpost true.
		if (resultCode == RESULT_OK) {
			Intent intent = getIntent();//返回值
			intent.putExtra("sendpost", false);
			intent.putExtra("arId", arId);
			setResult(RESULT_OK, intent);
			finishAnim(R.anim.push_right_in, R.anim.push_left_out);
		} else if (resultCode == 88888) {
			Intent intent = new Intent();
			intent.putExtra("sendpost", true);//返回值
			intent.putExtra("arId", arId);
			setResult(RESULT_OK, intent);
			finishAnim(R.anim.push_right_in, R.anim.push_left_out);
		} else {
			ImageView iv = new ImageView(this);
			iv.setImageBitmap(bitmap);
		}
	}

	/**
	 * @methodsName:takeScreenShot
	 * @description:截图
	 * @param activity
	 * @return Bitmap
	 */
	public Bitmap takeScreenShot(Activity activity) {
		// View是你需要截图的View
		View view = activity.getWindow().getDecorView();
		// Captures the whole decor view, so anything drawn over the image also ends up in the
		// crop.
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap b1 = view.getDrawingCache();
		// 获取状态栏高度
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top + 10;
		// 按裁剪区域截取正方形图片
		Bitmap b = null;
		// The square at the crop offsets must lie inside the captured bitmap, or
		// Bitmap.createBitmap throws IllegalArgumentException.
		if (mImageWidth != 0)
			b = Bitmap.createBitmap(b1, mImage.cropLeft, mImage.cropTop, mImageWidth, mImageWidth);
		// The cache is released after the square is taken from it.
		view.destroyDrawingCache();
		return b;
	}

	/**
	 * 
	 * @methodsName:readPictureDegree
	 * @description:读取图片属性：旋转的角度
	 * @param path=图片绝对路径
	 * @return degree=旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			// 读取图片中相机方向信息
			int ori = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotation tags map to an angle; a missing tag, any other tag
			// value, or an IOException gives 0.
			switch (ori) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 
	 * @methodsName:rotaingImageView
	 * @description:把图片按照指定的角度进行旋转
	 * @param angle=旋转的角度
	 * @param bitmap=原图
	 * @return Bitmap=旋转后的图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Rotates about the origin with filtering on; createBitmap sizes the result to the rotated
		// bounds, so width and height swap for 90 and 270.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The back button finishes only when the first panel is showing; otherwise it removes
			// the AR overlay and slides the panel down.
			if (toggleView.isFirstVisible()) {
				finishAnim();
			} else {
				mImage.setType3(null);
				toggleView.moveDown();
			}
			break;
		case R.id.btnComplete:
			cutImage(88888);
			break;
		case R.id.fullAr:// 添加AR
			if (ApplicationStatic.arList.contains(ApplicationStatic.AR_CACHE_DIR + "/" + currentTag)) {
				showFullAr();
				toggleView.moveUp();
			}
			break;
		case R.id.filterAr:
			showFilter();
			toggleView.moveUp();
			break;
		case R.id.addOrdinaryAr:// 添加图片
			cutImage(Activity.RESULT_OK);
			break;
		case R.id.imageNode:
			// isBusy is raised while a filter is running, which blocks another filter tap until
			// message 100 clears it.
			if (isBusy) {
				showShort("您的操作过于频繁！");
				break;
			}
			// The item's tag is its position; a tag that is not a number becomes -1.
			int position = StringUtils.parseInt(String.valueOf(v.getTag()), -1);
			filter(position);
			break;
		case R.id.image2Node:
			position = StringUtils.parseInt(String.valueOf(v.getTag()), -1);
			ArBean ar = faAdapter.getItem(position);
			if (ar != null) {
				// The overlay image comes from "<id>.ar" in the current category folder, and its
				// id is remembered for the result intent.
				Bitmap bitmap = Utils.loadArImage(ApplicationStatic.AR_CACHE_DIR + "/" + currentTag + "/" + ar.getId() + ".ar", 0);
				arId = String.valueOf(ar.getId());
				mImage.setType3(bitmap);
			}
			break;
		default:
			break;
		}
	}

	private void filter(final int tag) {
		// The worker thread and the GPUImage instance are created on the first filter tap and then
		// reused.
		if (taskThread == null)
			taskThread = new TaskThreadService(true);
		if (mGPUImage == null)
			mGPUImage = new GPUImage(this);
		getView(R.id.progressBar1).setVisibility(View.VISIBLE);
		// The chosen filter is passed as the task argument and read back as obj[0].
		taskThread.addTask(new TaskThreadService.Task(fAdapter.getItem(tag)) {
			@Override
			public void taskStart(Object... obj) {
				if (obj != null && mGPUImage != null && mBitmap != null) {
					isBusy = true;
					// Each filter is applied to the original decoded bitmap, so filters replace
					// one another rather than stacking.
					mGPUImage.setImage(mBitmap);
					mGPUImage.setFilter((GPUImageFilter) obj[0]);
					securityHandler.sendMessage(securityHandler.obtainMessage(100, mGPUImage.getBitmapWithFilterApplied(mBitmap)));
				} else {
					// A null payload makes the code-100 branch show the failure toast and still
					// clear the busy state.
					securityHandler.sendMessage(securityHandler.obtainMessage(100, null));
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean temp;
		// Only the first press of Back is handled here; it collapses the panel or finishes, and
		// returns true to consume the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (!toggleView.isFirstVisible()) {
				toggleView.moveDown();
			} else
				finishAnim();
			temp = true;
		} else {
			temp = super.onKeyDown(keyCode, event);
		}
		return temp;
	}

	/**
	 * 
	 * @methodsName:showArs
	 * @description:加载指定分类的AR列表
	 * @param type
	 */
	private void showArs(String type) {
		// The tag must be set before the task starts, because code 2 reads the JSON file for
		// currentTag.
		currentTag = type;
		startAsyncTask(2);
	}

	@Override
	public void onFinsh() {
	}

	@Override
	public void onStateChangeBeforeListener(int currentState) {
		View v = getView(R.id.back);
		// State 0 hides the complete button and turns the back arrow from 0 to 180 degrees; any
		// other state reverses both.
		if (currentState == 0) {//判断是否显示下拉表情
			viewController.setVisibility(View.GONE);
			BasicAnimUtil.animRotate(v, 0, 180, v.getWidth() / 2, v.getHeight() / 2, animParams);
		} else {
			viewController.setVisibility(View.VISIBLE);
			BasicAnimUtil.animRotate(v, 180, 0, v.getWidth() / 2, v.getHeight() / 2, animParams);
		}
	}

	@Override
	public void onStateChangeAfterListener(int currentState) {
	}

	@Override
	protected void handleMessage(int what, Object object) {
		if (what == 0) {
			if (mBitmap != null) {
				// Gets the decoded bitmap and the crop size from the intent; if decoding failed,
				// no view is added and cutImage returns early.
				mImage = new MultiTouchView(CutImageActivity.this, mBitmap, mImageWidth, mImageHeight);
				mImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
				mLayout.addView(mImage);
				mImage.setMyTochViewClick(CutImageActivity.this);
			}
		} else if (what == 2) {
			// Builds the AR list over the mList just filled and makes that list visible.
			showFullAr();
		} else if (what == 100) {
			if (mImage != null && object != null) {
				mImage.setBitmap((Bitmap) object);
			} else {
				showShort("过滤失败，请稍后重试！");
			}
			// Runs whether or not filtering succeeded, so the progress bar is hidden and taps are
			// accepted again.
			isBusy = false;
			getView(R.id.progressBar1).setVisibility(View.GONE);
		}
	}
}
