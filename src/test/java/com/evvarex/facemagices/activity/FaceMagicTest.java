/*
 * Drives the face-magic screens end to end under Robolectric against the Backend server. The
 * chooser opens the categories screen, a package there opens its detail screen, and an item on
 * that screen downloads and opens the camera. Each screen is built from the intent the previous
 * one started, with Waiting used until loaded content appears, and views are found by walking the
 * hierarchy. setUp must run first: it mounts storage, adds a back camera and wires DownloadService
 * binding, which firstPackage waits on.
 */
package com.evvarex.facemagices.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvarex.facemagices.download.DownloadService;
import com.evvarex.facemagices.model.MagicItem;
import com.evvarex.facemagices.model.StickerPackage;
import com.evvarex.facemagices.receiver.MagicsReceiver;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.activity.HomeChooseActivity;
import com.pribelor.magics.Waiting;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.FaceMagics;

/**
 * The face-magic module: the sticker categories from the chooser, a sticker pack's
 * download through the bound DownloadService, and the sticker camera's picture and video.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceMagicTest {

    @Before
    public void setUp() throws Exception {
        // The camera test expects its video under the facemagic folder of external storage, so the
        // storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // The shadow Camera then reports one back-facing camera at index 0.
        ShadowCamera.addCameraInfo(0, back);
        // Robolectric runs no service on bindService: the service is built and its binder handed out.
        Application app = RuntimeEnvironment.getApplication();
        // The service is created through its lifecycle before onBind is called. From then on, any
        // bindService for this component connects to that binder, and firstPackage waits for
        // detail.downloader to be set after it.
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent(app, DownloadService.class)));
    }

    /** The categories screen as the chooser's face-magic button opens it, once its tabs and pages are there. */
    private static MagicActivity categories() {
        HomeChooseActivity chooser = Robolectric.buildActivity(HomeChooseActivity.class).setup().get();
        // Two seconds of looper time let the chooser's delayed work run before its button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the chooser's drop-in
        chooser.findViewById(R.id.magics_btn).performClick();
        // MagicActivity is built from the intent the chooser actually started, so it gets the same
        // extras it would get in the app.
        final MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, Waiting.nextStarted(chooser)).setup().get();
        Waiting.until("the category tabs and pages", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Both the tab strip and the view with id 5 must have children, which shows the
                // categories have arrived.
                return tabs(magic).getChildCount() > 0 && ((ViewGroup) magic.findViewById(5)).getChildCount() > 0;
            }
        });
        return magic;
    }

    private static ViewGroup tabs(MagicActivity magic) {
        // The tabs are the children of the first child of the view with id 3, so their count is
        // the number of categories the first test compares.
        return (ViewGroup) ((ViewGroup) magic.findViewById(3)).getChildAt(0);
    }

    /** The first page's list of packages (the fragment's view, in the support library's frame). */
    private static ListView packages(MagicActivity magic) {
        // The pager's first child is taken as the first page's wrapper frame, and that frame's
        // first child as the ListView. This relies on the first page being the pager's child at
        // index 0.
        return (ListView) ((ViewGroup) ((ViewPager) magic.findViewById(5)).getChildAt(0)).getChildAt(0);
    }

    /** The first package of the first category, opened from its page. */
    private static DetailActivity firstPackage() {
        MagicActivity magic = categories();
        // Clicks position 0 with a null view, which still reaches the list's item click listener.
        packages(magic).performItemClick(null, 0, 0);
        final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, Waiting.nextStarted(magic)).setup().get();
        Waiting.until("the package's items and the download service", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // More than one item is needed because the download test uses items 0 and 1. A
                // non-null downloader shows the binding prepared in setUp has connected.
                return detail.items.size() > 1 && detail.downloader != null;
            }
        });
        return detail;
    }

    private static GridView grid(DetailActivity detail) {
        // The grid has no fixed place in the layout, so it is searched for from the activity's
        // content frame.
        return find((ViewGroup) detail.findViewById(android.R.id.content));
    }

    private static GridView find(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof GridView) {
                return (GridView) child;
            }
            // The search is depth-first, so a child's subtree is searched before the next sibling
            // and the first GridView in layout order wins. It returns null when there is no
            // GridView at all.
            GridView inner = child instanceof ViewGroup ? find((ViewGroup) child) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void theLauncherOpensTheCategoriesAndAPackageOpensItsStickers() {
        MagicActivity magic = categories();
        // The expected categories are read straight from the Backend store, which holds the data
        // the screen loads.
        List<FaceMagics.Category> expected = Backend.store().faceMagics.categories();
        assertEquals(expected.size(), tabs(magic).getChildCount());
        assertEquals(expected.get(0).name, ((TextView) tabs(magic).getChildAt(0)).getText().toString());
        FaceMagics.Pack first = Backend.store().faceMagics.packages(expected.get(0)).get(0);
        ListView packages = packages(magic);
        // The list's items are the package names themselves, so getItemAtPosition returns the name
        // string.
        assertEquals(first.name, packages.getItemAtPosition(0));

        packages.performItemClick(null, 0, 0);
        Intent next = Waiting.nextStarted(magic);
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the package as a Parcelable under "extra:data", with the
        // numeric backend id carried as a string.
        StickerPackage pack = next.getExtras().getParcelable("extra:data");
        assertEquals(String.valueOf(first.id), pack.id);
    }

    @Test
    public void aPackDownloadsItsStickerThenOpensTheCameraAndAFailedDownloadIsTold() {
        final DetailActivity detail = firstPackage();
        GridView grid = grid(detail);
        // Item 1 is made to fail by deleting its zip from the store's "facemagic" files before it
        // is clicked, so its download has nothing to fetch.
        MagicItem broken = detail.items.get(1);
        Backend.store().removeFile("facemagic", broken.zipFileName);
        grid.performItemClick(null, 1, 1);
        Waiting.until("the failure toast", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Waits for the download-failure toast; the screen must stay open afterwards.
                return "下载失败,请稍后再试".equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        });
        assertFalse(detail.isFinishing());

        // Item 0 still has its zip, so its download succeeds and the screen moves on to the
        // camera.
        grid.performItemClick(null, 0, 0);
        Intent next = Waiting.nextStarted(detail);
        assertEquals(FaceMagicCameraActivity.class.getName(), next.getComponent().getClassName());
        // The camera gets the item under "extra:key", and its filePath must point at a non-empty
        // downloaded file.
        MagicItem item = next.getExtras().getParcelable("extra:key");
        assertEquals(detail.items.get(0).id, item.id);
        assertTrue(new File(item.filePath).length() > 0);
        // Builds row 0 again through the adapter and reads the status label in its second child,
        // which now holds the downloaded text.
        assertEquals("已下载", ((TextView) ((ViewGroup) detail.magicAdapter.getView(0, null, grid)).getChildAt(1)).getText().toString());
        // After handing over to the camera, the detail screen finishes itself.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void theCameraTakesAPictureAndRecordsAVideoIntoStorage() {
        DetailActivity detail = firstPackage();
        grid(detail).performItemClick(null, 0, 0);
        final FaceMagicCameraActivity camera = Robolectric.buildActivity(FaceMagicCameraActivity.class,
                Waiting.nextStarted(detail)).setup().get();
        // Lets the camera screen's posted start-up work run before the button is touched.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();

        // A down followed at once by an up is a tap, which ends in a picture; holding the button
        // longer records a video, as the steps below show.
        touch(camera.videoRecordButton, MotionEvent.ACTION_DOWN);
        touch(camera.videoRecordButton, MotionEvent.ACTION_UP);
        Intent picture = lastBroadcast(app, MagicsReceiver.EVENT_PICTURE);
        // The picture's path arrives in the module's broadcast rather than in a result intent.
        Bitmap shot = BitmapFactory.decodeFile(picture.getStringExtra(MagicsReceiver.EXTRA_PATH));
        // the chosen sticker is drawn in the middle of the (empty) preview
        assertNotEquals(shot.getPixel(1, 1), shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 2));

        touch(camera.videoRecordButton, MotionEvent.ACTION_DOWN);
        // Holding the button for a second of looper time starts the recording, and the progress
        // view shows while it runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.VISIBLE, camera.recordProgressView.getVisibility());
        touch(camera.videoRecordButton, MotionEvent.ACTION_UP);
        Intent video = lastBroadcast(app, MagicsReceiver.EVENT_VIDEO);
        File file = new File(video.getStringExtra(MagicsReceiver.EXTRA_PATH));
        assertTrue(file.isFile());
        // The video must be saved under the facemagic folder of external storage, which is why
        // setUp mounts it.
        assertTrue(file.getPath().startsWith(new File(Environment.getExternalStorageDirectory(), "facemagic").getPath()));
        // When the recording ends, the record button is visible again.
        assertEquals(View.VISIBLE, camera.videoRecordButton.getVisibility());
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Both event times are the current uptime; idling afterwards runs whatever the touch
        // posted to the main thread.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent lastBroadcast(final Application app, final int event) {
        final Intent[] found = new Intent[1];
        Waiting.until("the module's broadcast " + event, new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Each round scans all broadcasts and keeps the last match, so a later event of
                // the same kind replaces an earlier one. A missing event extra reads as 0.
                for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                    if (MagicsReceiver.ACTION.equals(intent.getAction())
                            && intent.getIntExtra(MagicsReceiver.EXTRA_EVENT, 0) == event) {
                        found[0] = intent;
                    }
                }
                // The one-element array lets the anonymous Condition hand the intent back, since
                // captured locals must be final.
                return found[0] != null;
            }
        });
        return found[0];
    }
}
