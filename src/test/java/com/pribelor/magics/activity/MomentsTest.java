/*
 * Robolectric end-to-end tests of the moments features: my daily posts, the post pager, public and
 * recent moments, praise messages and reports. Each test seeds the backend store, directly or
 * through HttpUtil uploads. It logs a user in by saving that user's JSON as the app's user. It
 * opens screens directly or by tapping through HomeActivity3, then polls with Waiting.until until
 * the asynchronous loads show up in adapters, the local database or the store. The helpers at the
 * end find views by id and tag, lay out lists, and simulate taps and swipes.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.easemob.chat.EMChatManager;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.adapter.CircleMessageAdapter;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.callback.AccountSession;
import com.pribelor.magics.callback.LoginHelper;
import com.pribelor.magics.callback.LoginManager;
import com.pribelor.magics.dao.ChatMessageDao;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.CircleHistoryBean;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.MyCircleMessageBean;
import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.pribelor.magics.entity.PraiseMessageBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.view.PinnedHeaderExpandableListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;
import backend.Store;

/** Moments: my moments, the post pager, public moments, praises received and reports. */
@RunWith(RobolectricTestRunner.class)
public class MomentsTest {

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        // the public lists hold every user's posts: each test starts with none
        for (com.google.gson.JsonObject post : Backend.store().messages()) {
            Backend.store().removeMessage(post.get("id").getAsInt());
        }
        // Clearing the session, logging chat out and dropping the app user means each test must
        // log in its own users through login or chatLogin.
        SessionManager.clear();
        EMChatManager.getInstance().logout();
        PribeLorApplication.setUser(null);
    }

    @After
    public void tearDown() {
        StandIn.quiet();
    }

    // ---- jobs ----

    @Test
    public void myMomentsShowMyPostsOfTodayWithTheirPraisesAndKeepThemInTheDatabase() throws Exception {
        Store.User me = user("Me");
        post(me, "first");
        int second = post(me, "second");
        // A second user praises the later post, so today's first entry carries a praise count of
        // 1.
        Backend.store().praise(second, user("Fan").id);
        login(me);

        MyCircleActivity circle = openFromHome(R.id.btnUser, MyCircleActivity.class);
        List<MyCircleMessageItemBean> today = waitForDay(circle, 2);

        // Index 0 is "second": the day's list puts the newest post first.
        assertEquals("second", today.get(0).getMsg_text());
        assertEquals(1, today.get(0).getPraise_num());
        // The picture name comes back as a full URL: the magics.server system property followed by
        // the message image path.
        assertTrue(today.get(0).getSource_pic_name().startsWith(System.getProperty("magics.server") + "/img/res/hmessage/"));
        // Both posts are cached as one row per day, so there is a single row whose index day is
        // today's date and whose data holds the 2 items.
        List<MyCircleMessageBean> cached = DbHelper.queryAll(circle, MyCircleMessageBean.getTableNameToUser(circle),
                MyCircleMessageBean.class, null);
        assertEquals(1, cached.size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), cached.get(0).getIndexDay());
        assertEquals(2, cached.get(0).getData().size());
    }

    @Test
    public void myMomentsReopenedWithinTwoMinutesShowTheStoredDaysWithoutAskingTheServer() throws Exception {
        Store.User me = user("Me");
        post(me, "stored");
        login(me);
        Robolectric.buildActivity(MyCircleActivity.class).setup();
        // Waits for the first open to cache today's row before posting again, so the cache holds
        // only "stored".
        Waiting.until("the first page stored", () -> stored(MyCircleMessageBean.class, MyCircleMessageBean.getTableNameToUser()) == 1);
        post(me, "newer");

        // A second instance opened right away must show the cached day, without the newer post.
        MyCircleActivity again = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
        List<MyCircleMessageItemBean> today = waitForDay(again, 1);
        // Idling two more seconds gives any server reply time to change the list, so the size of 1
        // is checked after that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, today.size());
        assertEquals("stored", today.get(0).getMsg_text());
    }

    @Test
    public void theWelcomeScreenPrunesCircleRowsOlderThanSixtyDays() throws Exception {
        login(user("Me"));
        ChatMessageDao dao = new ChatMessageDao(RuntimeEnvironment.getApplication());
        // 61 × 24 × 3600 × 1000 ms puts this row one day past the sixty-day limit; the other row
        // is stamped now.
        dao.saveCircleMessage(circleMessage("old", "7", System.currentTimeMillis() - 61L * 24 * 3600 * 1000), false);
        dao.saveCircleMessage(circleMessage("new", "8", System.currentTimeMillis()), false);

        // the one-time version migration ran at an earlier start
        new SharedPrefsHelper(RuntimeEnvironment.getApplication()).putString("client_info_cache_file", "magics_version_3_00_0", "1");

        // The asserts follow setup with no wait, so the pruning has to complete while MainActivity
        // is being set up.
        Robolectric.buildActivity(MainActivity.class).setup();

        List<CircleHistoryBean> left = DbHelper.queryAll(RuntimeEnvironment.getApplication(),
                CircleHistoryBean.getTableNameToUser(), CircleHistoryBean.class, null);
        // Only the row from sender "8" remains in the history table, and the circle message table
        // is left with one row as well.
        assertEquals(1, left.size());
        assertEquals("8", left.get(0).getFromId());
        assertEquals(1, stored(CircleMessageBean.class, CircleMessageBean.getTableNameToUser()));
    }

    @Test
    public void myPostInThePagerIsPraisedAndDeleted() throws Exception {
        Store.User me = user("Me");
        int first = post(me, "first");
        int second = post(me, "second");
        login(me);
        MyCircleActivity circle = Robolectric.buildActivity(MyCircleActivity.class).setup().get();
        waitForDay(circle, 2);
        // The list is laid out by hand so that its rows exist; the first image1 view found is
        // tapped to open the pager.
        View image = find(laidOut(circle.findViewById(R.id.pListView)), R.id.image1, null);
        tap(image);
        CircleMessagePreviewActivity pager = start(circle, CircleMessagePreviewActivity.class);
        assertEquals(2, pager.pagerAdapter.getCount());

        // The praise view tagged 0 belongs to the first page, which shows the newest post,
        // "second"; that is why the wait checks the praisers of second.
        TextView praise = (TextView) find(pager.viewPager, R.id.praise, 0);
        tap(praise);
        Waiting.until("the praise saved", () -> Backend.store().praisers(second).size() == 1);
        assertEquals("1", praise.getText().toString());

        tap(pager.findViewById(R.id.moreBtn));
        assertEquals("Delete", ((TextView) pager.findViewById(R.id.button1)).getText().toString());
        tap(pager.findViewById(R.id.button1));
        // Confirming the dialog deletes only the second post from the store, and the pager drops
        // to one page.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        Waiting.until("the post deleted", () -> pager.pagerAdapter.getCount() == 1);
        assertNull(Backend.store().message(second));
        assertNotNull(Backend.store().message(first));
        assertTrue(PribeLorApplication.cacheBool);
    }

    @Test
    public void aFriendsPostFromTheCircleTabIsPraisedRecommendedSharedAndReported() throws Exception {
        Store.User me = user("Me");
        me.mark = "8";
        Store.User friend = user("Friend");
        int post = post(friend, "hi");
        CircleMessagePreviewActivity pager = openFriendsCircle(me, friend);

        tap(find(pager.viewPager, R.id.praise, 0));
        Waiting.until("the praise saved", () -> Backend.store().praisers(post).size() == 1);
        // Besides the server praise, the stored copy of the post must be marked too; praisedRows
        // counts rows whose praised value is above 0.
        Waiting.until("the praised post kept", () -> praisedRows() == 1);

        tap(pager.findViewById(R.id.moreBtn));
        tap(pager.findViewById(R.id.recommendBtn));
        Waiting.until("the post recommended", () -> Backend.store().recommendedAt(post) != null);

        tap(pager.findViewById(R.id.button3));
        tap(pager.findViewById(R.id.shareSina));
        // The share is expected to end in the failure toast with exactly this text, so the test
        // waits for it.
        Waiting.until("the share answered", () -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));

        tap(pager.findViewById(R.id.moreBtn));
        assertEquals("Report", ((TextView) pager.findViewById(R.id.button1)).getText().toString());
        tap(pager.findViewById(R.id.button1));
        Intent report = Waiting.nextStarted(pager);
        assertEquals(InformAgainstActivity.class.getName(), report.getComponent().getClassName());
        // The report screen receives the post id as a string extra, so the int is compared through
        // String.valueOf.
        assertEquals(String.valueOf(post), report.getStringExtra("postId"));
    }

    @Test
    public void aPostPageReusedForAPlainPostDropsTheOverlaysItShowedBefore() throws Exception {
        Store.User me = user("Me");
        Store.User friend = user("Friend");
        // The gif meta data holds one overlay entry, which gives this post's page one child under
        // movieRoot.
        post(friend, "sticker", "[{\"url\":\"sticker.gif\",\"width\":0.5,\"height\":0.5,\"scale\":\"1\"}]");
        post(friend, "plain");
        CircleMessagePreviewActivity pager = openFriendsCircle(me, friend);
        CircleMessageAdapter adapter = pager.pagerAdapter;
        assertEquals(2, adapter.getCount());
        // The posts can arrive in either order, so the sticker post's position is found by its
        // text; 1 - sticker is then the plain post.
        int sticker = "sticker".equals(adapter.getBean(0).getText()) ? 0 : 1;
        View page = (View) adapter.instantiateItem(pager.viewPager, sticker);
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.movieRoot)).getChildCount());
        // the page leaves the pager and comes back for the other post
        adapter.destroyItem(pager.viewPager, sticker, page);
        // assertSame proves the adapter reuses the destroyed page view for the other position; the
        // next check requires the overlay to be removed on that reuse.
        assertSame(page, adapter.instantiateItem(pager.viewPager, 1 - sticker));
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.movieRoot)).getChildCount());
    }

    @Test
    public void aFriendsPostIsAnsweredWithAPhotoInTheEditor() throws Exception {
        Store.User me = user("Me");
        Store.User friend = user("Friend");
        int post = post(friend, "hi");
        CircleMessagePreviewActivity pager = openFriendsCircle(me, friend);

        // heyChatBtn answers with the post's own picture: the editor gets the friend as toId, the
        // reply flag, and an image URL ending in the stored picture name.
        tap(pager.findViewById(R.id.heyChatBtn));
        Intent reply = Waiting.nextStarted(pager);
        assertEquals(PhotoEditActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals(friend.id, reply.getStringExtra("toId"));
        assertTrue(reply.getBooleanExtra("isReplyKey", false));
        assertTrue(reply.getStringExtra("imageUrl").endsWith(Backend.store().message(post).get("source_pic_name").getAsString()));

        // showBtn then cameraBtn ask for a picture through GET_CONTENT; receiveResult feeds back a
        // file URI, and the editor must get that file's path along with the friend as toId.
        tap(pager.findViewById(R.id.showBtn));
        tap(pager.findViewById(R.id.cameraBtn));
        Intent pick = Waiting.nextStarted(pager);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = png();
        shadowOf(pager).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent edit = Waiting.nextStarted(pager);
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(photo.getPath(), edit.getStringExtra("path"));
        assertEquals(friend.id, edit.getStringExtra("toId"));
    }

    @Test
    public void theServersPraiseCountsReachAFriendsStoredPosts() throws Exception {
        Store.User me = user("Me");
        Store.User friend = user("Friend");
        int post = post(friend, "hi");
        login(me);
        FriendDao.updateFriendCircle(friend.id, "0");
        Waiting.until("the friend's posts stored", () -> stored(CircleMessageBean.class, CircleMessageBean.getTableNameToUser()) == 1);
        // The praise is added only after the posts are stored, so a shown count of 1 must come
        // from the server when the pager opens, not from the stored rows.
        Backend.store().praise(post, user("Fan").id);

        CircleMessagePreviewActivity pager = openFromCircleTab(2, CircleMessagePreviewActivity.class);

        Waiting.until("the praise count", () -> "1".equals(((TextView) find(pager.viewPager, R.id.praise, 0)).getText().toString()));
    }

    @Test
    public void publicMomentsShowOpenCirclesRecommendedFirstAndArePraisedAndReportedFromTheList() throws Exception {
        Store.User other = user("Other");
        int plain = post(other, "plain");
        int recommended = post(other, "recommended");
        post(other, "newest");
        Backend.store().recommend(recommended);
        Store.User friendsOnly = user("Private");
        // momentPrivacy 1 keeps this user's post out of the public list, which is why the hot list
        // holds 3 entries and not 4.
        friendsOnly.momentPrivacy = 1;
        post(friendsOnly, "for friends");
        login(user("Me"));

        PublicCircleActivity circle = openFromCircleTab(0, PublicCircleActivity.class);
        Waiting.until("the recommended list", () -> circle.hotAdapter.getCount() == 3);
        // The recommended post leads even though it is older; the rest follow newest first, which
        // puts "plain" at cell 2.
        assertEquals(recommended, circle.hotAdapter.getItem(0).getId());
        assertEquals("newest", circle.hotAdapter.getItem(1).getMsg_text());
        assertFalse(circle.hotRefreshView.isRefreshing());

        tap(cell(circle.hotRefreshView, 2));
        Waiting.until("the post opened", () -> circle.detailAdapter != null && circle.detailPager.getVisibility() == View.VISIBLE);
        assertEquals(plain, circle.detailAdapter.getBean(circle.detailPager.getCurrentItem()).getId());
        // The current page is the plain post, so its praise view is looked up by tag 2, the same
        // position.
        tap(find(circle.detailPager, R.id.praise, 2));
        Waiting.until("the praise saved", () -> Backend.store().praisers(plain).size() == 1);

        tap(circle.findViewById(R.id.moreBtn));
        tap(circle.findViewById(R.id.button1));
        assertEquals(String.valueOf(plain), Waiting.nextStarted(circle).getStringExtra("postId"));
    }

    @Test
    public void recentMomentsOpenOneUsersPostsAndLoadTheNextPageAtTheLastOne() throws Exception {
        Store.User other = user("Other");
        for (int i = 0; i < 12; i++) {
            post(other, "post " + i);
        }
        login(user("Me"));
        PublicCircleActivity circle = Robolectric.buildActivity(PublicCircleActivity.class).setup().get();

        ((RadioButton) circle.findViewById(R.id.radio2)).setChecked(true);
        Waiting.until("the recent list", () -> circle.followAdapter.getCount() == 12);
        tap(cell(circle.followRefreshView, 0));
        // The pager loads one user's posts ten at a time, so 10 of the 12 come first.
        Waiting.until("the user's first page", () -> circle.detailAdapter != null && circle.detailAdapter.getCount() == 10);
        // Moving to index 9, the last loaded page, fetches the next page; the count reaches 12 and
        // the oldest post, "post 0", ends up last.
        circle.detailPager.setCurrentItem(9, false);
        Waiting.until("the user's next page", () -> circle.detailAdapter.getCount() == 12);
        assertEquals("post 0", circle.detailAdapter.getBean(11).getMsg_text());

        // opened again, the user's posts start over at the first page
        tap(circle.findViewById(R.id.closeImageView));
        tap(cell(circle.followRefreshView, 0));
        Waiting.until("the first page again", () -> circle.detailAdapter != null && circle.detailAdapter.getCount() == 10);
        circle.detailPager.setCurrentItem(9, false);
        Waiting.until("the next page again", () -> circle.detailAdapter.getCount() == 12);
    }

    @Test
    public void theRecentListShowsNoPullHeaderWhileItIsNotRefreshing() throws Exception {
        post(user("Other"), "open");
        login(user("Me"));
        PublicCircleActivity circle = Robolectric.buildActivity(PublicCircleActivity.class).setup().get();
        Waiting.until("the hot list", () -> circle.hotAdapter.getCount() > 0 && !circle.hotRefreshView.isRefreshing());

        ((RadioButton) circle.findViewById(R.id.radio2)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(circle.followRefreshView.isRefreshing());
        View header = circle.followRefreshView.getChildAt(0);
        // A negative top margin on the first child means the pull header sits hidden above the
        // list.
        assertTrue(((ViewGroup.MarginLayoutParams) header.getLayoutParams()).topMargin < 0);
    }

    @Test
    public void theCircleRegionOnlyMeTakesMyPostsOutOfPublicMoments() throws Exception {
        Store.User me = user("Me");
        post(me, "mine");
        login(me);
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class).setup().get();
        tap(home.findViewById(R.id.myCircleRegion));
        ((RadioButton) home.findViewById(R.id.region3)).setChecked(true);
        // Choosing region3 in the circle region screen must store privacy -1 for this user.
        Waiting.until("the region saved", () -> me.momentPrivacy == -1);

        post(user("Open"), "open");
        // A different user then sees only the open post; "mine" no longer appears.
        login(user("Other"));
        PublicCircleActivity circle = Robolectric.buildActivity(PublicCircleActivity.class).setup().get();
        Waiting.until("the list loaded", () -> circle.hotAdapter.getCount() > 0 && !circle.hotRefreshView.isRefreshing());
        assertEquals(1, circle.hotAdapter.getCount());
        assertEquals("open", circle.hotAdapter.getItem(0).getMsg_text());
    }

    @Test
    public void aPraiseReachesTheAuthorsPraiseListWhichOpensTheFanAndDeletesBySliding() throws Exception {
        Store.User author = user("Author");
        int post = post(author, "mine");
        Store.User fan = user("Fan");
        // Both users log in through chatLogin, and the author's PraiseMessageBean row is awaited
        // only after the author's chat session is up.
        chatLogin(fan);
        PublicCircleActivity circle = Robolectric.buildActivity(PublicCircleActivity.class).setup().get();
        Waiting.until("the list", () -> circle.hotAdapter.getCount() == 1);
        tap(cell(circle.hotRefreshView, 0));
        Waiting.until("the post opened", () -> circle.detailAdapter != null);
        tap(find(circle.detailPager, R.id.praise, 0));
        Waiting.until("the praise saved", () -> Backend.store().praisers(post).size() == 1);
        // After a second for the praise to go out, the fan logs out of chat, and the wait ensures
        // that session is closed before the author logs in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PribeLorApplication.logoutEM(null);
        Waiting.until("the fan logged out", () -> !AccountSession.getInstance().isLoggedIn());

        chatLogin(author);
        Waiting.until("the praise received", () -> stored(PraiseMessageBean.class, PraiseMessageBean.getTableNameToUser(RuntimeEnvironment.getApplication())) == 1);
        MyHomeActivity home = Robolectric.buildActivity(MyHomeActivity.class).setup().get();
        tap(home.findViewById(R.id.myPraiseBtn));
        MyPraiseListActivity praises = start(home, MyPraiseListActivity.class);
        ListView list = (ListView) laidOut(praises.findViewById(R.id.lListView));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(fan.id, ((PraiseMessageBean) list.getAdapter().getItem(0)).getFromId());

        tap(find(list, R.id.headImage, 0));
        Intent fanPage = Waiting.nextStarted(praises);
        assertEquals(OthersPersonCenterActivity.class.getName(), fanPage.getComponent().getClassName());

        StandIn.quiet();
        laidOut(list);
        // The list is laid out again so row 0 has a position, then that row is dragged left, which
        // must delete the stored praise.
        swipeLeft(list, list.getChildAt(0));
        Waiting.until("the praise deleted", () -> stored(PraiseMessageBean.class, PraiseMessageBean.getTableNameToUser(RuntimeEnvironment.getApplication())) == 0);
    }

    @Test
    public void aReportSendsTheChosenReasonAndCloses() throws Exception {
        Store.User me = user("Me");
        int post = post(user("Other"), "bad");
        login(me);
        InformAgainstActivity report = report(post);

        ((RadioButton) report.findViewById(R.id.question2)).setChecked(true);
        tap(report.findViewById(R.id.create));

        Waiting.until("the report sent", () -> report.isFinishing());
        JsonAccusation sent = lastAccusation();
        assertEquals(post, sent.postId);
        assertEquals(report.getString(R.string.question_item2), sent.content);
        assertEquals(me.id, sent.accuser);
    }

    // ---- rules and error paths ----

    @Test
    public void aReportWithNoReasonChosenSendsTheLastReason() throws Exception {
        login(user("Me"));
        int post = post(user("Other"), "bad");
        InformAgainstActivity report = report(post);

        tap(report.findViewById(R.id.create));

        Waiting.until("the report sent", () -> report.isFinishing());
        // With nothing chosen, the fourth reason's text is sent.
        assertEquals(report.getString(R.string.question_item4), lastAccusation().content);
    }

    @Test
    public void aReportOfAPostThatIsGoneFailsAndStays() throws Exception {
        login(user("Me"));
        Store.User other = user("Other");
        int post = post(other, "gone");
        Backend.store().removeMessage(post);
        // The accusation count is taken after the post is gone, to prove the failed report added
        // nothing.
        int before = Backend.store().accusations().size();
        InformAgainstActivity report = report(post);

        tap(report.findViewById(R.id.create));

        Waiting.until("the failure shown", () -> "举报失败！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(report.isFinishing());
        assertEquals(before, Backend.store().accusations().size());
    }

    @Test
    public void aReportWithoutAPostClosesAtOnce() {
        // Without a postId extra, the screen finishes during setup itself.
        InformAgainstActivity report = Robolectric.buildActivity(InformAgainstActivity.class).setup().get();
        assertTrue(report.isFinishing());
    }

    @Test
    public void aPostIsPraisedOnlyOnce() throws Exception {
        Store.User me = user("Me");
        Store.User friend = user("Friend");
        int post = post(friend, "hi");
        CircleMessagePreviewActivity pager = openFriendsCircle(me, friend);
        TextView praise = (TextView) find(pager.viewPager, R.id.praise, 0);
        tap(praise);
        Waiting.until("the praise saved", () -> Backend.store().praisers(post).size() == 1);

        // A second tap on the same view must leave the count at 1.
        tap(praise);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals("1", praise.getText().toString());
    }

    // ---- helpers ----

    private static Store.User user(String name) {
        // createUser(null) makes a store user, and the display name is set afterwards.
        Store.User u = Backend.store().createUser(null);
        u.name = name;
        return u;
    }

    private static UserInfoBean login(Store.User u) throws Exception {
        // The store user's JSON from toJson(true) is parsed into a UserInfoBean, set as the
        // running user and saved locally, so screens and later launches both find it.
        UserInfoBean user = new UserInfoBean(new JSONObject(u.toJson(true).toString()));
        PribeLorApplication.setUser(user);
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(), user);
        return user;
    }

    private static void chatLogin(final Store.User u) throws Exception {
        login(u);
        // restoreUser starts the chat login from the saved user; the wait requires a session for
        // this user's id and a LoginManager that is no longer logging in.
        LoginHelper.restoreUser(RuntimeEnvironment.getApplication());
        Waiting.until("chat log-in", () -> AccountSession.getInstance().isLoggedIn()
                && u.id.equals(AccountSession.getInstance().getUserName())
                && !LoginManager.getInstance(RuntimeEnvironment.getApplication()).loggingIn);
    }

    private static File png() throws Exception {
        // nanoTime gives each 8×8 PNG its own name in the cache directory, so uploads never share
        // a file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** A circle post of the user, uploaded as the program uploads a picture message. */
    private static int post(Store.User u, String text) throws Exception {
        return post(u, text, "");
    }

    /**
     * Sends the multipart form the program uses: message type "0", the caption, gif meta data and
     * one picture as image0; the server's JSON reply gives the new post id.
     */
    private static int post(Store.User u, String text, String gifMetaData) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("access_token", u.accessToken);
        fields.put("msg_type", "0");
        fields.put("msg_text", text);
        fields.put("gif_meta_data", gifMetaData);
        Map<String, File> files = new HashMap<String, File>();
        files.put("image0", png());
        return new JSONObject(HttpUtil.postMultipart(ServiceCodes.getUploadPostCode(), fields, files, "POST")).getInt("id");
    }

    /**
     * Sets only the id, the sender, the picture name and the create time in milliseconds, which is
     * what the pruning test reads.
     */
    private static CircleMessageBean circleMessage(String id, String fromId, long time) {
        CircleMessageBean bean = new CircleMessageBean();
        bean.setId(id);
        bean.setFromId(fromId);
        bean.setUrl("hmessage.png");
        bean.setCreateTime(String.valueOf(time));
        return bean;
    }

    /**
     * Treats a null result or a failed query, such as a table not yet created, as 0 rows, so
     * Waiting.until can poll before anything has been saved.
     */
    private static int stored(Class<? extends com.dratatec.basic.db.DbEntity> type, String table) {
        try {
            List<?> rows = DbHelper.queryAll(RuntimeEnvironment.getApplication(), table, type, null);
            return rows == null ? 0 : rows.size();
        } catch (Exception e) {
            return 0;
        }
    }

    private static int praisedRows() {
        try {
            List<CircleMessageBean> rows = DbHelper.queryAll(RuntimeEnvironment.getApplication(),
                    CircleMessageBean.getTableNameToUser(), CircleMessageBean.class, null);
            int n = 0;
            for (CircleMessageBean row : rows) {
                n += row.getPraised() > 0 ? 1 : 0;
            }
            return n;
        } catch (Exception e) {
            return 0;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<MyCircleMessageItemBean> waitForDay(MyCircleActivity circle, final int posts) {
        final PinnedHeaderExpandableListView list = (PinnedHeaderExpandableListView) circle.findViewById(R.id.pListView);
        Waiting.until(posts + " posts of today", () -> list.getExpandableListAdapter().getGroupCount() > 0
                && ((List<?>) list.getExpandableListAdapter().getChild(0, 0)).size() == posts);
        return (List<MyCircleMessageItemBean>) list.getExpandableListAdapter().getChild(0, 0);
    }

    private static <T extends Activity> T start(Activity from, Class<T> type) {
        Intent next = Waiting.nextStarted(from);
        assertEquals(type.getName(), next.getComponent().getClassName());
        // Builds the started activity from the exact intent the previous screen sent, then idles a
        // second so its first loads can begin.
        T activity = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static <T extends Activity> T openFromHome(int button, Class<T> type) {
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        tap(home.findViewById(button));
        return start(home, type);
    }

    /** Opens the cell at the position of the home screen's circle tab (0: public, 1: live, 2...: friends). */
    private static <T extends Activity> T openFromCircleTab(int position, Class<T> type) {
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        // Idles two seconds so the home screen's circle grid is filled before the cell lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        tap(cell(home.getWindow().getDecorView(), position));
        return start(home, type);
    }

    /** The friend's recent posts fetched as the program does for each friend, opened from the circle tab. */
    private static CircleMessagePreviewActivity openFriendsCircle(Store.User me, Store.User friend) throws Exception {
        Backend.store().befriend(me, friend);
        login(me);
        // Fetches the friend's circle with "0" as the second argument; the wait needs one history
        // row before the tab is opened.
        FriendDao.updateFriendCircle(friend.id, "0");
        Waiting.until("the friend's posts stored", () -> stored(CircleHistoryBean.class, CircleHistoryBean.getTableNameToUser()) == 1);
        return openFromCircleTab(2, CircleMessagePreviewActivity.class);
    }

    private static InformAgainstActivity report(int post) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InformAgainstActivity.class)
                .putExtra("postId", String.valueOf(post));
        return Robolectric.buildActivity(InformAgainstActivity.class, intent).setup().get();
    }

    private static final class JsonAccusation {
        int postId;
        String content;
        String accuser;
    }

    /**
     * Reads the newest accusation in the store and maps its hmsg_id, content and accuser_id
     * fields.
     */
    private static JsonAccusation lastAccusation() {
        List<com.google.gson.JsonObject> all = Backend.store().accusations();
        com.google.gson.JsonObject last = all.get(all.size() - 1);
        JsonAccusation a = new JsonAccusation();
        a.postId = last.get("hmsg_id").getAsInt();
        a.content = last.get("content").getAsString();
        a.accuser = last.get("accuser_id").getAsString();
        return a;
    }

    private static View laidOut(View view) {
        // Measures and lays out at exactly 1080 by 10000 pixels so list rows are created and
        // placed; idling then runs any posted work.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 10000);
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    /** The view with the id (and, when given, the tag) under root. */
    private static View find(View root, int id, Object tag) {
        // Depth-first search that returns the first match; tags are compared as strings, so an int
        // argument matches an Integer tag of the same value.
        if (root.getId() == id && (tag == null || String.valueOf(tag).equals(String.valueOf(root.getTag())))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), id, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The cell at the position of a list page's grid, scrolled into view. */
    private static View cell(View page, int position) {
        AbsListView grid = (AbsListView) find(page, R.id.circleList, null);
        // Selecting the position scrolls that row into the grid's children, where the cell is
        // found by its circleNode id and its position tag.
        grid.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return find(grid, R.id.circleNode, position);
    }

    /** A tap, a moment after the last one (the screens ignore taps that follow too closely). */
    private static void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        view.performClick();
    }

    private static void swipeLeft(ListView list, View row) {
        long t = SystemClock.uptimeMillis();
        // All events share the down time t and the row's vertical middle, while x falls from 1000
        // to 100 in steps of 100: a leftward drag across the row.
        float y = row.getTop() + row.getHeight() / 2f;
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1000, y, 0));
        for (int x = 900; x >= 100; x -= 100) {
            list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
