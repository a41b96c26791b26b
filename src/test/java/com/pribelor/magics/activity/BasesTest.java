/*
 * Checks rules held by the screens' base classes under Robolectric. A receiver on the login screen
 * must stop reacting once the screen is destroyed. Repeat clicks inside a short window are
 * dropped. Rows read from the database off the main thread reach the adapter. The size-limited
 * bitmap cache must finish evicting when one bitmap sits under two keys. setUp installs a
 * logged-in user with id 501 on a cleared session, and tearDown clears both again, so no test sees
 * another's session or user.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.dratatec.basic.cache.SizeLimitedBitmapCache;
import com.dratatec.basic.cache.frequency.FrequencyBitmapCache;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.pribelor.magics.R;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.FriendApplyBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.wxapi.WXEntryActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules the screens' base classes carry: broadcasts, async results, the click sleep time. */
@RunWith(RobolectricTestRunner.class)
public class BasesTest {

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SessionManager.clear();
        UserInfoBean user = new UserInfoBean();
        user.setId("501");
        PribeLorApplication.setUser(user);
    }

    @After
    public void tearDown() {
        SessionManager.clear();
        PribeLorApplication.setUser(null);
    }

    private static void idle() {
        // Runs every task already queued on the main looper without moving its clock forward; a
        // sent broadcast is only delivered to a receiver once this runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aBroadcastReachesTheLoginScreenOnlyWhileItLives() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        Context app = RuntimeEnvironment.getApplication();
        // A login broadcast whose state extra is "error" must make the live screen show the
        // oauth_failure toast.
        app.sendBroadcast(new Intent(WXEntryActivity.WX_LOGIN_ACTION).putExtra("state", "error"));
        idle();
        assertEquals(app.getString(R.string.oauth_failure), ShadowToast.getTextOfLatestToast());

        // Destroying the screen must unregister its receiver, so the same broadcast afterwards
        // shows no toast at all.
        screen.pause().stop().destroy();
        // Resets the toast count so the check below counts only toasts shown after the screen
        // died.
        ShadowToast.reset();
        app.sendBroadcast(new Intent(WXEntryActivity.WX_LOGIN_ACTION).putExtra("state", "error"));
        idle();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aClickInsideTheSleepTimeIsIgnored() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = (EditText) login.findViewById(R.id.username);
        View clear = login.findViewById(R.id.clearTextView1);

        username.setText("alice");
        // The first click passes the guard and clears the field.
        clear.performClick();
        assertEquals("", username.getText().toString());

        username.setText("alice");
        // 200 ms after the accepted click is still inside the sleep time, so this click must leave
        // "alice" in the field.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        clear.performClick();
        assertEquals("alice", username.getText().toString());

        // 200 + 400 = 600 ms after the accepted click is past the sleep time, so this click clears
        // the field again; the window therefore lies between 200 and 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        clear.performClick();
        assertEquals("", username.getText().toString());
    }

    @Test
    public void theAsyncResultReachesTheScreenOnTheMainThread() {
        Context app = RuntimeEnvironment.getApplication();
        FriendApplyBean apply = new FriendApplyBean();
        apply.setFromId("77");
        apply.setFromName("Bob");
        DbHelper.insert(SessionManager.getInstance(app).getWritableDatabase(),
                FriendApplyBean.getTableNameToUser(app), apply);

        final MyFriendApplyActivity screen = Robolectric.buildActivity(MyFriendApplyActivity.class).setup().get();
        // Polls until the adapter holds a row, since the screen loads the applies on another
        // thread and posts them back.
        Waiting.until("the applies loaded off the main thread", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return screen.adapter.getCount() > 0;
            }
        });
        assertEquals("Bob", screen.adapter.getItem(0).getFromName());
        // Once the result arrives, the progress bar is gone and the empty view is not shown.
        assertEquals(View.GONE, screen.findViewById(R.id.progressBar1).getVisibility());
        assertTrue(screen.findViewById(R.id.notDataView).getVisibility() != View.VISIBLE);
    }

    @Test
    public void theImageCacheEvictsPastABitmapPutUnderTwoKeys() throws Exception {
        final Bitmap shared = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888); // 40000 bytes
        final Bitmap large = Bitmap.createBitmap(100, 150, Bitmap.Config.ARGB_8888); // 60000 bytes
        // Limit 90000 bytes: thumb and avatar count 40000 each, 80000 in total, so the 60000-byte
        // photo brings the count to 140000 and forces eviction.
        final FrequencyBitmapCache cache = new FrequencyBitmapCache(90000);
        // The puts run on their own daemon thread, so an eviction that never returns fails the
        // join timeout below instead of hanging the test run.
        Thread puts = new Thread(() -> {
            cache.put("thumb", shared);
            cache.put("avatar", shared);
            cache.put("photo", large);
        });
        puts.setDaemon(true);
        puts.start();
        puts.join(5000);
        assertFalse("the put that needs eviction never returns", puts.isAlive());
        // Reads the cache's private byte counter, an AtomicInteger, by reflection, since nothing
        // public exposes the size.
        Field size = SizeLimitedBitmapCache.class.getDeclaredField("currentSize");
        size.setAccessible(true);
        assertTrue(((AtomicInteger) size.get(cache)).get() <= 90000);
        // The newest entry must survive the eviction it caused.
        assertEquals(large, cache.get("photo"));
    }
}
