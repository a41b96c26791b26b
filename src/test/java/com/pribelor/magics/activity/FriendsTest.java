/*
 * Tests the friends features end to end under Robolectric. Each test writes users and friendships
 * straight into the backend Store, saves the logged-in user on the device, then builds the real
 * activities by clicking through from the home screen. setUp resets the backend, the saved session
 * and the chat login, then signs in a fresh user named Me. The helpers share the store and me
 * fields. signIn changes which user the device holds, so a test can act as another person and
 * switch back, and chatLogin must come after signIn for the chat session to belong to that user.
 * Results that arrive later are checked with Waiting.until rather than asserted at once.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMMessage;
import com.google.gson.JsonObject;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.callback.AccountSession;
import com.pribelor.magics.callback.LoginHelper;
import com.pribelor.magics.callback.LoginManager;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.dao.FriendDao;
import com.pribelor.magics.entity.FriendApplyBean;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.model.TagModel;
import com.pribelor.magics.utils.ShareUtils;
import com.pribelor.magics.view.SlideDeleteListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import backend.Backend;
import backend.Store;

/**
 * Friends and people: the friends list (sync, groups, search, remark, delete, black
 * list, chat), friend requests, finding and inviting people, another user's page and the black
 * list, each reached from the home screen against the backend and chat stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    /**
     * The backend data for the current test. It is read again in each setUp after
     * StandIn.backend(), and tests use it both to arrange users and friendships and to check what
     * the screens changed on the server side.
     */
    private Store store;
    /**
     * The user signed in by setUp. Tests that act as someone else call signIn(me) again to switch
     * back.
     */
    private Store.User me;

    /** Logs the saved user in to the chat service, as the program does on start. */
    private static void chatLogin() {
        // Logging out first means the wait below cannot pass on a session left over from an
        // earlier login or test.
        EMChatManager.getInstance().logout();
        LoginHelper.restoreUser(RuntimeEnvironment.getApplication());
        // Both conditions are needed: the session must report logged in, and LoginManager must
        // have finished, so no login is still running when the test goes on.
        Waiting.until("chat login", () -> AccountSession.getInstance().isLoggedIn()
                && !LoginManager.getInstance(RuntimeEnvironment.getApplication()).loggingIn);
    }

    @After
    public void tearDown() {
        // Runs after every test and pairs with StandIn.backend() in setUp.
        StandIn.quiet();
    }

    @Before
    public void setUp() throws Exception {
        // Reports external storage as mounted, so screens that check the storage state find it
        // available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        // This must be read after StandIn.backend(), which comes first in setUp, so that store
        // points at this test's backend data.
        store = Backend.store();
        // The saved session and any chat login from the previous test are cleared, so the only
        // account present is the one signIn saves next.
        SessionManager.clear();
        EMChatManager.getInstance().logout();
        me = user("Me");
        signIn(me);
    }

    /** Saves the user as the logged-in one, as the log-in screens do. */
    private static UserInfoBean signIn(Store.User user) throws Exception {
        // toJson(true) returns a Gson JsonObject, but UserInfoBean takes an org.json JSONObject,
        // so the user is turned into text and parsed again.
        UserInfoBean bean = new UserInfoBean(new JSONObject(user.toJson(true).toString()));
        // Clearing first leaves exactly this user saved, which matters when a test switches
        // between accounts.
        PribeLorApplication.clearUserInfo(RuntimeEnvironment.getApplication());
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(), bean);
        return bean;
    }

    private Store.User user(String name) {
        // The name is set on the returned object after createUser(null). Tests later read that
        // name back through server answers and screens.
        Store.User user = store.createUser(null);
        user.name = name;
        return user;
    }

    /** The screen that a click on the view of the activity starts, built with its intent. */
    private <T extends Activity> T open(Activity from, int viewId, Class<T> expected) {
        // Only a click is needed. Waiting.nextStarted then gives the intent of the activity the
        // click started.
        from.findViewById(viewId).performClick();
        Intent next = Waiting.nextStarted(from);
        // Class names are compared so that a wrong target fails here, before anything tries to
        // build it.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // setup() runs the activity through create, start and resume using the same intent, so any
        // extras the click put on it reach the new screen.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** Clicks after the screen's click pause has passed. */
    private static void click(View view) {
        // Moving the main looper clock forward one second lets the screen accept a click it would
        // otherwise ignore as too soon after the last one. Tasks due within that second also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static void confirm() {
        // Presses OK on the most recent dialog. If no dialog has been shown, this throws.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** The friends screen from the home screen's friend menu, synced by a pull to refresh. */
    private MyFriendsActivity friendsScreen(final int groups) {
        // Built without an intent, as the launcher-free home screen in these tests.
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        final MyFriendsActivity friends = open(home, R.id.myFriendNode, MyFriendsActivity.class);
        // The pull to refresh is what fetches the server's friends. Without it the list shows only
        // what is already stored on the device.
        friends.pullToRefreshView.refresh();
        // The group count includes the fixed first group, then one group per initial letter.
        // Example: friends Zhang and ann give 3 groups, and one friend gives 2.
        Waiting.until("the friends", () -> friends.friendAdapter.getGroupCount() == groups);
        return friends;
    }

    /** Long-presses the friend's row, which opens the actions node. */
    private static void select(MyFriendsActivity friends, int group, int child) {
        // The list is passed as the parent so the adapter can inflate the row with the list's
        // layout.
        ViewGroup list = (ViewGroup) friends.findViewById(R.id.fListView);
        // The row is made fresh from the adapter rather than taken from the list's visible
        // children, so the test does not depend on layout having run.
        friends.friendAdapter.getChildView(group, child, false, null, list)
                .findViewById(R.id.friendNode).performLongClick();
    }

    @Test
    public void theFriendsListShowsTheServersFriendsGroupedByLetter() {
        // Two friends whose initials differ in case: a lower-case a and an upper-case Z.
        store.befriend(me, user("Zhang"));
        store.befriend(me, user("ann"));
        MyFriendsActivity friends = friendsScreen(3);
        // Group 0 holds the fixed entry row, so real friends start at group 1.
        assertEquals("新的朋友", friends.friendAdapter.getFriend(0, 0).getName());
        // ann is filed under upper-case A and placed before Z, so grouping ignores letter case.
        assertEquals("ann", friends.friendAdapter.getFriend(1, 0).getName());
        assertEquals("A", friends.friendAdapter.getFriend(1, 0).getSortName());
        assertEquals("Zhang", friends.friendAdapter.getFriend(2, 0).getName());
    }

    @Test
    public void typingANameNarrowsTheList() {
        store.befriend(me, user("Zhang"));
        store.befriend(me, user("ann"));
        final MyFriendsActivity friends = friendsScreen(3);
        // The lower-case keyword matches Zhang, so the filter ignores case.
        friends.keywordEdit.setText("zha");
        // Only ann's group goes away. What remains is the fixed group plus Z, which gives 2.
        Waiting.until("the narrowed list", () -> friends.friendAdapter.getGroupCount() == 2);
        assertEquals("Zhang", friends.friendAdapter.getFriend(1, 0).getName());
    }

    @Test
    public void aFriendshipEndedElsewhereLeavesTheListAtTheNextStart() throws Exception {
        Store.User zhang = user("Zhang");
        store.befriend(me, zhang);
        MyFriendsActivity friends = friendsScreen(2);
        // Stores this key and value through the friends screen before the restart that follows.
        friends.saveCache("magics_version_3_00_0", "1");
        // Only the server drops the friendship, and from Zhang's side. The device still holds
        // Zhang as a friend until the next start syncs.
        store.unfriend(zhang, me.id);
        TagModel.saveTag(RuntimeEnvironment.getApplication(), "photo");
        // A cold start: the splash is built with the launcher intent, then MainActivity is built
        // from the intent the splash started.
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Robolectric.buildActivity(MainActivity.class, Waiting.nextStarted(splash)).setup();
        // The check is on the stored friend rows, not on a screen, because no friends screen is
        // open after the restart.
        Waiting.until("the friend removed",
                () -> new FriendDao(splash).query(FriendBean.class).isEmpty());
    }

    @Test
    public void aRemarkIsSavedOnTheServerAndRenamesTheFriend() {
        final Store.User zhang = user("Zhang");
        store.befriend(me, zhang);
        final MyFriendsActivity friends = friendsScreen(2);
        select(friends, 1, 0);
        click(friends.findViewById(R.id.addRemarksBtn));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.remarksInput)).setText("Boss");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list shows the friend under the remark, read through getFriendName, while getName
        // keeps the user's own name.
        Waiting.until("the renamed friend",
                () -> "Boss".equals(friends.friendAdapter.getFriend(1, 0).getFriendName()));
        // The same remark is stored on the server as the friendship's alias.
        assertEquals("Boss", store.friend(me, zhang.id).alias);
    }

    @Test
    public void aRemarkWithSpecialCharactersIsNotSaved() {
        Store.User zhang = user("Zhang");
        store.befriend(me, zhang);
        MyFriendsActivity friends = friendsScreen(2);
        select(friends, 1, 0);
        click(friends.findViewById(R.id.addRemarksBtn));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.remarksInput)).setText("<b>");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the posted tasks lets the rejection toast appear before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("保存失败，备注名中不能包含特殊字符！", ShadowToast.getTextOfLatestToast());
        // The alias is still the empty string, so nothing reached the server.
        assertEquals("", store.friend(me, zhang.id).alias);
    }

    @Test
    public void aDeletedFriendLeavesTheServerAndTheList() {
        Store.User zhang = user("Zhang");
        store.befriend(me, zhang);
        final MyFriendsActivity friends = friendsScreen(2);
        select(friends, 1, 0);
        click(friends.findViewById(R.id.deleteFriendBtn));
        confirm();
        // The list is back to 1 group, which is just the fixed first group.
        Waiting.until("the friend gone", () -> friends.friendAdapter.getGroupCount() == 1);
        assertNull(store.friend(me, zhang.id));
        // Besides removing the friendship, the server records that Zhang was removed by Me.
        assertTrue(store.removedFriends(zhang.id).contains(me.id));
    }

    @Test
    public void aBlockedFriendIsBlackListedAndDeleted() {
        Store.User zhang = user("Zhang");
        store.befriend(me, zhang);
        // The black list belongs to the chat service's contact manager, so Me must be logged in to
        // chat before blocking.
        chatLogin();
        final MyFriendsActivity friends = friendsScreen(2);
        select(friends, 1, 0);
        click(friends.findViewById(R.id.addFriendToBlackBtn));
        confirm();
        Waiting.until("the friend gone", () -> friends.friendAdapter.getGroupCount() == 1);
        // Exactly one name is on the black list, and it is Zhang's id.
        assertEquals(Arrays.asList(zhang.id), EMContactManager.getInstance().getBlackListUsernames());
        // Blocking also ends the friendship on the server.
        assertNull(store.friend(me, zhang.id));
    }

    @Test
    public void aChatWithAFriendStartsWithThePhotoForThem() {
        Store.User zhang = user("Zhang");
        store.befriend(me, zhang);
        MyFriendsActivity friends = friendsScreen(2);
        select(friends, 1, 0);
        // A chat begins with a photo. The camera opens first, and its result leads on to the
        // editor.
        click(friends.findViewById(R.id.sendMessage));
        Intent camera = Waiting.nextStarted(friends);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera's result is faked as a picture file URI, as a real camera would return.
        shadowOf(friends).receiveResult(camera, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("/photo.jpg"))));
        Intent edit = Waiting.nextStarted(friends);
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is addressed to the friend through toId, and functionState marks the picture
        // as being for a chat.
        assertEquals(zhang.id, edit.getStringExtra("toId"));
        assertEquals("chat", edit.getStringExtra("functionState"));
    }

    /** A friend request from the user, sent through the chat service while they are logged in. */
    private void requestFrom(Store.User user) throws Exception {
        // The request is sent while the sender is both the saved user and logged in to chat.
        UserInfoBean sender = signIn(user);
        chatLogin();
        assertTrue(MessageSender.sendFriendRequest(RuntimeEnvironment.getApplication(), sender, me.id, null));
        // Only the saved user switches back to Me. The chat session stays the sender's until
        // requestsScreen logs Me in.
        signIn(me);
    }

    /** The requests screen, from the dialog that the home screen shows when a request arrives. */
    private MyFriendApplyActivity requestsScreen(HomeActivity3 home) {
        // Logging Me in to chat is what delivers the waiting request, and home then shows its
        // dialog.
        chatLogin();
        Waiting.until("the request dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        confirm();
        Intent next = Waiting.nextStarted(home);
        assertEquals(MyFriendApplyActivity.class.getName(), next.getComponent().getClassName());
        final MyFriendApplyActivity requests = Robolectric.buildActivity(MyFriendApplyActivity.class, next).setup().get();
        // Exactly one request is expected, the one requestFrom sent.
        Waiting.until("the requests", () -> requests.adapter.getCount() == 1);
        return requests;
    }

    @Test
    public void anAcceptedRequestMakesAFriendWhoAppearsInTheList() throws Exception {
        Store.User li = user("Li");
        requestFrom(li);
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        MyFriendApplyActivity requests = requestsScreen(home);
        // The request carries the sender's name.
        assertEquals("Li", requests.adapter.getItem(0).getFromName());
        ListView list = (ListView) requests.findViewById(R.id.pListView);
        click(requests.adapter.getView(0, null, list).findViewById(R.id.applyBtn));
        Waiting.until("the new friend stored", () -> new FriendDao(home).query(FriendBean.class).size() == 1);
        // After accepting, the request's state reads 2.
        assertEquals(2, requests.adapter.getItem(0).getState());
        assertTrue(store.friend(me, li.id) != null);
        // This is opened without a pull to refresh, so Li's row comes from what the accept stored
        // on the device.
        MyFriendsActivity friends = open(home, R.id.myFriendNode, MyFriendsActivity.class);
        assertEquals("Li", friends.friendAdapter.getFriend(1, 0).getName());
        // Switches to Li. Li's chat login delivers the accept, and Li's device then stores Me as a
        // friend.
        signIn(li);
        chatLogin();
        Waiting.until("the friend on Li's side", () -> new FriendDao(home).query(FriendBean.class).size() == 1);
        assertEquals("Me", new FriendDao(home).query(FriendBean.class).get(0).getName());
    }

    @Test
    public void acceptingWithoutAGroupListKeepsTheNewFriendsGroup() throws Exception {
        Store.User li = user("Li");
        requestFrom(li);
        // saved from an answer without a friend group list
        JsonObject saved = me.toJson(true);
        saved.remove("list_imGroup");
        PribeLorApplication.clearUserInfo(RuntimeEnvironment.getApplication());
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(),
                new UserInfoBean(new JSONObject(saved.toString())));
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        MyFriendApplyActivity requests = requestsScreen(home);
        ListView list = (ListView) requests.findViewById(R.id.pListView);
        click(requests.adapter.getView(0, null, list).findViewById(R.id.applyBtn));
        Waiting.until("the new friend stored", () -> new FriendDao(home).query(FriendBean.class).size() == 1);
        // The cached user's friend groups become exactly the new friendship's imGroup, taken from
        // the server.
        assertEquals(Arrays.asList(store.friend(me, li.id).imGroup),
                PribeLorApplication.getCachedUser().getFriendImGroups());
    }

    @Test
    public void aFriendWhoDeletesMeLeavesMyFriends() throws Exception {
        Store.User zhang = user("Zhang");
        store.befriend(me, zhang);
        // Zhang signs in and syncs first, so Zhang's device holds Me as a friend before Me deletes
        // Zhang.
        signIn(zhang);
        friendsScreen(2);
        signIn(me);
        // Me logs in to chat so the delete can send its removal through the chat service.
        chatLogin();
        final MyFriendsActivity friends = friendsScreen(2);
        select(friends, 1, 0);
        click(friends.findViewById(R.id.deleteFriendBtn));
        confirm();
        Waiting.until("the friend gone", () -> friends.friendAdapter.getGroupCount() == 1);
        // on Zhang's side the remove command (type 10) comes in with the chat login
        signIn(zhang);
        chatLogin();
        // The wait passes once Zhang's stored friends are empty, after the removal has arrived.
        Waiting.until("me gone from Zhang's friends", () -> new FriendDao(friends).query(FriendBean.class).isEmpty());
    }

    @Test
    public void aRefusedRequestIsSwipedAway() throws Exception {
        requestFrom(user("Li"));
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        MyFriendApplyActivity requests = requestsScreen(home);
        SlideDeleteListView list = (SlideDeleteListView) requests.findViewById(R.id.pListView);
        // The first visible row is the single request.
        View row = list.getChildAt(0);
        // The swipe runs across the vertical middle of the row, so it stays on that row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Events go straight to the list's onTouchEvent. They move left from x 300 to x 10, 290
        // pixels in all, 10 ms apart, and then lift.
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, y, 0));
        // The check is on the request table being empty, not on the list, so the refusal must also
        // delete the stored request.
        Waiting.until("the request gone", () -> DbHelper.count(requests,
                FriendApplyBean.getTableNameToUser(requests), null, null) == 0);
    }

    /** The people search, from the home screen's friend menu through the invite hub. */
    private FindUserListActivity searchScreen() {
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        // The path is the friend menu's add entry, then the hub's search button.
        InviteFriendActivity hub = open(home, R.id.addFriendNode, InviteFriendActivity.class);
        final FindUserListActivity search = open(hub, R.id.magicsSearch, FindUserListActivity.class);
        // The mask bar hides once the first list of hot users has loaded.
        Waiting.until("the hot users", () -> search.findViewById(R.id.maskBar).getVisibility() == View.GONE);
        return search;
    }

    private static void search(FindUserListActivity screen, String keyword) {
        screen.keywordInput.setText(keyword);
        // The search starts from the keyboard's search action, not from a button.
        screen.keywordInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static ListView listOf(Activity screen) {
        return listOf(screen, R.id.pListView);
    }

    /** The list of the screen's pull-to-refresh view (its first list child). */
    private static ListView listOf(Activity screen, int id) {
        ViewGroup view = (ViewGroup) screen.findViewById(id);
        // Returns the first direct child that is a ListView, or null if there is none.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof ListView) {
                return (ListView) view.getChildAt(i);
            }
        }
        return null;
    }

    private static String shownName(FindUserListActivity screen, int position) {
        ListView list = listOf(screen);
        // Passing null as the recycled view makes the adapter build a new row for that position.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void theSearchShowsHotUsersAndFindsPeopleByNameOrId() {
        // The user exists before the screen opens, so the hot users list can already show them.
        user("Wang Wenjun");
        final FindUserListActivity search = searchScreen();
        assertEquals("Wang Wenjun", shownName(search, 0));
        // A lower-case keyword with a space still finds the user.
        search(search, "wang wen");
        // The progress bar must be gone as well, so the count is not read from the list that was
        // shown before.
        Waiting.until("the name search", () -> search.findViewById(R.id.findDataProgress).getVisibility() == View.GONE
                && listOf(search).getAdapter().getCount() == 1);
        assertEquals("Wang Wenjun", shownName(search, 0));
        Store.User other = user("Other");
        // A search by the user's huid finds exactly that user.
        search(search, other.huid);
        Waiting.until("the id search", () -> "Other".equals(shownName(search, 0)));
        assertEquals(1, listOf(search).getAdapter().getCount());
    }

    @Test
    public void aSearchNeedsAKeywordAndSaysWhenNobodyMatches() {
        FindUserListActivity search = searchScreen();
        search(search, "");
        // An empty keyword is refused on the spot, so no wait is needed before reading the toast.
        assertEquals("请至少输入一个关键词！", ShadowToast.getTextOfLatestToast());
        search(search, "nobody-by-this-name");
        // A keyword with no match gives its toast only after the search answers.
        Waiting.until("the empty answer", () -> "没有找到相关用户".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFriendRequestGoesFromTheSearchListToThePerson() {
        Store.User zhao = user("Zhao");
        // Logging in to chat first lets the request be sent as a chat message.
        chatLogin();
        final FindUserListActivity search = searchScreen();
        ListView list = listOf(search);
        // Row 0 is Zhao, the only other user besides Me.
        click(list.getAdapter().getView(0, null, list).findViewById(R.id.applyBtn));
        Waiting.until("the request sent", () -> "申请成功！".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful request, the row's apply state is 2.
        assertEquals(2, ((UserInfoBean) list.getAdapter().getItem(0)).getApplyState());
        EMMessage request = EMChatManager.getInstance().getConversation(zhao.id).getLastMessage();
        // The request travels as a chat message whose type attribute is 3 and whose from attribute
        // is the sender's id.
        assertEquals(3, request.getIntAttribute("type", -1));
        assertEquals(me.id, request.getStringAttribute("from", null));
    }

    @Test
    public void qqAndWeChatInvitesEndInTheNotLoggedInError() {
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        InviteFriendActivity hub = open(home, R.id.addFriendNode, InviteFriendActivity.class);
        InviteSSOActivity sso = open(hub, R.id.inviteOtherFriendBtn, InviteSSOActivity.class);
        // Both share buttons are pressed in turn, and the wait only checks that the error toast
        // shows.
        click(sso.findViewById(R.id.wxBtn));
        click(sso.findViewById(R.id.qqBtn));
        Waiting.until("the share error", () -> "邀请失败！".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sinaFriendsShowTheFailedAuthorisation() {
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        InviteFriendActivity hub = open(home, R.id.addFriendNode, InviteFriendActivity.class);
        final InviteSinaFriendsActivity sina = open(hub, R.id.inviteSinaFriendBtn, InviteSinaFriendsActivity.class);
        // The screen marks the failure by showing its empty-data view with a message.
        Waiting.until("the failure", () -> sina.findViewById(R.id.notDataView).getVisibility() == View.VISIBLE);
        assertEquals("授权失败", ((TextView) sina.findViewById(R.id.notDataTextView)).getText().toString());
    }

    @Test
    public void anAddressBookContactIsInvitedBySms() {
        // A one-row phone cursor with only the display name and number columns.
        MatrixCursor contacts = new MatrixCursor(new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER });
        contacts.addRow(new Object[] { "Mum", "5550100" });
        // This provider answers every query with the cursor above, whatever the URI or filter, and
        // ignores writes.
        ContentProvider provider = new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return contacts; }
            public String getType(Uri u) { return null; }
            public Uri insert(Uri u, ContentValues v) { return null; }
            public int delete(Uri u, String s, String[] a) { return 0; }
            public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        };
        // Registering it under the contacts authority makes the screen's address book reads reach
        // this provider.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, provider);
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        InviteFriendActivity hub = open(home, R.id.addFriendNode, InviteFriendActivity.class);
        final inviteContactsActivity book = open(hub, R.id.inviteContactsFriendBtn, inviteContactsActivity.class);
        // The single contact row shows once the screen has read the provider.
        Waiting.until("the contacts", () -> book.adapter.getCount() == 1);
        ListView list = (ListView) book.findViewById(R.id.listView);
        click(book.adapter.getView(0, null, list).findViewById(R.id.sendMsg));
        Intent sms = Waiting.nextStarted(book);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The intent is addressed to the contact's number with the smsto scheme.
        assertEquals("smsto:5550100", sms.getDataString());
        // The message text is the shared invite content.
        assertEquals(ShareUtils.getInviteContent(), sms.getStringExtra("sms_body"));
    }

    /** A picture the user posted, as the picture upload stores it (channel: null for a moment). */
    private void post(Store.User sender, Integer channel) {
        JsonObject picture = new JsonObject();
        picture.addProperty("sender_id", sender.id);
        // msg_type 0 marks a moment, and 1 marks a channel picture, which also needs channel_id.
        picture.addProperty("msg_type", channel == null ? 0 : 1);
        if (channel != null) {
            picture.addProperty("channel_id", channel);
        }
        picture.addProperty("source_pic_name", "p.webp");
        // ctime is set to the current time in milliseconds.
        picture.addProperty("ctime", System.currentTimeMillis());
        store.addMessage(picture);
    }

    @Test
    public void anotherUsersPageShowsTheirMomentsAndChannelsAndAddsThemAsFriend() {
        Store.User sun = user("Sun");
        // Sun posts one moment and one picture to a channel Sun creates.
        post(sun, null);
        post(sun, store.createChannel(sun, "Walks", 1, 0).id);
        chatLogin();
        FindUserListActivity search = searchScreen();
        // Tapping the row's node, not its apply button, opens the person's page.
        click(listOf(search).getAdapter().getView(0, null, listOf(search)).findViewById(R.id.fNode));
        Intent next = Waiting.nextStarted(search);
        assertEquals(OthersPersonCenterActivity.class.getName(), next.getComponent().getClassName());
        final OthersPersonCenterActivity page = Robolectric.buildActivity(OthersPersonCenterActivity.class, next).setup().get();
        // The moments list shows 2 groups after loading.
        Waiting.until("the moments", () -> page.circleAdapter.getGroupCount() == 2);
        assertEquals("Sun", ((TextView) page.headerView.findViewById(R.id.realName)).getText().toString());
        ((RadioButton) page.headerView.findViewById(R.id.radio2)).setChecked(true);
        // Only the Walks channel shows.
        Waiting.until("the joined channels", () -> page.liveAdapter.getGroupCount() == 1);
        click(page.headerView.findViewById(R.id.addFriendBtn));
        // The success toast shows at once, while the chat message follows later.
        assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
        Waiting.until("the request sent", () -> EMChatManager.getInstance().getConversation(sun.id).getLastMessage() != null);
        EMMessage request = EMChatManager.getInstance().getConversation(sun.id).getLastMessage();
        // Type 3 is the same attribute the search list's request carries.
        assertEquals(3, request.getIntAttribute("type", -1));
    }

    @Test
    public void anotherUsersPageOpenedWithoutAUserClosesWithItsMessage() {
        // Only create() runs, and the intent has no user extras, so the page ends during creation.
        OthersPersonCenterActivity page = Robolectric.buildActivity(OthersPersonCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OthersPersonCenterActivity.class)).create().get();
        assertEquals("数据初始化失败，请稍后重试！", ShadowToast.getTextOfLatestToast());
        // The page has called finish.
        assertTrue(page.isFinishing());
    }

    @Test
    public void aBlackListedUserIsListedAndRemoved() throws Exception {
        Store.User zhou = user("Zhou");
        chatLogin();
        // Zhou is put on the black list straight through the chat service, with Me logged in.
        EMContactManager.getInstance().addUserToBlackList(zhou.id, true);
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        // The path is home, then the own page through the head image, then the black list entry.
        MyHomeActivity myPage = open(home, R.id.myHeadImage, MyHomeActivity.class);
        final MyBlackListActivity blackList = open(myPage, R.id.myBlacklist, MyBlackListActivity.class);
        Waiting.until("the black list", () -> blackList.adapter.getCount() == 1);
        ListView list = listOf(blackList, R.id.blackList);
        View row = blackList.adapter.getView(0, null, list);
        // The row shows Zhou's name.
        assertEquals("Zhou", ((TextView) row.findViewById(R.id.nameTv)).getText().toString());
        click(row.findViewById(R.id.cancelBtn));
        Waiting.until("the user removed", () -> blackList.adapter.getCount() == 0);
        // Cancelling removes Zhou from the chat service's black list too, not only from the
        // screen.
        assertTrue(EMContactManager.getInstance().getBlackListUsernames().isEmpty());
    }
}
