/*
 * Robolectric tests for the older version's puzzle game and its older home screens. On a followed
 * friend's game post, one button opens the score rank and another opens the post, whose play
 * button starts the puzzle host for a result; the tests also cover the puzzle maker's output
 * files, the game's start screen, a commenter's avatar and the two older home pagers. The setup
 * signs in a fresh user both in memory and in local storage, and clears the friends' wall cache.
 * The next helper checks the class of the next started activity and builds that activity from the
 * same intent, so chained screens run with the extras they were really given.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelor.magics.MagicCenterActivity;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.camera.MakerActivity;
import com.pribelor.magics.entity.Score;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.fragment.FriendGroupFrament;
import com.pribelor.magics.qzactivity.QZMainActivity;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;
import backend.PostWall;
import backend.Stickers;
import backend.Store;

/** The older version's puzzle game (its host, maker, score rank and start screen) and its older home screens. */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionGameTest {
    private Store store;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        store = Backend.store();
        // the friends' wall keeps its last answer in this static cache
        Utils.mMyFriend = null;
        me = store.createUser(null);
        // Adding the id makes each user's name distinct. The assertions compare against this
        // field.
        me.name = "Me" + me.id;
        UserInfoBean bean = new UserInfoBean(new JSONObject(me.toJson(true).toString()));
        PribeLorApplication.clearUserInfo(RuntimeEnvironment.getApplication());
        // setUser holds the user in memory; saveUserInfoToLocal stores the same bean.
        PribeLorApplication.setUser(bean);
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(), bean);
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = Waiting.nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // The built activity gets the recorded intent, so its extras are the ones the previous
        // screen put in.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    @Test
    public void aGamePostOpensItsScoresLowestFirstAndStartsThePuzzleWhichReportsBack() throws Exception {
        Store.User zhang = store.createUser(null);
        zhang.name = "Zhang" + zhang.id;
        // Following Zhang is what puts Zhang's post on my friends' wall.
        store.wall.follow(me.id, zhang.id);
        // The zip URL is built from the magics.server system property and Zhang's id. The same
        // string must come back as the attachment URL in the game's argument.
        String zip = System.getProperty("magics.server") + "/img/res/game/" + zhang.id + ".zip";
        String picture = System.getProperty("magics.server") + "/img/res/game/"
                + store.putFile("game", ".png", "image/png", Stickers.png(0x336699));
        // The post's type is "jigsaw", its picture is the stored PNG and its attachment is the
        // zip.
        PostWall.Status game = store.wall.addStatus(zhang, "拼拼看", ",拼图,", "jigsaw", picture, zip);
        store.wall.addComment(game, zhang, "来玩", null);
        store.wall.addScore(game, me, 42);
        // My score is 42 and Zhang's is 17. The rank lists the lowest first, so Zhang's 17 must be
        // item 0.
        store.wall.addScore(game, zhang, 17);

        // the friends' wall, as the older version's host adds it
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment group = new FriendGroupFrament();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, group).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        final ListView posts = (ListView) group.getView().findViewById(R.id.friend_listview);
        Waiting.until("the game post", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return posts.getAdapter() != null && posts.getAdapter().getCount() - posts.getHeaderViewsCount()
                        - posts.getFooterViewsCount() == 1;
            }
        });
        // The row view is built straight from the adapter at the first position after the headers,
        // because the host is never made visible and nothing is laid out.
        View row = posts.getAdapter().getView(posts.getHeaderViewsCount(), null, posts);

        // a game post's third button opens its score rank
        row.findViewById(R.id.linear3).performClick();
        // The rank screen comes from an intent started by the host, as the row's click starts it.
        GameRankActivity rank = next(host, GameRankActivity.class);
        final ListView scores = (ListView) rank.findViewById(R.id.lvRank);
        Waiting.until("the scores", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // The wait ends only when both scores are listed, so the order can be checked.
                return scores.getAdapter() != null && scores.getAdapter().getCount() >= 2;
            }
        });
        assertEquals(zhang.name, ((Score) scores.getAdapter().getItem(0)).getUserName());
        assertEquals("17", ((Score) scores.getAdapter().getItem(0)).getScore());

        // its comments open the post, whose play button starts the game host with the post and the user
        row.findViewById(R.id.linear1).performClick();
        // The first button on the same row opens the post's page.
        PostOverActivity detail = next(host, PostOverActivity.class);
        detail.findViewById(R.id.btnPlay).performClick();
        // The puzzle host is started for a result with request code 100.
        ShadowActivity.IntentForResult play = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(com.pribelor.magics.MainActivity.class.getName(), play.intent.getComponent().getClassName());
        assertEquals(100, play.requestCode);
        com.pribelor.magics.MainActivity puzzle = Robolectric
                .buildActivity(com.pribelor.magics.MainActivity.class, play.intent).setup().get();
        // The game's argument is read after setup. It must name the action "game", the post's id
        // as a string, the zip as the first attachment's URL, and me as the user.
        JSONObject argument = new JSONObject(com.pribelor.magics.MainActivity.getArgument());
        assertEquals("game", argument.getString("action"));
        JSONObject status = argument.getJSONObject("status");
        assertEquals(String.valueOf(game.id), status.getString("id"));
        assertEquals(zip, status.getJSONArray("attachments").getJSONObject(0).getString("url"));
        assertEquals(me.id, argument.getJSONObject("user").getString("id"));

        // Closing with true must leave the puzzle host with RESULT_OK and finishing.
        com.pribelor.magics.MainActivity.close(true);
        assertEquals(Activity.RESULT_OK, shadowOf(puzzle).getResultCode());
        assertTrue(puzzle.isFinishing());
    }

    @Test
    public void theMakerBuildsThePuzzlesDataZipAtTheChosenTypeAndLevel() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "puzzle.jpg");
        // The source picture is 800 by 600, filled red and saved as a JPEG at quality 90 in the
        // cache directory.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        FileOutputStream out = new FileOutputStream(picture);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        File outDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "puzzle");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakerActivity.class)
                .putExtra("imagePath", picture.getPath()).putExtra("outDir", outDir.getPath());
        MakerActivity maker = Robolectric.buildActivity(MakerActivity.class, intent).setup().visible().get();
        // Idling the main looper runs the work the maker posted while it loaded the picture,
        // before any button is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        // The slide type, then the hard level, then done; the result must report type
        // "slidepuzzle".
        maker.findViewById(R.id.btnSlide).performClick();
        maker.findViewById(R.id.btnHard).performClick();
        maker.findViewById(R.id.btnDone).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(maker).getResultCode());
        assertEquals("slidepuzzle", shadowOf(maker).getResultIntent().getStringExtra("type"));
        assertTrue(new File(outDir, "image.jpg").isFile());
        ZipFile zip = new ZipFile(new File(outDir, "data.zip"));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        InputStream in = zip.getInputStream(zip.getEntry("data.json"));
        // data.json is read one byte at a time until read returns -1.
        for (int b = in.read(); b >= 0; b = in.read()) {
            data.write(b);
        }
        // The hard level gives size 5, and the data names the image entry "1.jpg".
        assertEquals("{\"size\":5,\"image\":\"1.jpg\"}", data.toString("UTF-8"));
        ZipEntry image = zip.getEntry("1.jpg");
        // The entry decodes to 600 pixels wide, which is the height of the 800 by 600 source.
        assertEquals(600, android.graphics.BitmapFactory.decodeStream(zip.getInputStream(image)).getWidth());
        zip.close();
    }

    @Test
    public void theGamesStartScreenOpensTheCameraOnATap() throws Exception {
        QZMainActivity start = Robolectric.buildActivity(QZMainActivity.class).setup().get();
        // The tap starts the camera with the QZMain flag set and finishes the start screen.
        start.findViewById(R.id.imageView1).performClick();
        Intent camera = shadowOf(start).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("QZMain", false));
        assertTrue(start.isFinishing());
    }

    @Test
    public void tappingACommentersAvatarOpensTheirHome() {
        Store.User zhang = store.createUser(null);
        // A comment notice from Zhang to me is what the comments screen lists.
        store.wall.addNotice(me.id, zhang, PostWall.COMMENT, "nice", null, me.name);
        // the comments screen keeps its last list in this static cache
        ApplicationStatic.mComment.clear();
        // The "comment" extra opens the comments view of this screen.
        MagicCenterActivity comments = Robolectric.buildActivity(MagicCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MagicCenterActivity.class).putExtra("comment", true))
                .setup().get();
        final ListView list = (ListView) comments.findViewById(R.id.msgListView);
        Waiting.until("the comment", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() == 1;
            }
        });
        // The avatar of the only row opens that commenter's home, with Zhang's id as "uid".
        list.getAdapter().getView(0, null, list).findViewById(R.id.msgivIcon).performClick();
        Intent home = Waiting.nextStarted(comments);
        assertEquals(MyHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(zhang.id, home.getStringExtra("uid"));
    }

    @Test
    public void theOlderHomeScreensOpenOnTheirMiddleTabAndSwitchTabs() throws Exception {
        ActivityController<HomeActivity2> screen2 = Robolectric.buildActivity(HomeActivity2.class).setup().visible();
        HomeActivity2 home2 = screen2.get();
        ViewPager pager = (ViewPager) home2.findViewById(R.id.vPager);
        // The pager has four pages and starts on page 1.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // Idling 600 ms first lets the first click pass the half-second gap counted from the
        // screen's start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The "my" button moves the pager to page 3, which shows my name.
        home2.findViewById(R.id.headMyBtn).performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(me.name, ((TextView) home2.findViewById(R.id.username)).getText().toString());
        // the screen takes one click per half second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The friends button moves the pager to page 0, where the friends list is shown.
        home2.findViewById(R.id.headFriendsBtn).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(home2.findViewById(R.id.fListView).isShown());

        // its timer refreshes the circle tab every few seconds until the screen is gone
        screen2.pause().stop().destroy();

        // The first older home has the same pager: four pages, opening on page 1. It is destroyed
        // afterwards, like the second screen.
        ActivityController<HomeActivity1> screen1 = Robolectric.buildActivity(HomeActivity1.class).setup().visible();
        ViewPager pages = (ViewPager) screen1.get().findViewById(R.id.vPager);
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        screen1.pause().stop().destroy();
    }
}
