/*
 * Drives fragments and activities of the older UI under Robolectric against the backend that
 * StandIn.backend() starts and the chat library, and checks outcomes in the store and its post
 * wall. setUp mounts storage, resets static caches in Utils and PribeLorApplication, logs the chat
 * library out, and saves a new user as the logged-in one. Helpers host a fragment in a bare
 * FragmentActivity, replay started intents into new activities, count list rows without header and
 * footer views, and synthesise taps, pulls and scrolls. Chat cases log each side in through
 * LoginHelper.restoreUser and wait on AccountSession, switching users to send a line or read it.
 */
package com.pribelor.magics.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.activity.ChooseTagActivity;
import com.pribelor.magics.activity.IMActivity;
import com.pribelor.magics.activity.LoginActivity;
import com.pribelor.magics.activity.LoadingActivity;
import com.pribelor.magics.activity.MainActivity;
import com.pribelor.magics.activity.MsgActivity;
import com.pribelor.magics.activity.MyHomeActivity;
import com.pribelor.magics.activity.OtherFansActivity;
import com.pribelor.magics.activity.OtherHomeActivity;
import com.pribelor.magics.activity.PostOverActivity;
import com.pribelor.magics.activity.ReplyComment;
import com.pribelor.magics.activity.SetTagActivity;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.AccountSession;
import com.pribelor.magics.callback.LoginHelper;
import com.pribelor.magics.callback.LoginManager;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.common.FooterViewController;
import com.pribelor.magics.common.FragmentControlCenter;
import com.pribelor.magics.common.PullToRefreshView;
import com.pribelor.magics.entity.Post;
import com.pribelor.magics.entity.User;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.model.TagModel;
import com.pribelor.magics.model.UserModel;
import com.pribelor.magics.utils.AsyncBitmapLoader;
import com.pribelor.magics.utils.Utils;
import com.pribelor.magics.view.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Backend;
import backend.PostWall;
import backend.Store;

/**
 * The older version's post wall, follow and messages: the fragments hosted as
 * FragmentControlCenter hands them out, a post's detail, following, the message screens and the
 * tags, each against the backend and chat stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderVersionTest {
    private Store store;
    private Store.User me;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        store = Backend.store();
        // These static fields keep their values across cases in one process. They are reset to
        // null or empty before each case so an earlier case's posts or counters do not change what
        // the screens load.
        Utils.mPosts = Utils.mMyFriend = Utils.mMyMessage = Utils.mActivityContent = null;
        Utils.mPrivateLetter = Utils.mComment = Utils.mGame = Utils.mFavour = "";
        // The cached post is cleared too, because one case below checks that it goes from set back
        // to null.
        PribeLorApplication.cachePost = null;
        // Any chat session an earlier case left open is closed before the new user is saved.
        EMChatManager.getInstance().logout();
        me = user("Me");
        signIn(me);
    }

    private Store.User user(String name) {
        Store.User user = store.createUser(null);
        // The display name is set after creation, and the screens and asserts below read it back
        // (for example "Me" among the fans).
        user.name = name;
        return user;
    }

    /** Saves the user as the logged-in one, as the log-in screens do. */
    private static void signIn(Store.User user) throws Exception {
        // The user's JSON, built with the true flag, is parsed into the bean that the log-in
        // screens save. Clearing first drops whatever user was saved before.
        UserInfoBean bean = new UserInfoBean(new JSONObject(user.toJson(true).toString()));
        PribeLorApplication.clearUserInfo(RuntimeEnvironment.getApplication());
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(), bean);
    }

    /** Logs the saved user in to the chat service, as the program does on start. */
    private static void chatLogin(Store.User user) throws Exception {
        signIn(user);
        // Logging out first makes restoreUser perform a fresh chat login as the user just saved.
        // The wait needs all three conditions, so later sends do not start while LoginManager is
        // still loggingIn or logged in as someone else.
        EMChatManager.getInstance().logout();
        LoginHelper.restoreUser(RuntimeEnvironment.getApplication());
        Waiting.until("chat login", () -> AccountSession.getInstance().isLoggedIn()
                && user.id.equals(AccountSession.getInstance().getUserName())
                && !LoginManager.getInstance(RuntimeEnvironment.getApplication()).loggingIn);
    }

    /**
     * The friend sends the open chat's user a line through the chat service, and the new-message
     * broadcast tells of it once that user is logged in again.
     */
    private void lineArrives(Store.User friend, String text) throws Exception {
        // The friend is logged in to send, and then the open chat's user is logged back in. The
        // last message of the conversation with the friend is the line just sent, and its id and
        // sender go into an ordered new-message broadcast.
        chatLogin(friend);
        EMMessage line = EMMessage.createSendMessage(EMMessage.Type.TXT);
        line.addBody(new TextMessageBody(text));
        // setReceipt addresses the line to this case's own user.
        line.setReceipt(me.id);
        EMChatManager.getInstance().sendMessage(line);
        chatLogin(me);
        EMMessage arrived = EMChatManager.getInstance().getConversation(friend.id).getLastMessage();
        Intent newMessage = new Intent(EMChatManager.getInstance().getNewMessageBroadcastAction())
                .putExtra("msgid", arrived.getMsgId()).putExtra("from", friend.id);
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(newMessage, null);
    }

    /** A picture post of the user, its picture served by the stand-in. */
    private PostWall.Status post(Store.User user, String text) throws Exception {
        BufferedImage image = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        // The PNG bytes are stored in the "wall" bucket. The picture's URL is then built from the
        // magics.server system property and the returned file name.
        String name = store.putFile("wall", ".png", "image/png", png.toByteArray());
        String url = System.getProperty("magics.server") + "/img/res/wall/" + name;
        // Each post is an image status in the tag 自拍装扮, whose picture is at the URL built above.
        return store.wall.addStatus(user, text, "自拍装扮", "image", url, "");
    }

    /** Removes the posts that earlier cases left on the stand-in's wall, which shows them all. */
    private void emptyWall() {
        for (PostWall.Status status : store.wall.statuses()) {
            store.wall.removeStatus(status.id);
        }
    }

    /** The fragment added to a plain support activity, as the host of that version adds it. */
    private static Fragment host(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Running the pending transactions at once makes getView non-null by the time the helper
        // returns, which every caller relies on.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    /** Takes the fragment off its screen, as leaving that screen does. */
    private static void leave(Fragment fragment) {
        // The fragment's own manager is used, which is the host's manager for a fragment added by
        // host().
        FragmentManager manager = fragment.getFragmentManager();
        manager.beginTransaction().remove(fragment).commit();
        manager.executePendingTransactions();
    }

    private static <T extends Activity> T next(Activity from, Class<T> expected) {
        // Takes the next intent the activity started, checks its target class, and builds that
        // activity from it, since Robolectric does not launch started activities itself.
        Intent intent = Waiting.nextStarted(from);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** The rows of the list's adapter, without its header and footer views. */
    private static int rows(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet counts as 0 rows. For example, 22 adapter items with one
        // header and one footer view give 20 rows.
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static Object row(ListView list, int position) {
        // Positions count from the first data row, so the header views are skipped by offsetting
        // with their count.
        return list.getAdapter().getItem(list.getHeaderViewsCount() + position);
    }

    /** The texts of the posts the discovery's rows (three posts each) show. */
    private static List<String> shown(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rows(list); i++) {
            // Each discovery row holds a List of posts, and this helper flattens them in order
            // into one list of status texts.
            for (Object post : (List<?>) row(list, i)) {
                texts.add(((Post) post).getStatus());
            }
        }
        return texts;
    }

    private static View rowView(ListView list, int position) {
        // A fresh row view is built from the adapter rather than taken from the on-screen
        // children, so rows that were never laid out can be checked as well.
        return list.getAdapter().getView(list.getHeaderViewsCount() + position, null, list);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A finger's tap on the view (press and release). */
    private static void tap(View view) {
        // Down and up are sent at the same point, (5, 5), 50 ms apart, so the view sees a tap and
        // not a drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Scrolls the list to its last row and lets it come to rest. */
    private static void scrollToEnd(PullToRefreshListView list) {
        // The last data row is selected. For example, 19 adapter items with one footer select
        // position 17.
        list.setSelection(list.getAdapter().getCount() - 1 - list.getFooterViewsCount());
        // Measuring and laying the list out at 480x800 gives it real child positions. The list's
        // own onScrollStateChanged is then called with SCROLL_STATE_IDLE, as when a scroll comes
        // to rest.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A finger's pull down on the view, far enough that releasing it starts a refresh. */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        // The finger moves from y 5 to 100 and then to 600, a drag of 595 pixels over 150 ms,
        // before it lifts.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 5, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 5, 600, 0));
    }

    @Test
    public void theDiscoveryAndTheMessageCentreShowPostsRefreshAndLoadMore() throws Exception {
        Store.User zhang = user("Zhang");
        store.wall.follow(me.id, zhang.id);
        // The user follows the second user, who posts 55 times, which is more than either screen's
        // first page holds.
        for (int i = 0; i < 55; i++) {
            post(zhang, "post " + i);
        }
        Fragment discovery = host(new DiscoveryFragment());
        final PullToRefreshListView wall = (PullToRefreshListView) discovery.getView().findViewById(R.id.main_gridview);
        // The discovery's first page fills 17 rows, with up to three posts in each row.
        Waiting.until("the discovery's first page", () -> rows(wall) == 17);
        scrollToEnd(wall);
        // Scrolling to the end loads the next page until the oldest post, "post 0", appears. The
        // loop then requires every post to appear exactly once, so the pages neither overlap nor
        // skip.
        Waiting.until("its next page", () -> shown(wall).contains("post 0"));
        for (int i = 0; i < 55; i++) {
            assertEquals("post " + i, 1, Collections.frequency(shown(wall), "post " + i));
        }

        // The message centre's fragment comes from FragmentControlCenter, and its list appears
        // only once that fragment's pages are built, hence the first wait.
        Fragment centre = host(FragmentControlCenter.getInstance(RuntimeEnvironment.getApplication())
                .getNewMessageFragmentModel().mFragment);
        Waiting.until("the pages", () -> centre.getView().findViewById(R.id.lListView) != null);
        final PullToRefreshListView list = (PullToRefreshListView) centre.getView().findViewById(R.id.lListView);
        Waiting.until("the first page", () -> rows(list) == 20);
        scrollToEnd(list);
        Waiting.until("the next page", () -> rows(list) == 40);
        // Posts run newest first, so row 0 is "post 54" and row 39 is 54 - 39 = "post 15".
        assertEquals("post 15", ((Post) row(list, 39)).getStatus());
        post(zhang, "fresh");
        list.startRefreshAll();
        // A full refresh drops back to one page of 20 rows, with the newly made "fresh" post on
        // top. The wait also needs the list's state to read 3.
        Waiting.until("the refreshed list", () -> rows(list) == 20 && list.getState() == 3);
        assertEquals("fresh", ((Post) row(list, 0)).getStatus());
    }

    @Test
    public void anEmptyFirstDiscoveryShowsPostsAfterARefresh() throws Exception {
        emptyWall();
        Fragment discovery = host(new DiscoveryFragment());
        final PullToRefreshListView wall = (PullToRefreshListView) discovery.getView().findViewById(R.id.main_gridview);
        // The first load is done once a dialog has been shown and dismissed; with the wall
        // emptied, the discovery then has no rows.
        Waiting.until("the first load", () -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, rows(wall));
        Store.User zhang = user("Zhang");
        for (int i = 0; i < 3; i++) {
            post(zhang, "post " + i);
        }
        wall.startRefreshAll();
        // After the refresh, all three new posts fit in one discovery row.
        Waiting.until("the refreshed discovery", () -> rows(wall) == 1 && wall.getState() == 3);
        assertEquals(3, shown(wall).size());
    }

    @Test
    public void aPostFromTheWallIsCommentedPraisedAndSaved() throws Exception {
        Store.User zhang = user("Zhang");
        post(zhang, "one");
        post(zhang, "two");
        PostWall.Status sunset = post(zhang, "sunset");
        // The post starts with one comment, so the detail screen's comment list should show one
        // row.
        store.wall.addComment(sunset, zhang, "first", null);
        Fragment wall = host(new MainFragment());
        final ListView thumbs = (ListView) wall.getView().findViewById(R.id.main_gridview);
        // Three posts fill one row of thumbnails, and the first image in that row opens the post's
        // detail screen.
        Waiting.until("the wall", () -> thumbs.getChildCount() == 1);
        tap(thumbs.getChildAt(0).findViewById(R.id.ivWallImage1));
        final PostOverActivity detail = next(wall.getActivity(), PostOverActivity.class);
        final ListView comments = (ListView) detail.findViewById(R.id.lvEnlargeComment);
        Waiting.until("the comments", () -> rows(comments) == 1);

        detail.findViewById(R.id.commentBtn).performClick();
        ((EditText) detail.findViewById(R.id.replyText)).setText("nice");
        detail.findViewById(R.id.replyBtn).performClick();
        Waiting.until("the new comment", () -> rows(comments) == 2);
        // The new comment is at index 0 of the stored comments, ahead of the one added earlier.
        assertEquals("nice", store.wall.comments(sunset).get(0).text);

        detail.findViewById(R.id.likeBtn).performClick();
        Waiting.until("the praise", () -> "1".equals(text(detail.findViewById(R.id.likeNum))));
        assertTrue(sunset.praisers.contains(me.id));
        // The praise adds this user to the post's praisers and gives its author a notice of type
        // PRAISE.
        assertEquals(PostWall.PRAISE, store.wall.notices(zhang.id).get(0).type);

        detail.findViewById(R.id.tvSave).performClick();
        Waiting.until("the saved picture", () -> String.valueOf(ShadowToast.getTextOfLatestToast())
                .startsWith(detail.getString(R.string.saved)));
        // The toast text is the saved string followed by the file's path. The path is cut out
        // after the prefix and must name an existing file.
        String path = ShadowToast.getTextOfLatestToast().substring(detail.getString(R.string.saved).length());
        assertTrue(new File(path).isFile());
    }

    @Test
    public void theMessageCentreComesUpWithAPraiseFromAPostPending() throws Exception {
        emptyWall();
        Store.User zhang = user("Zhang");
        store.wall.follow(me.id, zhang.id);
        post(zhang, "one");
        post(zhang, "two");
        post(zhang, "sunset");
        Fragment wall = host(new MainFragment());
        final ListView thumbs = (ListView) wall.getView().findViewById(R.id.main_gridview);
        Waiting.until("the wall", () -> thumbs.getChildCount() == 1);
        tap(thumbs.getChildAt(0).findViewById(R.id.ivWallImage1));
        final PostOverActivity detail = next(wall.getActivity(), PostOverActivity.class);
        detail.findViewById(R.id.likeBtn).performClick();
        Waiting.until("the praise", () -> "1".equals(text(detail.findViewById(R.id.likeNum))));
        // Praising from the detail screen leaves a post in PribeLorApplication.cachePost.
        assertNotNull(PribeLorApplication.cachePost);

        Fragment centre = host(FragmentControlCenter.getInstance(RuntimeEnvironment.getApplication())
                .getNewMessageFragmentModel().mFragment);
        Waiting.until("the pages", () -> centre.getView().findViewById(R.id.lListView) != null);
        final PullToRefreshListView list = (PullToRefreshListView) centre.getView().findViewById(R.id.lListView);
        Waiting.until("the posts", () -> rows(list) == 3);
        // Once the message centre has loaded the three posts, the cached post has been cleared.
        assertNull(PribeLorApplication.cachePost);
    }

    @Test
    public void aFoundUserIsFollowedListedAmongTheFansAndUnfollowed() throws Exception {
        Store.User zhang = user("Zhang");
        Fragment find = host(FragmentControlCenter.getInstance(RuntimeEnvironment.getApplication())
                .getFindNewFriendFragment().mFragment);
        final ListView people = (ListView) find.getView().findViewById(R.id.listView1);
        Waiting.until("the people", () -> people.getAdapter() != null && rows(people) > 0);
        int zhangsRow = 0;
        // Rows are walked until the one whose uid is the second user's, because the list can hold
        // other users too.
        while (!zhang.id.equals(((User) row(people, zhangsRow)).getUid())) {
            zhangsRow++;
        }
        rowView(people, zhangsRow).findViewById(R.id.tvName).performClick();
        OtherHomeActivity home = next(find.getActivity(), OtherHomeActivity.class);
        final TextView follow = (TextView) home.findViewById(R.id.btn_Follow);
        Waiting.until("the page", () -> "Zhang".equals(text(home.findViewById(R.id.text_username))));
        // Before any click, the follow button shows the followed_ text, and after the first click
        // it changes to followed.
        assertEquals(home.getString(R.string.followed_), text(follow));

        follow.performClick();
        Waiting.until("following", () -> home.getString(R.string.followed).equals(text(follow)));
        assertTrue(store.wall.follows(me.id, zhang.id));
        home.findViewById(R.id.rlFans).performClick();
        OtherFansActivity fans = next(home, OtherFansActivity.class);
        final ListView fanList = (ListView) fans.findViewById(R.id.listView1);
        Waiting.until("the fans", () -> fanList.getAdapter() != null && rows(fanList) == 1);
        // The second user's fans list then holds exactly one entry, this case's own user, "Me".
        assertEquals("Me", ((User) row(fanList, 0)).getUserName());

        // A second click on the same button unfollows: the button text goes back to followed_ and
        // the store no longer has the follow.
        follow.performClick();
        Waiting.until("not following", () -> home.getString(R.string.followed_).equals(text(follow)));
        assertFalse(store.wall.follows(me.id, zhang.id));
    }

    @Test
    public void aLetterLeadsToItsSenderAndAChatThroughTheChatService() throws Exception {
        Store.User zhang = user("Zhang");
        // The second user sends this case's user a LETTER notice "hello", which the message screen
        // of type 2 lists.
        store.wall.addNotice(me.id, zhang, PostWall.LETTER, "hello", null, me.name);
        chatLogin(me);
        Intent letters = new Intent(RuntimeEnvironment.getApplication(), MsgActivity.class)
                .putExtra("type", 2).putExtra("title", "letters");
        final MsgActivity msg = Robolectric.buildActivity(MsgActivity.class, letters).setup().get();
        final ListView list = (ListView) msg.findViewById(R.id.myarList);
        Waiting.until("the letter", () -> rows(list) == 1);
        View letter = rowView(list, 0);
        assertEquals("hello", text(letter.findViewById(R.id.tvcontent)));
        // The sender's icon in the letter row opens their home page, and its private-letter button
        // opens the chat.
        letter.findViewById(R.id.ivIcon).performClick();
        OtherHomeActivity home = next(msg, OtherHomeActivity.class);
        home.findViewById(R.id.btn_priletter).performClick();
        IMActivity chat = next(home, IMActivity.class);
        ((EditText) chat.findViewById(R.id.imEdit)).setText("hi Zhang");
        chat.findViewById(R.id.imSend).performClick();
        final ListView talk = (ListView) chat.findViewById(R.id.imListView);
        Waiting.until("the sent line", () -> talk.getAdapter().getCount() == 1);

        // Logging in as the second user and reading the last line of the conversation with this
        // case's user proves the chat library carried the line.
        chatLogin(zhang);
        EMMessage received = EMChatManager.getInstance().getConversation(me.id).getLastMessage();
        assertEquals("hi Zhang", ((TextMessageBody) received.getBody()).getMessage());
    }

    @Test
    public void chosenTagsAreSavedOnTheServerAndLetTheSplashOpenTheWelcomeScreen() throws Exception {
        final ChooseTagActivity choose = Robolectric.buildActivity(ChooseTagActivity.class).setup().get();
        // rlOk becomes visible once the tags have loaded. No tags are saved locally before the
        // tap.
        Waiting.until("the tags", () -> choose.findViewById(R.id.rlOk).getVisibility() == View.VISIBLE);
        assertFalse(TagModel.isExistTag(choose));
        choose.findViewById(R.id.rlOk).performClick();
        Intent welcome = Waiting.nextStarted(choose);
        assertEquals(MainActivity.class.getName(), welcome.getComponent().getClassName());
        // With nothing picked, confirming saves four tags on the server, as one comma-joined
        // string with a comma at each end.
        assertEquals(",自拍装扮,魔法科幻,卡通动漫,影视明星,", store.wall.tags(me.id));
        assertTrue(TagModel.isExistTag(choose));
        // Once a tag is saved, a launcher start of the splash screen goes straight to
        // MainActivity.
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        assertEquals(MainActivity.class.getName(), Waiting.nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void anEmptyCommentCannotBeSentAndAWrittenOneIs() throws Exception {
        Store.User zhang = user("Zhang");
        store.wall.follow(me.id, zhang.id);
        PostWall.Status quiet = post(zhang, "no comments yet");
        Fragment group = host(new FriendGroupFrament());
        final ListView posts = (ListView) group.getView().findViewById(R.id.friend_listview);
        Waiting.until("the friends' posts", () -> posts.getAdapter() != null && rows(posts) == 1);
        rowView(posts, 0).findViewById(R.id.linear1).performClick();
        ReplyComment reply = next(group.getActivity(), ReplyComment.class);
        EditText input = (EditText) reply.findViewById(R.id.editText1);
        input.setText("great");
        // performClick returns false only when the view has no OnClickListener. Text that is only
        // spaces therefore leaves the send view without one, and "great" gives it one again.
        input.setText("   ");
        assertFalse(reply.findViewById(R.id.text_replay).performClick());
        input.setText("great");
        assertTrue(reply.findViewById(R.id.text_replay).performClick());
        // The reply screen finishes after sending, and the comment is stored on the followed
        // user's post.
        Waiting.until("the comment sent", reply::isFinishing);
        assertEquals("great", store.wall.comments(quiet).get(0).text);
    }

    @Test
    public void theSettingsRefuseFewerThanFourTags() throws Exception {
        // Four tags are saved first, so that deselecting one leaves three.
        TagModel.saveTag(RuntimeEnvironment.getApplication(), ",自拍装扮,魔法科幻,卡通动漫,影视明星,");
        Fragment settings = host(FragmentControlCenter.getInstance(RuntimeEnvironment.getApplication())
                .getSettingFragmentModel().mFragment);
        settings.getView().findViewById(R.id.tvTags).performClick();
        final SetTagActivity tags = next(settings.getActivity(), SetTagActivity.class);
        Waiting.until("the tags", () -> tags.findViewById(R.id.rlOk).getVisibility() == View.VISIBLE);
        ViewGroup holder = (ViewGroup) tags.findViewById(R.id.llTagView);
        // The selectable tag chips are in the last child of llTagView, and the loop clicks the one
        // whose text is 影视明星.
        ViewGroup chips = (ViewGroup) holder.getChildAt(holder.getChildCount() - 1);
        for (int i = 0; i < chips.getChildCount(); i++) {
            if ("影视明星".equals(text(chips.getChildAt(i)))) {
                chips.getChildAt(i).performClick();
            }
        }
        tags.findViewById(R.id.rlOk).performClick();
        assertEquals(tags.getString(R.string.choose_with_less), ShadowToast.getTextOfLatestToast());
        // With three tags, confirming shows the choose_with_less toast and keeps the screen open.
        assertFalse(tags.isFinishing());
    }

    @Test
    public void signingOutInTheSettingsLeavesAGuestWhoseSinaSignInFails() throws Exception {
        Fragment settings = host(FragmentControlCenter.getInstance(RuntimeEnvironment.getApplication())
                .getSettingFragmentModel().mFragment);
        settings.getView().findViewById(R.id.tvLoginLogout).performClick();
        Intent login = Waiting.nextStarted(settings.getActivity());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Signing out starts LoginActivity with exit set to true and leaves UserModel reporting no
        // login.
        assertTrue(login.getBooleanExtra("exit", false));
        assertFalse(UserModel.isLogin(RuntimeEnvironment.getApplication()));

        // A settings fragment asked for after sign-out shows login_text on the same view, which
        // now opens a dialog of sign-in platforms.
        final Fragment guest = host(FragmentControlCenter.getInstance(RuntimeEnvironment.getApplication())
                .getSettingFragmentModel().mFragment);
        TextView signIn = (TextView) guest.getView().findViewById(R.id.tvLoginLogout);
        assertEquals(guest.getString(R.string.login_text), text(signIn));
        signIn.performClick();
        Dialog platforms = ShadowDialog.getLatestDialog();
        platforms.findViewById(R.id.tvSinaWeiBo).performClick();
        Waiting.until("the failed sign-in", () -> !platforms.isShowing());
        // After that dialog closes, one more second of looper time lets any late result arrive
        // before the asserts show the user is still a guest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(guest.getString(R.string.login_text), text(signIn));
        assertFalse(UserModel.isLogin(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void anOpenChatShowsALineThatArrivesAndTakesScrollsAndTapsOnIt() throws Exception {
        Store.User zhang = user("Zhang");
        chatLogin(me);
        // The chat is opened for this case's user, talking with the second user, before that user
        // sends the line.
        IMActivity chat = Robolectric.buildActivity(IMActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                IMActivity.class).putExtra("userid", me.id).putExtra("fuserid", zhang.id)).setup().get();
        lineArrives(zhang, "are you there");
        final ListView talk = (ListView) chat.findViewById(R.id.imListView);
        Waiting.until("the arrived line", () -> talk.getAdapter().getCount() == 1);
        assertEquals("are you there", text(talk.getAdapter().getView(0, null, talk).findViewById(R.id.im_text_centent)));
        // the chat opens with no view focused
        assertNull(chat.getCurrentFocus());
        // A pull-down on the chat list, an item click and a tap on the left icon must not disrupt
        // it; the icon tap opens MyHomeActivity for the line's sender.
        pullDown(talk);
        shadowOf(Looper.getMainLooper()).idle();
        talk.performItemClick(talk.getChildAt(0), 0, 0);
        talk.getAdapter().getView(0, null, talk).findViewById(R.id.iconleft).performClick();
        Intent home = Waiting.nextStarted(chat);
        assertEquals(MyHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(zhang.id, home.getStringExtra("uid"));
        chat.findViewById(R.id.btnBack).performClick();
        // The back button finishes the chat.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void aLineThatArrivesWhileTheUserTypesLeavesTheTypedText() throws Exception {
        Store.User zhang = user("Zhang");
        chatLogin(me);
        IMActivity chat = Robolectric.buildActivity(IMActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                IMActivity.class).putExtra("userid", me.id).putExtra("fuserid", zhang.id)).setup().get();
        EditText input = (EditText) chat.findViewById(R.id.imEdit);
        // a tap on the input empties it, and adds no line
        input.requestFocus();
        // 200 ms of looper time lets the focus handling run before the text is typed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        input.setText("see you at");
        lineArrives(zhang, "are you there");
        final ListView talk = (ListView) chat.findViewById(R.id.imListView);
        Waiting.until("the arrived line", () -> talk.getAdapter().getCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The line arrives and is shown while the typed text stays in the input.
        assertEquals("see you at", input.getText().toString());
        assertEquals("are you there", text(talk.getAdapter().getView(0, null, talk).findViewById(R.id.im_text_centent)));
    }

    @Test
    public void aLineTheChatServiceRefusesIsNotShownAndStaysInTheInput() throws Exception {
        Store.User zhang = user("Zhang");
        chatLogin(me);
        IMActivity chat = Robolectric.buildActivity(IMActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                IMActivity.class).putExtra("userid", me.id).putExtra("fuserid", zhang.id)).setup().get();
        // The chat library is logged out after the screen opens, so the send that follows is
        // refused.
        EMChatManager.getInstance().logout();
        EditText input = (EditText) chat.findViewById(R.id.imEdit);
        input.setText("hi Zhang");
        chat.findViewById(R.id.imSend).performClick();
        String refused = chat.getString(R.string.send_error_retry_text);
        Waiting.until("the refusal", () -> refused.equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // After the refusal toast and 200 ms more, the list still has no line and the input keeps
        // the text.
        assertEquals(0, ((ListView) chat.findViewById(R.id.imListView)).getAdapter().getCount());
        assertEquals("hi Zhang", input.getText().toString());
    }

    @Test
    public void theLettersShowEachLetterOnceAfterAPullDownAndWhenTheirViewIsMadeAgain() throws Exception {
        Store.User zhang = user("Zhang");
        for (int i = 0; i < 3; i++) {
            store.wall.addNotice(me.id, zhang, PostWall.LETTER, "letter " + i, null, me.name);
        }
        Fragment letters = host(new PrivateMsgFragment(2));
        final ListView list = (ListView) letters.getView().findViewById(R.id.myarList);
        Waiting.until("the letters", () -> rows(list) == 3);
        store.wall.addNotice(me.id, zhang, PostWall.LETTER, "fresh", null, me.name);
        // The pull goes to the PullToRefreshView that wraps the list, not to the list.
        pullDown((PullToRefreshView) letters.getView().findViewById(R.id.pullToRefreshView1));
        Waiting.until("the refreshed letters", () -> rows(list) > 3);
        // The looper is idled after the first wait so any second delivery would land, and then the
        // count must be exactly 4, with the newest letter first.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, rows(list));
        assertEquals("fresh", text(rowView(list, 0).findViewById(R.id.tvcontent)));
        // the same fragment makes its view again, as on a switch away and back
        letters.getFragmentManager().beginTransaction().detach(letters).commit();
        letters.getFragmentManager().executePendingTransactions();
        letters.getFragmentManager().beginTransaction().attach(letters).commit();
        letters.getFragmentManager().executePendingTransactions();
        StandIn.quiet();
        assertEquals(4, rows((ListView) letters.getView().findViewById(R.id.myarList)));
    }

    @Test
    public void clearingTheCacheEndsWithItsToastAfterTheUserHasLeftTheSettings() throws Exception {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        Fragment settings = FragmentControlCenter.getInstance(RuntimeEnvironment.getApplication())
                .getSettingFragmentModel().mFragment;
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, settings).commit();
        screen.get().getSupportFragmentManager().executePendingTransactions();
        settings.getView().findViewById(R.id.tvClearCacheImage).performClick();
        Waiting.until("the clearing dialog", () -> ShadowDialog.getLatestDialog() != null);
        // The host is paused, stopped and destroyed while the clearing runs. The success toast
        // must still appear, and the dialog must no longer be showing.
        screen.pause().stop().destroy();
        String cleared = RuntimeEnvironment.getApplication().getString(R.string.clear_cache_success);
        Waiting.until("the cleared toast", () -> cleared.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theFooterOpensTheWelcomeScreenAndOffersCameraOrAlbum() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The footer is built by hand from three ImageViews carrying the ids FooterViewController
        // looks up, and index 0 is passed in.
        LinearLayout footer = new LinearLayout(host);
        for (int id : new int[] { R.id.footerHomeView, R.id.footerCameraView, R.id.footerPersonView }) {
            ImageView tab = new ImageView(host);
            tab.setId(id);
            footer.addView(tab);
        }
        new FooterViewController(host, footer, 0);
        footer.findViewById(R.id.footerPersonView).performClick();
        assertEquals(MainActivity.class.getName(), Waiting.nextStarted(host).getComponent().getClassName());
        footer.findViewById(R.id.footerCameraView).performClick();
        // The camera tab opens a dialog, and its photo button starts CameraActivity with choose
        // set to "photo".
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
        Intent camera = Waiting.nextStarted(host);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("photo", camera.getStringExtra("choose"));
    }

    @Test
    public void leavingTheMenuBeforeItsCountsArriveIsHarmless() throws Exception {
        Fragment menu = host(new MenuFragment());
        // the user leaves before the asked-for user info is handled
        leave(menu);
        StandIn.quiet();
        assertFalse(menu.isAdded());
    }

    @Test
    public void theLettersShowAgainWhenTheSystemRecreatesTheirScreen() throws Exception {
        Store.User zhang = user("Zhang");
        store.wall.addNotice(me.id, zhang, PostWall.LETTER, "hello", null, me.name);
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        Fragment letters = new PrivateMsgFragment(2);
        screen.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, letters).commit();
        screen.get().getSupportFragmentManager().executePendingTransactions();
        final ListView list = (ListView) letters.getView().findViewById(R.id.myarList);
        Waiting.until("the letter", () -> rows(list) == 1);
        // recreate() rebuilds the activity and its fragments from saved state. The new fragment is
        // found again by its container id, and its list must reload the letter.
        screen.recreate();
        Fragment recreated = screen.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        final ListView again = (ListView) recreated.getView().findViewById(R.id.myarList);
        Waiting.until("the letter again", () -> rows(again) == 1);
        assertEquals("hello", text(rowView(again, 0).findViewById(R.id.tvcontent)));
    }

    @Test
    public void leavingTheLettersBeforeTheyArriveIsHarmless() throws Exception {
        Store.User zhang = user("Zhang");
        store.wall.addNotice(me.id, zhang, PostWall.LETTER, "hello", null, me.name);
        Fragment letters = host(new PrivateMsgFragment(2));
        // the user leaves before the letters' answer is handled
        leave(letters);
        StandIn.quiet();
        assertFalse(letters.isAdded());
    }

    @Test
    public void picturesAskedForAfterTheImageCacheIsClearedAreAllAnswered() {
        // The cache is cleared first, so both loads go out to the server for files it does not
        // have.
        AsyncBitmapLoader.getInstance().clearCache();
        // pictures the stand-in does not have: each answer comes back without a bitmap
        final List<String> answered = new ArrayList<String>();
        String missing = System.getProperty("magics.server") + "/img/res/wall/missing";
        for (String url : new String[] { missing + "1.png", missing + "2.png" }) {
            AsyncBitmapLoader.getInstance().loadBitmap(new ImageView(RuntimeEnvironment.getApplication()), url,
                    (view, bitmap, at) -> answered.add(at));
        }
        // Each callback records its third argument. Waiting for two entries shows neither request
        // was dropped.
        Waiting.until("both pictures' answers", () -> answered.size() == 2);
    }
}
