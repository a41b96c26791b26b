package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.common.FragmentControlCenter;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.utils.ApplicationStatic;
import com.pribelor.magics.utils.Utils;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import backend.Backend;
import backend.Store;

/** The older version's events: an event's page with its posts and its AR, and the event wall. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class OlderVersionEventsTest {
    private Store store;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        // Storage is reported mounted before anything else runs, because the AR download checked
        // later writes its files under the AR cache directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        store = Backend.store();
        // The directory has to exist before the download test looks for arfolders.json inside it.
        new File(ApplicationStatic.AR_CACHE_DIR).mkdirs();
        // the events tab keeps its last answer in this static cache: each test lists the events afresh
        Utils.mActivityContent = null;
        me = store.createUser(null);
        me.name = "Me";
        // The user is turned into JSON and parsed back into a UserInfoBean, so the saved info has
        // the shape the app expects. The old info is cleared first so that only this user is
        // stored.
        UserInfoBean bean = new UserInfoBean(new JSONObject(me.toJson(true).toString()));
        PribeLorApplication.clearUserInfo(RuntimeEnvironment.getApplication());
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(), bean);
    }

    /**
     * The event that the events tab lists first, as its row opens it: an event under the tag (an AR's
     * name), with four posts under it and one elsewhere.
     */
    private com.pribelor.magics.entity.Activity event(String tag) {
        // The title is the prefix plus the tag, and the tag field wraps the tag in commas, e.g.
        // the tag 帽子 gives ",帽子,". The row search below matches on the title, and the post check
        // at the end of the first test matches on the tag field.
        store.wall.addEvent("戴" + tag, "戴上" + tag + "拍一张", "http://127.0.0.1/event.png", "," + tag + ",", 0);
        // Four posts carry the event's tag, which the tests count as two rows of three (3 + 1).
        for (int i = 0; i < 4; i++) {
            store.wall.addStatus(me, tag + i, "," + tag + ",", "image", "http://127.0.0.1/" + i + ".png", "");
        }
        store.wall.addStatus(me, "other", ",旅行,", "image", "http://127.0.0.1/trip.png", "");
        // The host is made visible so the list lays out its child views; the wait below counts
        // those children.
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        // The events fragment is the instance held by the FragmentControlCenter singleton's
        // activity model, not a new one.
        Fragment events = FragmentControlCenter.getInstance(RuntimeEnvironment.getApplication())
                .getActivityFragmentModel().mFragment;
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, events).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        final ListView list = (ListView) host.findViewById(R.id.lvActivity);
        Waiting.until("the event list", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // The wait ends only once the adapter is set and at least one laid-out child is
                // more than a header.
                return list.getAdapter() != null && list.getChildCount() > list.getHeaderViewsCount();
            }
        });
        // the row of this test's event, wherever the shared store's other events put it
        int row = -1;
        // The search stops at the first item that is an Activity with this test's title. If
        // nothing matches, row stays -1 and the child lookup below fails.
        for (int i = 0; i < list.getAdapter().getCount() && row < 0; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof com.pribelor.magics.entity.Activity
                    && ("戴" + tag).equals(((com.pribelor.magics.entity.Activity) item).getTitle())) {
                row = i;
            }
        }
        // The adapter position becomes a child index by subtracting the first visible position,
        // e.g. item 3 with position 1 first visible is child 2.
        list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.image).performClick();
        // Robolectric records started activities instead of launching them, so the intent can be
        // checked and its "activity" extra handed back.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ActivityActivity.class.getName(), intent.getComponent().getClassName());
        return (com.pribelor.magics.entity.Activity) intent.getSerializableExtra("activity");
    }

    /** A finger's tap on the view (press and release): the wall's thumbnails take no plain click. */
    private static void tap(View view) {
        // Both events carry the same down time, the release comes 50 ms after the press, and both
        // fall at (5, 5) inside the view.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static int rows(ListView list) {
        // Header views make the list wrap its adapter, so the wrapped adapter's count is the
        // number of post rows, without the headers.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    @Test
    public void anEventShowsItsPostsInRowsOfThreeAndDownloadsItsArForTheCamera() throws Exception {
        // The event and its posts are seeded before the page is built, so the page finds them on
        // its first load.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityActivity.class)
                .putExtra("activity", event("帽子"));
        final ActivityActivity page = Robolectric.buildActivity(ActivityActivity.class, intent).setup().visible().get();
        assertEquals("戴帽子", ((TextView) page.findViewById(R.id.tvTitle)).getText().toString());
        final ListView posts = (ListView) page.findViewById(R.id.activity_listeview);
        final TextView ar = (TextView) page.findViewById(R.id.tvAr);
        Waiting.until("the posts and the event's AR", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Two rows come from the four tagged posts at three per row. The AR label reading
                // the download string shows that the page has found the event's AR.
                return posts.getAdapter() instanceof HeaderViewListAdapter && rows(posts) == 2
                        && page.getString(R.string.download).equals(ar.getText().toString());
            }
        });
        assertEquals("帽子", ((TextView) page.findViewById(R.id.tvArName)).getText().toString());

        // While the AR is not yet downloaded, the first click starts the download. The wait ends
        // when the label switches to the take-photos string.
        page.findViewById(R.id.llAr).performClick();
        Waiting.until("the AR's download", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return page.getString(R.string.take_photos).equals(ar.getText().toString());
            }
        });
        assertTrue(new File(ApplicationStatic.AR_CACHE_DIR + "/arfolders.json").isFile());
        // Once downloaded, the same click starts the camera with the tag as its "folder" extra.
        page.findViewById(R.id.llAr).performClick();
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("帽子", camera.getStringExtra("folder"));

        // a post of the event opens the post's page
        View firstRow = posts.getChildAt(posts.getHeaderViewsCount());
        // The first child after the headers is the first row of posts, and its first thumbnail is
        // tapped.
        tap(firstRow.findViewById(R.id.ivWallImage1));
        Intent post = Waiting.nextStarted(page);
        assertEquals(PostOverActivity.class.getName(), post.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Post> one = (List<Post>) post.getSerializableExtra("list");
        assertEquals(",帽子,", one.get(0).getTags());
    }

    @Test
    public void theEventWallShowsTheEventsPosts() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityShowActivity.class)
                .putExtra("activity", event("星空"));
        ActivityShowActivity wall = Robolectric.buildActivity(ActivityShowActivity.class, intent).setup().visible().get();
        assertEquals("戴星空", ((TextView) wall.findViewById(R.id.text_title)).getText().toString());
        final AbsListView posts = (AbsListView) wall.findViewById(R.id.listView1);
        Waiting.until("two rows of posts", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // As on the event page, four posts fill two rows.
                return posts.getAdapter().getCount() == 2;
            }
        });
    }
}
