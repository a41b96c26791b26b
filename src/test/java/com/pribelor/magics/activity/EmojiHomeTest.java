/*
 * Robolectric tests that walk the home flow one screen at a time, each built from the intent the
 * previous screen started. Before each test, logIn marks external storage as mounted, calls
 * StandIn.backend(), clears the session, creates a user through Backend.store() and signs it in,
 * in that order. HomeActivity starts the tips screen for a result, and the test passes the tips'
 * answer back to it by hand. After that answer, home starts the chooser. The second test sends a
 * MagicsReceiver video broadcast and expects the chooser to open the player with the broadcast's
 * path and then finish.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.dratatec.basic.db.SessionManager;
import com.evvarex.facemagices.activity.MagicActivity;
import com.evvarex.facemagices.receiver.MagicsReceiver;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;
import backend.Store;

/** The emoji generation's home: its tips, its chooser and its pages. */
@RunWith(RobolectricTestRunner.class)
public class EmojiHomeTest {
    private Application app;
    private Store.User me;

    @Before
    public void logIn() throws Exception {
        // The storage state is set before any screen is built, so the screens never see external
        // storage as unmounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        // Clearing the session before signing in means each test starts from a cleared session
        // rather than one an earlier test left behind.
        SessionManager.clear();
        app = RuntimeEnvironment.getApplication();
        me = Backend.store().createUser("abc123");
        StandIn.signIn(me);
    }

    private static void tap(Activity activity, int id) {
        // Advances the paused main looper by two seconds, running every task posted or delayed up
        // to then, so screens that set things up after a delay are ready before the click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    @Test
    public void firstStartShowsTipsThenTheChooserOpensFaceMagic() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The first start of home asks for the tips screen with a result, and the test checks that
        // its request code is 3.
        ShadowActivity.IntentForResult tips = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(HomeTipsActivity.class.getName(), tips.intent.getComponent().getClassName());
        assertEquals(3, tips.requestCode);

        HomeTipsActivity tipsScreen = Robolectric.buildActivity(HomeTipsActivity.class, tips.intent).setup().get();
        tap(tipsScreen, R.id.homeCameraBtn);
        assertTrue(tipsScreen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tipsScreen).getResultCode());
        // Activities built separately do not pass results to each other, so the tips' OK is handed
        // to home here, and only then does home start the chooser.
        shadowOf(home).receiveResult(tips.intent, Activity.RESULT_OK, null);

        Intent chooser = Waiting.nextStarted(home);
        assertEquals(HomeChooseActivity.class.getName(), chooser.getComponent().getClassName());
        HomeChooseActivity choose = Robolectric.buildActivity(HomeChooseActivity.class, chooser).setup().get();
        tap(choose, R.id.magics_btn);
        assertEquals(MagicActivity.class.getName(), Waiting.nextStarted(choose).getComponent().getClassName());
    }

    @Test
    public void aVideoMadeInFaceMagicGoesToTheVideoPlayer() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The tips request is taken off the queue and never answered; the test instead taps home's
        // own camera button to reach the chooser.
        shadowOf(home).getNextStartedActivityForResult();
        tap(home, R.id.homeCameraBtn);
        HomeChooseActivity choose = Robolectric.buildActivity(HomeChooseActivity.class, Waiting.nextStarted(home)).setup().get();

        app.sendBroadcast(new Intent(MagicsReceiver.ACTION).putExtra(MagicsReceiver.EXTRA_EVENT, MagicsReceiver.EVENT_VIDEO)
                .putExtra(MagicsReceiver.EXTRA_PATH, "/sdcard/magic.mp4"));
        // Runs the broadcast's delivery on the main looper, so the chooser has handled it before
        // its started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent player = Waiting.nextStarted(choose);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("/sdcard/magic.mp4", player.getStringExtra("extra:path"));
        assertTrue(choose.isFinishing());
    }
}
