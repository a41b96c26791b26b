package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.dratatec.basic.db.SessionManager;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.model.ShareContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;
import backend.Store;

/** The photo pager and its More menu. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPagerTest {
    private Application app;
    private Store.User me;

    @Before
    public void logIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        // The session is cleared so that nothing from an earlier test stays signed in.
        SessionManager.clear();
        app = RuntimeEnvironment.getApplication();
        me = Backend.store().createUser("abc123");
        // The mark is set on the store user before signing in.
        me.mark = "8";
        StandIn.signIn(me);
    }

    /** Opens the More menu of the pager, taps the button and hands its answer to the pager. */
    private static void menu(PreviewActivity preview, int button) {
        // UserCenterTest.tap first idles the main looper for two seconds, so delayed work and
        // click gaps have passed.
        UserCenterTest.tap(preview, R.id.moreBtn);
        ShadowActivity.IntentForResult started = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(MoreActivity.class.getName(), started.intent.getComponent().getClassName());
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, started.intent).setup().get();
        UserCenterTest.tap(more, button);
        // One second of looper time lets the menu finish after the tap, which the next line
        // requires.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(more.isFinishing());
        // receiveResult feeds the menu's answer to the pager under the original request intent, as
        // a real return from the menu would.
        shadowOf(preview).receiveResult(started.intent, shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
    }

    /**
     * Depth-first search over the view tree. It returns the first Button whose text matches, or
     * null if none does.
     */
    private static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void deletingMyPhotoFromTheMenuRemovesItOnTheServer() throws Exception {
        final int post = UserCenterTest.post(me, 0);
        MeCenterActivity center = UserCenterTest.meCenter();
        UserCenterTest.shows(center, post);
        ListAdapter rows = UserCenterTest.rows(center);
        int today = 0;
        // Items before the first UserCenter item are not day rows and are skipped; the first day
        // row holds today's posts.
        while (!(rows.getItem(today) instanceof com.pribelor.magics.entity.UserCenter)) {
            today++;
        }
        // The day row's image opens the pager on that post.
        rows.getView(today, null, null).findViewById(R.id.imageView).performClick();
        Intent intent = Waiting.nextStarted(center);
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

        // On my own photo the handler button leads to a confirm dialog, which is answered with OK.
        menu(preview, R.id.handler_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        button(confirm.getWindow().getDecorView(), app.getString(android.R.string.ok)).performClick();
        Waiting.until("the post gone from the server", () -> Backend.store().message(post) == null);
        Waiting.until("the pager closed", preview::isFinishing);
        // The delete must also broadcast the delete action with the post's id as its "data" extra.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                i -> "broadcase:delete_photo_action".equals(i.getAction()) && String.valueOf(post).equals(i.getStringExtra("data"))));
    }

    @Test
    public void deletingBothOfTwoPhotosFromTheSecondEmptiesTheServerAndClosesThePager() throws Exception {
        final int first = UserCenterTest.post(me, 0);
        final int second = UserCenterTest.post(me, 0);
        MeCenterActivity center = UserCenterTest.meCenter();
        UserCenterTest.shows(center, first);
        UserCenterTest.shows(center, second);
        ListAdapter rows = UserCenterTest.rows(center);
        int today = 0;
        while (!(rows.getItem(today) instanceof com.pribelor.magics.entity.UserCenter)) {
            today++;
        }
        // Child 1 of the day row holds the line of photos, and its child 1 is the second photo, so
        // the pager opens on the second photo.
        ViewGroup line = (ViewGroup) ((ViewGroup) rows.getView(today, null, null)).getChildAt(1);
        line.getChildAt(1).performClick();
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, Waiting.nextStarted(center)).setup().get();

        // The loop runs with left at 1 and then 0. Each pass deletes the photo shown and waits
        // until exactly that many of the two posts remain; after the second pass the pager must
        // close.
        for (int left = 1; left >= 0; left--) {
            menu(preview, R.id.handler_btn);
            button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(android.R.string.ok)).performClick();
            final int stay = left;
            Waiting.until(stay + " of the posts left on the server", () ->
                    (Backend.store().message(first) == null ? 0 : 1) + (Backend.store().message(second) == null ? 0 : 1) == stay);
        }
        Waiting.until("the pager closed", preview::isFinishing);
    }

    @Test
    public void anotherUsersPhotoIsSharedReportedAndRecommended() throws Exception {
        Store.User other = Backend.store().createUser("xyz789");
        final int post = UserCenterTest.post(other, 0);
        // The circle grid of type "news" lists the other user's post, and its first cell opens the
        // pager.
        Intent grid = new Intent(app, CircleRecommendActivity.class).putExtra("extra:type", "news");
        final CircleRecommendActivity circles = Robolectric.buildActivity(CircleRecommendActivity.class, grid).setup().get();
        Waiting.until("the post in the grid", () -> {
            ListAdapter adapter = ((GridView) circles.findViewById(R.id.circleList)).getAdapter();
            return adapter != null && adapter.getCount() > 0;
        });
        ((GridView) circles.findViewById(R.id.circleList)).getAdapter().getView(0, null, null).performClick();
        Intent intent = Waiting.nextStarted(circles);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();

        menu(preview, R.id.share_btn);
        Intent share = Waiting.nextStarted(preview);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareContent content = (ShareContent) share.getSerializableExtra("extra:shareContent");
        // The uploaded picture is a PNG, so the shared image URL must end in .png.
        assertTrue(content.getShareImageUrl().endsWith(".png"));
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        UserCenterTest.tap(sheet, R.id.shareQQ_btn);

        // On another user's photo the same handler button opens the report screen with the post's
        // id.
        menu(preview, R.id.handler_btn);
        Intent report = Waiting.nextStarted(preview);
        assertEquals(InformAgainstActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(String.valueOf(post), report.getStringExtra("postId"));

        // The post has no recommendation time before the recommend button and must have one after
        // it.
        assertNull(Backend.store().recommendedAt(post));
        menu(preview, R.id.live_recommend_btn);
        Waiting.until("the recommendation on the server", () -> Backend.store().recommendedAt(post) != null);
        assertNotNull(Backend.store().recommendedAt(post));
    }
}
