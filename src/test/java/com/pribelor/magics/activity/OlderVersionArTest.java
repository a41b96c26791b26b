/*
 * Exercises the older AR centre under Robolectric on a tall 480 by 1600 dp screen, where
 * waitForRows expects every row to be an attached child. Fragments from FragmentControlCenter's
 * models, or a new ArRankFragment, are placed in a bare FragmentActivity by host, and activities
 * they start are built from the captured intents. Loads and downloads are waited for with
 * Waiting.until, and results are checked on the AR cache directory, ApplicationStatic.arList and
 * the backend store. One test stops the backend so that a load fails after its fragment is gone.
 * The last test runs the splash to get the preset ARs and then places a sticker in
 * CutImageActivity.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.camera.CutImageActivity;
import com.pribelor.magics.common.FragmentControlCenter;
import com.pribelor.magics.fragment.ArRankFragment;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.view.MultiTouchView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * The AR centre of the older version: its tabs, a tag's rank list, an AR's wall, downloads, the
 * downloaded ARs, the folder screens of the fragments, and an AR sticker placed on a picture.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class OlderVersionArTest {

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        // The AR cache directory is created before each test; downloads and the folder-list file
        // are written under it.
        new File(ApplicationStatic.AR_CACHE_DIR).mkdirs();
    }

    private static FragmentControlCenter controlCenter() {
        return FragmentControlCenter.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Adds the fragment to a plain, visible FragmentActivity under android.R.id.content;
     * executePendingTransactions applies the add at once, so the fragment's views exist when host
     * returns.
     */
    private static FragmentActivity host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    private static void waitForRows(final AbsListView list, final int rows) {
        Waiting.until(rows + " rows", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Holds only when the adapter reports exactly rows items and at least that many
                // row views are attached; the adapter count can be right before the list has laid
                // out the rows.
                return list.getAdapter() != null && list.getAdapter().getCount() == rows
                        && list.getChildCount() >= rows;
            }
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The AR centre, on its second tab (the tags and their ARs). */
    private static AbsListView centreTags(final FragmentActivity centre) {
        // Clicking addarcenter switches the centre to its tag list, which is looked up only once
        // it exists and must then show two tag rows.
        centre.findViewById(R.id.addarcenter).performClick();
        Waiting.until("the centre's tag list", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return centre.findViewById(R.id.ar_center_listview) != null;
            }
        });
        AbsListView tags = (AbsListView) centre.findViewById(R.id.ar_center_listview);
        waitForRows(tags, 2);
        return tags;
    }

    @Test
    public void theCentreOpensATagsRankWhereAnArIsDownloadedAndMyArsShowIt() throws Exception {
        FragmentActivity centre = host(controlCenter().getMyArCenterFragmentModel().mFragment);
        // Row 0 is the dress tag; its more button starts the rank activity, which is then built
        // from that intent.
        View dress = centreTags(centre).getChildAt(0);
        assertEquals("自拍装扮", text(dress, R.id.text_tagname));
        dress.findViewById(R.id.text_morear).performClick();
        Intent rankIntent = shadowOf(centre).getNextStartedActivity();
        assertEquals(ArRankActivity.class.getName(), rankIntent.getComponent().getClassName());

        ArRankActivity rank = Robolectric.buildActivity(ArRankActivity.class, rankIntent).setup().visible().get();
        final AbsListView ars = (AbsListView) rank.findViewById(R.id.myarList);
        waitForRows(ars, 2);
        // The second rank row holds the hat AR; btn_free is tapped before download, as in the
        // folder test where it makes the download button visible, and idle runs the posted update
        // in between.
        assertEquals("帽子", text(ars.getChildAt(1), R.id.tagName));
        ars.getChildAt(1).findViewById(R.id.btn_free).performClick();
        idle();
        ars.getChildAt(1).findViewById(R.id.download).performClick();
        Waiting.until("the download", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return ars.getChildAt(1).findViewById(R.id.tvDownloaded).getVisibility() == View.VISIBLE;
            }
        });
        // The download lands in a directory named after the AR under the cache directory, is
        // registered in arList and holds four entries.
        String dir = ApplicationStatic.AR_CACHE_DIR + "/帽子";
        assertTrue(ApplicationStatic.arList.contains(dir));
        assertEquals(4, new File(dir).list().length);

        MyArActivity mine = Robolectric.buildActivity(MyArActivity.class).setup().visible().get();
        AbsListView downloaded = (AbsListView) mine.findViewById(R.id.myarList);
        waitForRows(downloaded, 1);
        assertEquals("帽子", text(downloaded.getChildAt(0), R.id.myarTagName));
        // My ARs then lists that single download, with 3 as its info text.
        assertEquals("3", text(downloaded.getChildAt(0), R.id.myarTagInfo));
    }

    @Test
    public void aThumbnailOfTheCentreOpensItsArsWallWhichDownloadsTheAr() throws Exception {
        FragmentActivity centre = host(controlCenter().getMyArCenterFragmentModel().mFragment);
        // Row 1 is another tag; its first thumbnail starts the wall for the AR named in the arName
        // extra.
        View magic = centreTags(centre).getChildAt(1);
        magic.findViewById(R.id.image_ar1).performClick();
        Intent wallIntent = shadowOf(centre).getNextStartedActivity();
        assertEquals("星空", wallIntent.getStringExtra("arName"));
        final ArWallActivity wall = Robolectric.buildActivity(ArWallActivity.class, wallIntent).setup().visible().get();
        waitForRows((AbsListView) wall.findViewById(R.id.arWall), 1);
        final Button download = (Button) wall.findViewById(R.id.btn_download);
        assertEquals(wall.getString(R.string.download), download.getText().toString());
        download.performClick();
        Waiting.until("the download", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // The download is done when the button text changes from the download string to
                // the downloaded one.
                return wall.getString(R.string.downloaded).equals(download.getText().toString());
            }
        });
        // The AR's message JSON, named after the AR, is one of the files the download writes.
        assertTrue(new File(ApplicationStatic.AR_CACHE_DIR + "/星空/星空Message.json").isFile());
    }

    @Test
    public void theFolderRankDownloadsAFolderThatMyFoldersThenCount() throws Exception {
        // A new ArRankFragment, hosted on its own, lists three folders.
        FragmentActivity rankHost = host(new ArRankFragment());
        final AbsListView folders = (AbsListView) rankHost.findViewById(R.id.myarList);
        waitForRows(folders, 3);
        View hats = folders.getChildAt(1);
        assertEquals("帽子", text(hats, R.id.tagName));
        // The download button starts invisible and shows only after btn_free is tapped.
        assertEquals(View.INVISIBLE, hats.findViewById(R.id.download).getVisibility());
        hats.findViewById(R.id.btn_free).performClick();
        assertEquals(View.VISIBLE, hats.findViewById(R.id.download).getVisibility());
        hats.findViewById(R.id.download).performClick();
        final File list = new File(ApplicationStatic.AR_CACHE_DIR + "/arfolders.json");
        Waiting.until("the folder list saved", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Done when the folder-list file exists and the row's progress bar is gone again.
                return list.isFile() && folders.getChildAt(1).findViewById(R.id.progressBar1).getVisibility() == View.GONE;
            }
        });
        // The first tag in the saved list is the folder just downloaded.
        assertEquals("帽子", new JSONObject(new String(java.nio.file.Files.readAllBytes(list.toPath()), "UTF-8"))
                .getJSONArray("tags").getJSONObject(0).getString("name"));

        final FragmentActivity mineHost = host(controlCenter().getMyArFragmentModel().mFragment);
        final AbsListView mine = (AbsListView) mineHost.findViewById(R.id.myarList);
        waitForRows(mine, 1);
        Waiting.until("the counts", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // The expected text is the myar_info format filled with 3 and 0, compared with my
                // ARs' first row once that row has settled.
                return mineHost.getString(R.string.myar_info, 3, 0).equals(text(mine.getChildAt(0), R.id.myarTagInfo));
            }
        });
    }

    @Test
    public void aCentreLoadThatFailsAfterTheCentreIsLeftShowsNoToast() throws Exception {
        // The port is read from the magics.server system property so the backend can be restarted
        // on the same address afterwards.
        int port = URI.create(System.getProperty("magics.server")).getPort();
        // With the backend stopped, the centre's load fails.
        Backend.stop();
        try {
            Fragment centre = controlCenter().getArCenterFragmentModel().mFragment;
            FragmentActivity host = host(centre);
            // left before the failed load is handled
            host.getSupportFragmentManager().beginTransaction().remove(centre).commit();
            host.getSupportFragmentManager().executePendingTransactions();
            StandIn.quiet();
        } finally {
            // The restart sits in finally, so later tests find the backend running even if this
            // one fails.
            Backend.start(port);
        }
        // No toast may have been shown at all, because the failed load is handled after the
        // fragment was removed.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStickerOfTheBackgroundArIsPlacedOnAPictureAndSaved() throws Exception {
        // the splash downloads the preset ARs, the background AR among them
        Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        // The splash downloads the preset ARs; the wait ends when the background AR's directory
        // appears in arList.
        Waiting.until("the preset background AR", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return ApplicationStatic.arList.contains(ApplicationStatic.AR_CACHE_DIR + "/" + ApplicationStatic.fullBackground);
            }
        });
        // A white 400 by 400 JPEG in the app's cache directory is the picture to cut, and the cut
        // screen is asked for a 200 by 200 result saved to saved.jpg.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        Bitmap white = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        FileOutputStream out = new FileOutputStream(picture);
        white.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        File saved = new File(RuntimeEnvironment.getApplication().getCacheDir(), "saved.jpg");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CutImageActivity.class)
                .putExtra("path", picture.getPath()).putExtra("savepath", saved.getPath())
                .putExtra("width", 200).putExtra("height", 200);
        final CutImageActivity cut = Robolectric.buildActivity(CutImageActivity.class, intent).setup().visible().get();
        final ViewGroup picturePane = (ViewGroup) cut.findViewById(R.id.relative);
        final ViewGroup stickers = (ViewGroup) ((ViewGroup) cut.findViewById(R.id.lListView2)).getChildAt(0);
        // Ready when the picture pane's last child is a MultiTouchView and the sticker strip holds
        // two stickers.
        Waiting.until("the picture and the background AR's stickers", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return picturePane.getChildAt(picturePane.getChildCount() - 1) instanceof MultiTouchView
                        && stickers.getChildCount() == 2;
            }
        });
        // fullAr selects the background AR's stickers, and the first one is tapped onto the
        // picture.
        cut.findViewById(R.id.fullAr).performClick();
        stickers.getChildAt(0).findViewById(R.id.image2Node).performClick();
        MultiTouchView mt = (MultiTouchView) picturePane.getChildAt(picturePane.getChildCount() - 1);
        // addOrdinaryAr finishes the screen with RESULT_OK, a sendpost flag of false and the
        // placed sticker's id in arId.
        cut.findViewById(R.id.addOrdinaryAr).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cut).getResultCode());
        Intent result = shadowOf(cut).getResultIntent();
        assertEquals(false, result.getBooleanExtra("sendpost", true));
        // the placed sticker: the first picture of the background AR
        assertEquals(String.valueOf(Backend.store().ar.pieces(Backend.store().ar.arByName("背景").id).get(0).id),
                result.getStringExtra("arId"));
        // The saved file has the requested width of 200.
        assertEquals(200, BitmapFactory.decodeFile(saved.getPath()).getWidth());
    }
}
