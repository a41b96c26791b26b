/*
 * Robolectric tests of live channels and official activities. Each test puts users, channels and
 * messages straight into Backend.store(), opens screens with Robolectric and clicks their views.
 * It waits with Waiting.until or Waiting.nextStarted for the asynchronous work, then checks both
 * the screens and the Store. setUp saves the user "me" locally but leaves the current user null,
 * and tearDown calls StandIn.quiet(). Helpers build messages (post), official activities
 * (activity) and a cover file (picture), and find pager pages and list rows by the position in
 * their tags (tagged, page). later() advances the main looper one second, because the screens
 * ignore a click that follows an accepted one too soon.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.entity.ActivitiesListTopBean;
import com.pribelor.magics.entity.ArSceneTypeBean;
import com.pribelor.magics.entity.LiveMessageBean;
import com.pribelor.magics.entity.UserInfoBean;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/**
 * Live channels and official activities: watching a channel, subscribing, my channels,
 * official activities and their leaderboard, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {
    /**
     * One small PNG, decoded with flags 0 (Base64.DEFAULT), serves as every stored picture, cover
     * and overlay in these tests.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAQAAAAECAIAAAAmkwkpAAAAEElEQVR4nGNocFCAIwbiOAByQw4BrIL1vQAAAABJRU5ErkJggg==", 0);

    /**
     * One day in milliseconds, 86,400,000; activity expiry and start times are set relative to now
     * with it.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * The Store that setUp takes from Backend.store(); the tests seed it and read it back.
     */
    private Store store;
    /**
     * The test user; its info is saved locally in setUp, and the screens act as this user.
     */
    private Store.User me;

    /** The program's background work of a test ends before the next test resets its state. */
    @After
    public void tearDown() {
        StandIn.quiet();
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        store = Backend.store();
        me = store.createUser("123456");
        // Clears any current user left by another test. Only the local copy of "me" is written
        // after this.
        PribeLorApplication.setUser(null);
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(),
                new UserInfoBean(new JSONObject(me.toJson(true).toString())));
    }

    /**
     * Builds a picture message in the Store's format: type 1, text, text position, channel id, a
     * freshly stored picture name and the current time. Returns the id from addMessage, which
     * tests compare with the ids the screens show.
     */
    private int post(Store.User sender, Store.Channel channel, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("sender_id", sender.id);
        m.addProperty("msg_type", 1);
        m.addProperty("msg_text", text);
        m.addProperty("text_position", "0.5");
        // channel_id is kept as a string, so countPictures compares it with
        // String.valueOf(channel.id).
        m.addProperty("channel_id", String.valueOf(channel.id));
        m.addProperty("source_pic_name", store.putFile("hmessage", ".png", "image/png", PNG));
        m.addProperty("ctime", System.currentTimeMillis());
        return store.addMessage(m);
    }

    /** Lets the time pass that the screens wait between two accepted clicks. */
    private static void later() {
        // Advancing Robolectric's main looper one second runs every task posted or delayed within
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The view of the id in the shown page or row that the position tags. */
    private static View tagged(ViewGroup list, int id, int position) {
        // Searches only the children currently attached to the list or pager. Returns the first
        // view with the id whose tag equals the position, or null, so a position scrolled out of
        // view gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i).findViewById(id);
            // Boxing the position and calling equals gives false for a null tag or a non-Integer
            // tag, instead of throwing.
            if (v != null && Integer.valueOf(position).equals(v.getTag())) {
                return v;
            }
        }
        return null;
    }

    /** The page of the pager that shows the position, or null when it has none. */
    private static View page(ViewGroup pager, int position) {
        // A page is located through its praise view, the view that carries the position tag.
        View praise = tagged(pager, R.id.praise, position);
        if (praise == null) {
            return null;
        }
        View page = praise;
        // Climbs from the praise view to the pager's direct child, which is the page itself.
        while (page.getParent() != pager) {
            page = (View) page.getParent();
        }
        return page;
    }

    private File picture() throws Exception {
        // Each call rewrites cover.png in the cache dir with PNG. Tests hand its path or file Uri
        // to the screens as a camera or editor result.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
        Files.write(file.toPath(), PNG);
        return file;
    }

    private int countPictures(Store.Channel channel) {
        int n = 0;
        // Counts the Store's messages for this channel. Messages without a channel_id are skipped.
        for (JsonObject m : store.messages()) {
            if (m.has("channel_id") && String.valueOf(channel.id).equals(m.get("channel_id").getAsString())) {
                n++;
            }
        }
        return n;
    }

    private Store.Channel activity(String name, String stickers) {
        // An official activity is a channel created with a null owner.
        Store.Channel activity = store.createChannel(null, name, 0, 0);
        activity.description = "pictures of spring";
        activity.coverImageUrl = System.getProperty("magics.server") + "/img/res/hmessage/"
                + store.putFile("hmessage", ".png", "image/png", PNG);
        // Expires in two and a half days. anOfficialActivity expects "3 days left", the 2.5 days
        // rounded up.
        activity.expireTime = System.currentTimeMillis() + 2 * DAY + DAY / 2;
        // joinAnActivity passes "1-7" here and expects the scene bean it gets to carry id 7.
        activity.stickerPackages = stickers;
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static LiveMessageBean firstOf(MyLiveActivity lives, int row) {
        // Each MyLiveActivity adapter item is a row holding a list of LiveMessageBean; this
        // returns the row's first channel. The cast is unchecked.
        return ((List<LiveMessageBean>) lives.liveAdapter.getItem(row)).get(0);
    }

    @Test
    public void watchAChannel() throws Exception {
        Store.User other = store.createUser("654321");
        Store.Channel channel = store.createChannel(other, "sea", 1, 0);
        // Their picture is posted before mine. The preview shows the newest first, so mine is at
        // position 0 and theirs at position 1.
        int theirs = post(other, channel, "a");
        int mine = post(me, channel, "b");
        // Targets HomeActivity3 the way a notification would. targetType "type0" with the
        // channel's id and name makes it start LiveMessagePreviewActivity, as asserted below.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), HomeActivity3.class)
                .putExtra("targetType", "type0").putExtra("channelId", String.valueOf(channel.id))
                .putExtra("channelName", channel.name);
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class, push).setup().get();
        Intent started = Waiting.nextStarted(home);
        assertEquals(LiveMessagePreviewActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<LiveMessagePreviewActivity> watching =
                Robolectric.buildActivity(LiveMessagePreviewActivity.class, started).setup();
        final LiveMessagePreviewActivity live = watching.get();
        // adapter stays null until the channel's messages have loaded.
        Waiting.until("the channel's pictures", () -> live.adapter != null);
        assertEquals(2, live.adapter.getCount());
        assertEquals(mine, live.adapter.getMessage(0).getId());

        // praise their picture
        TextView praise = (TextView) tagged(live.pager, R.id.praise, 1);
        // Position 1 is their picture; after the Store records the praise, the count on the button
        // reads "1".
        praise.performClick();
        Waiting.until("the praise", () -> store.praisers(theirs).contains(me.id));
        assertEquals("1", praise.getText().toString());

        // delete my own (the first page)
        live.findViewById(R.id.moreBtn).performClick();
        // On my own picture, button1 of the more menu deletes it. The wait covers both the Store
        // and the pager's adapter.
        live.findViewById(R.id.button1).performClick();
        Waiting.until("the deletion", () -> store.message(mine) == null && live.adapter.getCount() == 1);

        // report theirs
        live.findViewById(R.id.moreBtn).performClick();
        // With mine deleted, their picture is current, and the same button1 now opens the report
        // screen with their message id as postId.
        live.findViewById(R.id.button1).performClick();
        Intent report = Waiting.nextStarted(live);
        assertEquals(InformAgainstActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(String.valueOf(theirs), report.getStringExtra("postId"));

        // add a photo: the camera, then the editor posting to the channel's group
        live.findViewById(R.id.homeCameraBtn).performClick();
        Intent camera = Waiting.nextStarted(live);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // Sends the camera's result back as if CameraActivity had returned the file Uri of a
        // photo.
        shadowOf(live).receiveResult(camera, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture())));
        Intent edit = Waiting.nextStarted(live);
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("live", edit.getStringExtra("functionState"));
        assertEquals(String.valueOf(channel.id), edit.getStringExtra("channelId"));
        // toId is the channel's IM group followed by a comma.
        assertEquals(channel.imGroup + ",", edit.getStringExtra("toId"));
        final PhotoEditActivity editor = Robolectric.buildActivity(PhotoEditActivity.class, edit).setup().get();
        // Lets the click gap pass after the editor opens, so the complete click is accepted.
        later();
        editor.findViewById(R.id.completeBtn).performClick();
        // Two pictures: theirs plus the new one, since mine was deleted.
        Waiting.until("the new picture", () -> countPictures(channel) == 2);
        Waiting.until("the editor closing", () -> editor.isFinishing());
        // After a pause and resume, the preview holds both pictures, with the Store's newest
        // message, the new one, first.
        watching.pause().resume();
        assertEquals(2, live.adapter.getCount());
        List<JsonObject> all = store.messages();
        assertEquals(all.get(all.size() - 1).get("id").getAsInt(), live.adapter.getMessage(0).getId());
    }

    @Test
    public void subscribeAndUnsubscribe() {
        Store.User other = store.createUser("654321");
        Store.Channel sea = store.createChannel(other, "sea", 1, 0);
        // sky is created after sea, so in the newest-first list sky is row 0 and sea row 1.
        store.createChannel(other, "sky", 1, 0);
        post(other, sea, "a");
        ActivityController<MySubscribeLiveActivity> controller =
                Robolectric.buildActivity(MySubscribeLiveActivity.class).setup();
        final MySubscribeLiveActivity mine = controller.get();
        // Two seconds of looper time let the first load of my subscriptions finish; none exist
        // yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, mine.liveAdapter.getCount());
        mine.findViewById(R.id.createLive).performClick();
        Intent browse = Waiting.nextStarted(mine);
        assertEquals(SubscribeLiveActivity.class.getName(), browse.getComponent().getClassName());
        final SubscribeLiveActivity all = Robolectric.buildActivity(SubscribeLiveActivity.class, browse).setup().get();
        // newest first
        Waiting.until("the public channels", () -> all.adapter.getCount() >= 2);
        assertEquals("sky", all.adapter.getItem(0).getChannel_name());
        assertEquals("sea", all.adapter.getItem(1).getChannel_name());
        // The refresh view's child 1 is its ListView. Row 1 there holds sea's subscribe button.
        ListView list = (ListView) all.refreshView.getChildAt(1);
        View subscribe = list.getChildAt(1).findViewById(R.id.subscribeBtn);
        subscribe.performClick();
        Waiting.until("the subscription", () -> sea.subscribers.contains(me.id));
        // the server stores the subscription before it answers: the row changes when the answer is read
        Waiting.until("the subscribe button hidden",
                () -> list.getChildAt(1).findViewById(R.id.subscribeBtn).getVisibility() == View.GONE);
        all.finish();
        // Finishing the browse screen, then pausing and resuming my subscriptions, makes the list
        // show the new subscription.
        controller.pause().resume();
        Waiting.until("my subscriptions", () -> mine.liveAdapter.getCount() == 1);
        assertEquals("sea", mine.liveAdapter.getItem(0).getChannel_name());

        ListView rows = (ListView) mine.refreshView.getChildAt(1);
        View node = rows.getChildAt(0).findViewById(R.id.liveNode);
        // A short click on the row opens the preview for sea's channel id.
        node.performClick();
        Intent watch = Waiting.nextStarted(mine);
        assertEquals(LiveMessagePreviewActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(String.valueOf(sea.id), watch.getStringExtra("channelId"));

        // A long click brings up the menu; after the click gap, button1 unsubscribes. The Store's
        // subscribers and the adapter both become empty.
        node.performLongClick();
        later();
        mine.findViewById(R.id.button1).performClick();
        Waiting.until("the unsubscription", () -> sea.subscribers.isEmpty() && mine.liveAdapter.getCount() == 0);
    }

    @Test
    public void createAndDeleteMyChannel() throws Exception {
        final MyLiveActivity lives = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
        // The wait needs both the refresh to end and initState to equal 1, before the head image
        // is clicked.
        lives.pullToRefreshView.refresh();
        Waiting.until("the first load", () -> !lives.pullToRefreshView.isRefreshing() && lives.initState == 1);

        // With no channel of mine yet, the head image opens the camera. Once the channel exists,
        // the same click opens its preview instead.
        lives.findViewById(R.id.headImage).performClick();
        Intent camera = Waiting.nextStarted(lives);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        String path = picture().getAbsolutePath();
        shadowOf(lives).receiveResult(camera, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(path))));
        Intent editor = Waiting.nextStarted(lives);
        assertEquals("editor", editor.getStringExtra("functionState"));
        // The editor's result (path, text and textTop) leads the screen on to CreateLiveActivity.
        shadowOf(lives).receiveResult(editor, Activity.RESULT_OK,
                new Intent().putExtra("path", path).putExtra("text", "hello").putExtra("textTop", "0.3"));
        Intent create = Waiting.nextStarted(lives);
        assertEquals(CreateLiveActivity.class.getName(), create.getComponent().getClassName());

        final CreateLiveActivity creating = Robolectric.buildActivity(CreateLiveActivity.class, create).setup().get();
        ((EditText) creating.findViewById(R.id.name)).setText("river");
        creating.findViewById(R.id.create).performClick();
        Waiting.until("the new channel", () -> creating.isFinishing());
        // store.channels() keeps creation order, so the new channel is the last one.
        Store.Channel river = store.channels().get(store.channels().size() - 1);
        assertEquals("river", river.name);
        assertSame(me, river.owner);
        // The cover chosen earlier is stored as the channel's one picture message.
        assertEquals(1, countPictures(river));

        lives.pullToRefreshView.refresh();
        Waiting.until("my channels", () -> lives.liveAdapter.getCount() == 1);
        assertEquals("river", firstOf(lives, 0).getChannel_name());
        later();
        ListView joined = (ListView) lives.findViewById(R.id.lListView1);
        // Builds row 0 through the adapter and clicks its first join node. This opens the preview
        // with my user id as senderId.
        lives.liveAdapter.getView(0, null, joined).findViewById(R.id.joinNode1).performClick();
        Intent mine = Waiting.nextStarted(lives);
        assertEquals(LiveMessagePreviewActivity.class.getName(), mine.getComponent().getClassName());
        assertEquals(me.id, mine.getStringExtra("senderId"));
        later();
        lives.findViewById(R.id.headImage).performClick();
        Intent own = Waiting.nextStarted(lives);
        assertEquals(LiveMessagePreviewActivity.class.getName(), own.getComponent().getClassName());
        assertEquals(String.valueOf(river.id), own.getStringExtra("channelId"));

        later();
        // The long click, button1 and the dialog's positive button together delete the channel
        // from the Store.
        lives.findViewById(R.id.headImage).performLongClick();
        lives.findViewById(R.id.button1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiting.until("the deletion", () -> store.channel(river.id) == null);
    }

    @Test
    public void anOfficialActivity() {
        Store.User other = store.createUser("654321");
        // Empty sticker packages; only joinAnActivity needs them.
        Store.Channel spring = activity("spring", "");
        int theirs = post(other, spring, "a");
        int mine = post(me, spring, "b");
        Intent start = new Intent(RuntimeEnvironment.getApplication(), HomeActivity3.class);
        final HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class, start).setup().get();
        // The circle grid lives in the home screen's circleFragment, not in the activity's own
        // layout.
        final GridView circles = (GridView) home.circleFragment.getView()
                .findViewById(R.id.circleList);
        Waiting.until("the circle list", () -> circles.getAdapter() != null && circles.getAdapter().getCount() >= 2);
        // the live entry follows the public circle's
        circles.getAdapter().getView(1, null, circles).findViewById(R.id.circleNode).performClick();
        Intent next = Waiting.nextStarted(home);
        assertEquals(OfficialActivitiesActivity.class.getName(), next.getComponent().getClassName());

        final OfficialActivitiesActivity list = Robolectric.buildActivity(OfficialActivitiesActivity.class, next).setup().get();
        final ListView activities = (ListView) list.findViewById(R.id.lListView1);
        // newest first, with the days left until expire_time rounded up
        Waiting.until("the activities", () -> activities.getChildCount() >= 1);
        assertEquals("spring", ((TextView) activities.getChildAt(0)
                .findViewById(R.id.acName)).getText().toString());
        // Quote characters are removed from the label before it is compared.
        assertEquals("3 days left", ((TextView) activities.getChildAt(0)
                .findViewById(R.id.acTime)).getText().toString().replace("\"", ""));
        // Clicks row 0's node, found by its position tag.
        tagged(activities, R.id.acNode, 0).performClick();
        Intent details = Waiting.nextStarted(list);
        assertEquals(OfficialActivitiesDetailsActivity.class.getName(), details.getComponent().getClassName());

        final OfficialActivitiesDetailsActivity detail = Robolectric.buildActivity(OfficialActivitiesDetailsActivity.class, details).setup().get();
        // Both pictures of the activity are loaded into the pager's adapter.
        Waiting.until("the activity's pictures", () -> detail.pagerAdapter.getCount() == 2);
        final ListView photos = (ListView) detail.findViewById(R.id.lListView1);
        // newest first: mine, then theirs; open their picture
        later();
        detail.detailAdapter.getView(0, null, photos).findViewById(R.id.node2).performClick();
        Waiting.until("the picture", () -> detail.pager.getVisibility() == View.VISIBLE);
        // The pager's current item is their message.
        assertEquals(theirs, detail.pagerAdapter.getItem(detail.pager.getCurrentItem()).getId());

        later();
        // Pager position 1 is their picture, so pager positions follow the same newest-first order
        // as the list.
        tagged(detail.pager, R.id.praise, 1).performClick();
        Waiting.until("the praise", () -> store.praisers(theirs).contains(me.id));

        later();
        detail.findViewById(R.id.moreBtn).performClick();
        later();
        // button3 of the more menu shows the share buttons; the Sina share ends in the failure
        // toast awaited below.
        detail.findViewById(R.id.button3).performClick();
        later();
        detail.findViewById(R.id.shareSina).performClick();
        Waiting.until("the share's answer", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        later();
        detail.findViewById(R.id.moreBtn).performClick();
        later();
        // On their picture, button1 opens the report screen.
        detail.findViewById(R.id.button1).performClick();
        Intent report = Waiting.nextStarted(detail);
        assertEquals(InformAgainstActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(String.valueOf(theirs), report.getStringExtra("postId"));

        later();
        // Jumps to page 0 (mine) without animation. There, button1 asks for confirmation, and the
        // positive button deletes the picture.
        detail.pager.setCurrentItem(0, false);
        detail.findViewById(R.id.moreBtn).performClick();
        later();
        detail.findViewById(R.id.button1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Waiting.until("the deletion", () -> store.message(mine) == null && detail.pagerAdapter.getCount() == 1);
    }

    @Test
    public void joinAnActivity() {
        Store.Channel summer = activity("summer", "1-7");
        // Clears the static activityBean, so nothing left over from another test is used.
        OfficialActivitiesDetailsActivity.activityBean = null;
        final OfficialActivitiesActivity first = Robolectric.buildActivity(OfficialActivitiesActivity.class).setup().get();
        final ListView stored = (ListView) first.findViewById(R.id.lListView1);
        Waiting.until("the stored activities", () -> stored.getChildCount() >= 1 && "summer".equals(((TextView)
                stored.getChildAt(0).findViewById(R.id.acName)).getText().toString()));
        // opened again, the list shows the stored rows before its refresh
        final OfficialActivitiesActivity list = Robolectric.buildActivity(OfficialActivitiesActivity.class).setup().get();
        final ListView activities = (ListView) list.findViewById(R.id.lListView1);
        // Asserted without waiting: the second screen's rows come from what the first opening
        // stored.
        assertTrue(activities.getChildCount() >= 1);
        tagged(activities, R.id.acNode, 0).performClick();
        final OfficialActivitiesDetailsActivity detail = Robolectric.buildActivity(OfficialActivitiesDetailsActivity.class,
                Waiting.nextStarted(list)).setup().get();

        // The group chat button opens GroupChatListActivity with the activity's IM group as
        // groupId.
        detail.findViewById(R.id.groupChat).performClick();
        Intent chat = Waiting.nextStarted(detail);
        assertEquals(GroupChatListActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(summer.imGroup, chat.getStringExtra("groupId"));

        later();
        // Join opens ArSceneItemActivity. The ArSceneTypeBean under "intent_cmd" carries id 7, the
        // activity's channel id, and its IM group with a trailing comma as toId.
        detail.findViewById(R.id.joinBtn).performClick();
        Intent scene = Waiting.nextStarted(detail);
        assertEquals(ArSceneItemActivity.class.getName(), scene.getComponent().getClassName());
        ArSceneTypeBean tag = (ArSceneTypeBean) scene.getSerializableExtra("intent_cmd");
        assertEquals(7, tag.getId());
        assertEquals(summer.id, tag.getChannelId());
        assertEquals(summer.imGroup + ",", tag.getToId());
    }

    @Test
    public void theOfficialListEndsItsRefreshOnceLoaded() {
        activity("summer", "");
        final OfficialActivitiesActivity list = Robolectric.buildActivity(OfficialActivitiesActivity.class).setup().get();
        final ListView activities = (ListView) list.findViewById(R.id.lListView1);
        // nothing stored yet: the rows come from the refresh
        Waiting.until("the activities", () -> activities.getChildCount() >= 1);
        // Once the rows are shown, the refresh indicator must have stopped.
        assertFalse(list.refreshView.isRefreshing());
    }

    @Test
    public void theThirtyDayLeaderboard() {
        Store.User busy = store.createUser("111111");
        Store.User liked = store.createUser("222222");
        Store.Channel autumn = activity("autumn", "");
        // busy posts two pictures and praises liked's one picture. liked ends with one picture and
        // one praise received.
        post(busy, autumn, "a");
        post(busy, autumn, "b");
        int praised = post(liked, autumn, "c");
        store.praise(praised, busy.id);
        final OfficialActivitiesActivity list = Robolectric.buildActivity(OfficialActivitiesActivity.class).setup().get();
        list.findViewById(R.id.topList).performClick();
        Intent next = Waiting.nextStarted(list);
        assertEquals(ActivitiesTopListActivity.class.getName(), next.getComponent().getClassName());
        final ActivitiesTopListActivity top = Robolectric.buildActivity(ActivitiesTopListActivity.class, next).setup().get();
        top.refreshView.refresh();
        Waiting.until("the leaderboard", () -> !top.refreshView.isRefreshing() && top.adapter.getCount() >= 2);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < top.adapter.getCount(); i++) {
            names.add(top.adapter.getItem(i).getName());
        }
        // most praised first, then most pictures
        assertTrue(names.indexOf(liked.name) < names.indexOf(busy.name));
        ActivitiesListTopBean first = top.adapter.getItem(names.indexOf(busy.name));
        // busy's totals count its 2 pictures and 0 praises received; the praise busy gave goes to
        // liked.
        assertEquals(2, first.getTotal_activity_hmsg_num());
        assertEquals(0, first.getTotal_activity_praise_num());
    }

    @Test
    public void myChannelsRefreshAndLoadMore() {
        Store.User other = store.createUser("654321");
        // 45 channels, each with one picture of mine, are created in order c0 to c44.
        for (int i = 0; i < 45; i++) {
            post(me, store.createChannel(other, "c" + i, 1, 0), "x");
        }
        final MyLiveActivity lives = Robolectric.buildActivity(MyLiveActivity.class).setup().get();
        lives.pullToRefreshView.refresh();
        // rows of three, a page of forty channels, newest first
        Waiting.until("the first page", () -> lives.liveAdapter.getCount() == 14);
        // c44 is the newest, so it opens the first row.
        assertEquals("c44", firstOf(lives, 0).getChannel_name());
        lives.pullToRefreshView.loadMore();
        // The last 5 channels (c4 to c0) are added as new rows and do not fill the partial row: 14
        // + 2 = 16 rows.
        Waiting.until("the next page", () -> lives.liveAdapter.getCount() == 16);
        // Row 14 holds c4, c3 and c2, so row 15 starts with c1.
        assertEquals("c1", firstOf(lives, 15).getChannel_name());
        lives.pullToRefreshView.refresh();
        Waiting.until("the refresh", () -> !lives.pullToRefreshView.isRefreshing());
        // Refreshing goes back to the first page alone, 14 rows.
        assertEquals(14, lives.liveAdapter.getCount());
    }

    @Test
    public void aChannelNeedsAName() throws Exception {
        int before = store.channels().size();
        Intent create = new Intent(RuntimeEnvironment.getApplication(), CreateLiveActivity.class)
                .putExtra("path", picture().getAbsolutePath()).putExtra("text", "").putExtra("textPosition", "0.2");
        CreateLiveActivity creating = Robolectric.buildActivity(CreateLiveActivity.class, create).setup().get();
        // With an empty name the click shows the toast asserted below, the screen stays open, and
        // no channel is created.
        creating.findViewById(R.id.create).performClick();
        later();
        assertEquals("直播名称不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(creating.isFinishing());
        assertEquals(before, store.channels().size());
    }

    @Test
    public void anActivityOpensOnlyOnceStarted() {
        Store.Channel winter = activity("winter", "");
        // Starts one day from now, so the row reads "1 days to start" and opening it is refused.
        winter.startTime = System.currentTimeMillis() + DAY;
        final OfficialActivitiesActivity list = Robolectric.buildActivity(OfficialActivitiesActivity.class).setup().get();
        final ListView activities = (ListView) list.findViewById(R.id.lListView1);
        Waiting.until("the activities", () -> activities.getChildCount() >= 1);
        assertEquals("1 days to start", ((TextView) activities.getChildAt(0)
                .findViewById(R.id.acTime)).getText().toString().replace("\"", ""));
        tagged(activities, R.id.acNode, 0).performClick();
        later();
        assertEquals(list.getString(R.string.activities_not_yet_started),
                ShadowToast.getTextOfLatestToast());
        // Only the not-started toast appears; no screen is started.
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aPreviewWithoutAChannelCloses() {
        // a screen that finishes in onCreate goes no further
        LiveMessagePreviewActivity live = Robolectric.buildActivity(LiveMessagePreviewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveMessagePreviewActivity.class)).create().get();
        // create() alone is enough to check this: without a channel id in the intent, the screen
        // finishes and shows the loading-error toast.
        assertTrue(live.isFinishing());
        assertEquals(live.getString(R.string.data_loading_error_text),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedCoverUploadIsRetried() throws Exception {
        // The cover file is not written yet, so the first upload fails.
        File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "later.png");
        Intent create = new Intent(RuntimeEnvironment.getApplication(), CreateLiveActivity.class)
                .putExtra("path", cover.getAbsolutePath()).putExtra("text", "").putExtra("textPosition", "0.2");
        final CreateLiveActivity creating = Robolectric.buildActivity(CreateLiveActivity.class, create).setup().get();
        ((EditText) creating.findViewById(R.id.name)).setText("lake");
        creating.findViewById(R.id.create).performClick();
        final TextView button = (TextView) creating.findViewById(R.id.create);
        // The create button's text turns to "重试". The channel already exists in the Store, but
        // without its picture.
        Waiting.until("the failed upload", () -> "重试".contentEquals(button.getText()));
        Store.Channel lake = store.channels().get(store.channels().size() - 1);
        assertEquals("lake", lake.name);
        assertEquals(0, countPictures(lake));

        // Writes the file, waits for the click gap, and clicks the same button again; this time
        // the picture is uploaded and the screen finishes.
        Files.write(cover.toPath(), PNG);
        later();
        button.performClick();
        Waiting.until("the retried upload", () -> creating.isFinishing());
        assertEquals(1, countPictures(lake));
    }

    @Test
    public void aPageWithoutOverlaysShowsNoneOfAnotherPage() {
        Store.User other = store.createUser("654321");
        Store.Channel channel = store.createChannel(other, "sea", 1, 0);
        // Six plain pictures are posted before the animated one, so the animated one is newest, at
        // page 0, with 7 pictures in all.
        for (int i = 0; i < 6; i++) {
            post(other, channel, "plain");
        }
        // the newest picture, the first page, carries one animation
        int animated = post(other, channel, "animated");
        String overlay = System.getProperty("magics.server") + "/img/res/hmessage/"
                + store.putFile("hmessage", ".png", "image/png", PNG);
        // Gives the animated message one overlay through gif_meta_data. Its geometry is relative
        // to the picture, and its image is another stored file.
        store.message(animated).addProperty("gif_meta_data", "[{\"url\":\"" + overlay
                + "\",\"left\":0.1,\"top\":0.1,\"width\":0.5,\"height\":0.5,\"rotZ\":0,\"scale\":\"1\"}]");
        Intent watch = new Intent(RuntimeEnvironment.getApplication(), LiveMessagePreviewActivity.class)
                .putExtra("channelId", String.valueOf(channel.id)).putExtra("channelName", channel.name);
        final LiveMessagePreviewActivity live = Robolectric.buildActivity(LiveMessagePreviewActivity.class, watch)
                .setup().get();
        Waiting.until("the channel's pictures", () -> live.adapter != null);
        assertEquals(7, live.adapter.getCount());
        assertEquals(animated, live.adapter.getMessage(0).getId());
        // Page 0 holds exactly one overlay view in movieRoot.
        assertEquals(1, ((ViewGroup) page(live.pager, 0).findViewById(R.id.movieRoot)).getChildCount());

        // further on, the first page leaves the pager and its view comes back for a later picture
        live.pager.setCurrentItem(3, false);
        shadowOf(Looper.getMainLooper()).idle();
        live.pager.setCurrentItem(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(page(live.pager, 0));
        // Each page from 2 to 6 must show no overlay, including any page built from page 0's old
        // view.
        for (int position = 2; position < 7; position++) {
            assertEquals("page " + position, 0,
                    ((ViewGroup) page(live.pager, position).findViewById(R.id.movieRoot)).getChildCount());
        }
    }

    @Test
    public void aMaskShownAgainWhileFadingOutStays() {
        MySubscribeLiveActivity mine = Robolectric.buildActivity(MySubscribeLiveActivity.class).setup().get();
        // Lets the first load finish before the mask is driven directly.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View mask = mine.findViewById(R.id.maskBar);
        View progress = mine.findViewById(R.id.progressBar1);
        // After show and a second of looper time, the mask is fully shown before the fade-out
        // starts.
        mine.liveHelper.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        mine.liveHelper.hide();
        // a frame or two into the 120 ms fade-out (idling would run it to its end), shown again
        for (int frame = 0; frame < 5 && mask.getAlpha() == 1f; frame++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The mask is partly faded, neither hidden nor opaque.
        assertTrue(mask.getAlpha() > 0f && mask.getAlpha() < 1f);
        mine.liveHelper.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Showing again during the fade leaves the mask and the progress bar visible and fully
        // opaque; the end of the fade does not hide them.
        assertEquals(1f, mask.getAlpha(), 0f);
        assertEquals(1f, progress.getAlpha(), 0f);
        // and shown again at once, before the fade-out has drawn a frame
        mine.liveHelper.hide();
        mine.liveHelper.show();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After hide then show with no frame in between, the mask also stays visible and opaque.
        assertEquals(View.VISIBLE, mask.getVisibility());
        assertEquals(1f, mask.getAlpha(), 0f);
    }
}
