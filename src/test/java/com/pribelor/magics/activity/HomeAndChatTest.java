/*
 * Tests the home hub, one-to-one chat with its picture preview, and group chat under Robolectric,
 * using the backend Store and the chat service. Each test acts as several users in turn. save
 * writes a user as the current and stored account, chatLogin waits until the chat session belongs
 * to that account, and sends lets one user type a message to another from a real chat screen.
 * Results are checked in three places: the device's message tables through row and groupRow, the
 * chat service's conversations through delivered, and the backend's message records. setUp resets
 * the backend and session and runs the splash once with no user saved.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.db.SessionManager;
import com.easemob.chat.EMChatManager;
import com.google.gson.JsonObject;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.adapter.ChatPagerAdapter;
import com.pribelor.magics.ar.ArBean;
import com.pribelor.magics.callback.AccountSession;
import com.pribelor.magics.callback.LoginHelper;
import com.pribelor.magics.callback.LoginManager;
import com.pribelor.magics.callback.MessageSender;
import com.pribelor.magics.camera.CameraActivity;
import com.pribelor.magics.entity.ChatHistoryBean;
import com.pribelor.magics.entity.ChatMessageBean;
import com.pribelor.magics.entity.GroupChatHistoryBean;
import com.pribelor.magics.entity.UserInfoBean;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** The home hub, one-to-one chat with its picture preview, and the group chat of an activity. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndChatTest {
    /**
     * The test application, used as the context for database reads and intents.
     */
    private Application app;

    /** The program's background work of a test ends before the next test resets its state. */
    @After
    public void tearDown() {
        StandIn.quiet();
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        SessionManager.clear();
        app = RuntimeEnvironment.getApplication();
        // The in-memory user is cleared along with the session.
        PribeLorApplication.setUser(null);
        // the program starts at the splash, which sets up the device information and, with no user
        // saved, moves on to the log-in screen; that start is taken here, before the test's own
        Waiting.nextStarted(Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get());
    }

    // ---- the user, as LoginResultTask saves it, and the chat login of LoginHelper ----

    private UserInfoBean save(Store.User account) throws Exception {
        // toJson(true) gives Gson JSON while UserInfoBean takes org.json, so the user is turned
        // into text and parsed again.
        UserInfoBean user = new UserInfoBean(new JSONObject(account.toJson(true).toString()));
        // The user is set in memory and also saved to storage, and later code reads from both.
        PribeLorApplication.setUser(user);
        PribeLorApplication.saveUserInfoToLocal(app, user);
        return user;
    }

    private void chatLogin(final Store.User account) {
        // restoreUser starts the chat login for the saved user, so save must run before this.
        LoginHelper.restoreUser(app);
        Waiting.until("the chat login of " + account.id, new Waiting.Condition() {
            @Override
            public boolean holds() {
                // The user name must also match, so a session still open for the previous account
                // does not pass the wait.
                return AccountSession.getInstance().isLoggedIn()
                        && account.id.equals(AccountSession.getInstance().getUserName())
                        && !LoginManager.getInstance(app).loggingIn;
            }
        });
    }

    private UserInfoBean loginAs(Store.User account) throws Exception {
        // The account is saved first because the chat login reads the saved user.
        UserInfoBean user = save(account);
        chatLogin(account);
        return user;
    }

    /** Home as LoginResultTask opens it, with the chat login of the saved user coming in after. */
    private HomeActivity3 home(Store.User account) throws Exception {
        // The user is saved before home is built, so home starts with this account.
        save(account);
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class,
                new Intent(app, HomeActivity3.class)).setup().get();
        // The chat login comes after setup, so messages waiting for the account arrive while home
        // is already showing.
        chatLogin(account);
        return home;
    }

    // ---- screens ----

    private static ActivityController<ChatListActivity> chat(Intent intent) {
        // setup() runs create, start and resume. The controller is returned so callers can end the
        // screen later.
        return Robolectric.buildActivity(ChatListActivity.class, intent).setup();
    }

    private ActivityController<ChatListActivity> chatWith(Store.User peer) {
        // fromId and fromName name the peer. A screen opened without them closes, as the
        // empty-text test shows.
        return chat(new Intent(app, ChatListActivity.class).putExtra("fromId", peer.id).putExtra("fromName", peer.name));
    }

    private static void type(Activity screen, String text, int action) {
        EditText input = (EditText) screen.findViewById(R.id.chatText);
        input.setText(text);
        // The action id decides how the text is submitted: DONE for one-to-one chat and SEND for
        // group chat.
        input.onEditorAction(action);
    }

    private ChatMessageBean row(final String text, final int sendState) {
        // A one-element array lets the inner condition hand the found row back to the method.
        final ChatMessageBean[] found = new ChatMessageBean[1];
        Waiting.until("the message " + text + " in send state " + sendState, new Waiting.Condition() {
            @Override
            public boolean holds() {
                try {
                    // The wait matches both the text and the send state. Tests wait for 2 after a
                    // good send and 1 after a failed one.
                    found[0] = DbHelper.queryFirst(app, ChatMessageBean.getTableNameToUser(app), ChatMessageBean.class,
                            "text = ? and sendState = ?", new String[] { text, "" + sendState });
                } catch (Exception e) {
                    // A failing query, such as one on a table not yet created, counts as not found
                    // yet.
                    found[0] = null;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The peer, logged in as itself, sends a text from its chat screen. */
    private void sends(Store.User from, Store.User to, String text) throws Exception {
        // After this the chat session stays the sender's, until the caller logs in the receiver.
        loginAs(from);
        ActivityController<ChatListActivity> screen = chatWith(to);
        type(screen.get(), text, EditorInfo.IME_ACTION_DONE);
        // The wait lasts until the text is stored with send state 2.
        row(text, 2);
        // The sender's screen is closed before the test moves on to another account.
        screen.pause().stop().destroy();
    }

    private File picture() throws Exception {
        // The same cache file name is reused, so each call overwrites the last picture.
        File file = new File(app.getCacheDir(), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        // A full-size 1080 by 1920 picture. PNG is lossless, so the quality of 100 does not change
        // the output.
        Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Long press on the camera button: the picked picture goes through the photo editor and is sent. */
    private void sendPicture(ChatListActivity chat, String caption, String arText) throws Exception {
        File file = picture();
        // A long press picks from the gallery, where a plain click would open the camera.
        chat.findViewById(R.id.cameraBtn).performLongClick();
        // Takes and consumes the gallery request, so the next call below finds the editor's
        // request.
        ShadowActivity.IntentForResult gallery = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        ShadowActivity.IntentForResult editor = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(PhotoEditActivity.class.getName(), editor.intent.getComponent().getClassName());
        // The editor's result is faked with the picture path, the caption, its position as a
        // fraction, and the AR overlay text. An empty overlay text means a plain picture.
        shadowOf(chat).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("path", file.getPath())
                .putExtra("text", caption).putExtra("textTop", "0.40").putExtra("arText", arText));
    }

    private static HomeChatFragmentItems chats(HomeActivity3 home) {
        return new HomeChatFragmentItems(home);
    }

    /** The home chat grid's adapter and its cells. */
    private static final class HomeChatFragmentItems {
        /**
         * The grid and adapter are read once, so a fresh instance from chats(home) is made for
         * each lookup to see the current list.
         */
        final android.widget.GridView grid;
        final ListAdapter adapter;

        HomeChatFragmentItems(HomeActivity3 home) {
            grid = (android.widget.GridView) home.findViewById(R.id.chatList);
            adapter = grid.getAdapter();
        }

        int indexOf(String fromId) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Matches on the sender's id of each conversation, and returns -1 when none
                // matches.
                if (fromId.equals(((ChatHistoryBean) adapter.getItem(i)).getFromId())) {
                    return i;
                }
            }
            return -1;
        }

        View cell(String fromId) {
            // A new cell view is built for that position, with no recycled view.
            return adapter.getView(indexOf(fromId), null, grid);
        }
    }

    private static void waitForChat(final HomeActivity3 home, final String fromId) {
        Waiting.until("the conversation of " + fromId + " on home", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Passes once the sender's conversation has appeared in the home grid.
                return chats(home).indexOf(fromId) >= 0;
            }
        });
    }

    private static EMMessage delivered(String peer, String text) {
        // Looks through the chat service's conversation with the peer and matches the msg
        // attribute. It returns null when the text never went out.
        for (EMMessage message : EMChatManager.getInstance().getConversation(peer).getAllMessages()) {
            if (text.equals(message.getStringAttribute("msg", null))) {
                return message;
            }
        }
        return null;
    }

    private static void idle() {
        // Runs only the main looper's tasks that are already due, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- the home hub ----

    @Test
    public void homeShowsAMessageFromAnUnknownSenderInItsConversationWithTheUnreadCount() throws Exception {
        // The stranger is not Me's friend.
        Store.User stranger = Backend.store().createUser(null);
        Store.User me = Backend.store().createUser(null);
        sends(stranger, me, "hello from nowhere");

        HomeActivity3 home = home(me);
        waitForChat(home, stranger.id);

        View cell = chats(home).cell(stranger.id);
        // The conversation shows the stranger's name, which home must get from the server.
        assertEquals(stranger.name, ((TextView) cell.findViewById(R.id.chatName)).getText().toString());
        TextView badge = (TextView) cell.findViewById(R.id.chatPhotoTipMask);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows a count of 1 for the single unread message.
        assertEquals("1", badge.getText().toString());
    }

    @Test
    public void pushTargetTypesRouteTheHome() throws Exception {
        save(Backend.store().createUser(null));
        // Each push target type is paired with the screen it must open.
        String[][] routes = { { "type3", MyFriendApplyActivity.class.getName() },
                { "type0", LiveMessagePreviewActivity.class.getName() },
                { "type2", ChatListActivity.class.getName() } };
        for (String[] route : routes) {
            HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class, new Intent(app, HomeActivity3.class)
                    .putExtra("targetType", route[0]).putExtra("fromId", "7").putExtra("fromName", "Seven")
                    .putExtra("channelId", "5").putExtra("channelName", "Five")).setup().get();
            Intent next = shadowOf(home).getNextStartedActivity();
            // The target type is the failure message, so a failure names which route went wrong.
            assertEquals(route[0], route[1], next.getComponent().getClassName());
            if (route[0].equals("type0")) {
                // A channel push passes its channel id on.
                assertEquals("5", next.getStringExtra("channelId"));
            } else if (route[0].equals("type2")) {
                // A chat push passes the sender's id and name on.
                assertEquals("7", next.getStringExtra("fromId"));
                assertEquals("Seven", next.getStringExtra("fromName"));
            }
        }
        HomeActivity3 moments = Robolectric.buildActivity(HomeActivity3.class,
                new Intent(app, HomeActivity3.class).putExtra("targetType", "type1")).setup().get();
        // Switching to the moments page happens after a delay, so the looper clock is moved
        // forward before checking.
        ShadowLooper.idleMainLooper(900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, ((ViewPager) moments.findViewById(R.id.vPager)).getCurrentItem());
    }

    @Test
    public void theTabsFriendMenuAndCameraButtonOpenTheirScreens() throws Exception {
        save(Backend.store().createUser(null));
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class, new Intent(app, HomeActivity3.class))
                .setup().get();
        ViewPager pages = (ViewPager) home.findViewById(R.id.vPager);
        home.findViewById(R.id.tabCircle).performClick();
        assertEquals(1, pages.getCurrentItem());
        // Moving the clock lets the moments list load and lets the next click through.
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        android.widget.GridView moments = (android.widget.GridView) home.findViewById(R.id.circleList);
        // The first moments cell is a fixed entry whose fromId is circle.
        assertEquals("circle", ((com.pribelor.magics.entity.CircleHistoryBean) moments.getAdapter().getItem(0)).getFromId());
        // The second cell opens the official activities.
        moments.getAdapter().getView(1, null, moments).findViewById(R.id.circleNode).performClick();
        assertEquals(OfficialActivitiesActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.tabChat).performClick();
        assertEquals(0, pages.getCurrentItem());

        // Each 600 ms wait lets the next click through the home screen's click pause.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.findViewById(R.id.addBtn).performClick();
        // The add button opens the friend menu, whose entries are clicked below.
        assertEquals(View.VISIBLE, home.findViewById(R.id.friendNode).getVisibility());
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.findViewById(R.id.myFriendNode).performClick();
        assertEquals(MyFriendsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.findViewById(R.id.addFriendNode).performClick();
        assertEquals(InviteFriendActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        home.findViewById(R.id.homeCameraBtn).performClick();
        assertEquals(CameraActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFriendRequestShowsTheDialogThatOpensTheRequests() throws Exception {
        Store.User asker = Backend.store().createUser(null);
        Store.User me = Backend.store().createUser(null);
        UserInfoBean askerInfo = loginAs(asker);
        // The request is sent while the asker is logged in to chat. It reaches Me when home logs
        // Me in.
        assertTrue(MessageSender.sendFriendRequest(app, askerInfo, me.id, null));

        final HomeActivity3 home = home(me);
        Waiting.until("the friend request dialog", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Requires both that a dialog exists and that home's flag for the request dialog
                // is set, so an unrelated dialog does not pass.
                return ShadowAlertDialog.getLatestAlertDialog() != null && home.friendRequestShowing;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog names the asker.
        assertTrue(shadowOf(dialog).getMessage().toString().contains(asker.name));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(MyFriendApplyActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deletingAConversationFromItsMenuRemovesIt() throws Exception {
        Store.User friend = Backend.store().createUser(null);
        Store.User me = Backend.store().createUser(null);
        sends(friend, me, "delete me");
        HomeActivity3 home = home(me);
        waitForChat(home, friend.id);

        // A long press on a conversation shows the delete menu on home.
        chats(home).cell(friend.id).findViewById(R.id.chatNode).performLongClick();
        home.findViewById(R.id.deleteBtn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        // The conversation is gone both from the grid and from the stored chat history table.
        assertEquals(-1, chats(home).indexOf(friend.id));
        assertNull(DbHelper.queryFirst(app, ChatHistoryBean.getTableNameToUser(app), ChatHistoryBean.class,
                "fromId = ?", new String[] { friend.id }));
    }

    // ---- one-to-one chat ----

    @Test
    public void aConversationOpensWithItsHistoryAndAReplyReachesThePeer() throws Exception {
        final Store.User friend = Backend.store().createUser(null);
        Store.User me = Backend.store().createUser(null);
        sends(friend, me, "how are you");
        HomeActivity3 home = home(me);
        waitForChat(home, friend.id);

        // A conversation holding only text opens the chat screen.
        chats(home).cell(friend.id).findViewById(R.id.chatNode).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatListActivity.class.getName(), opened.getComponent().getClassName());
        final ChatListActivity chat = chat(opened).get();
        final ListView list = (ListView) chat.findViewById(R.id.lListView);
        // The stored history is the single received message.
        Waiting.until("the history", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("how are you", ((ChatMessageBean) list.getAdapter().getItem(0)).getText());

        type(chat, "fine, thanks", EditorInfo.IME_ACTION_DONE);
        ChatMessageBean sent = row("fine, thanks", 2);
        // The sent row is addressed to the friend.
        assertEquals(friend.id, sent.getToId());
        assertNotNull(delivered(friend.id, "fine, thanks"));
        // Each text send also leaves a record on the backend with the text and the receiver's id.
        Waiting.until("the text message's record on the backend", new Waiting.Condition() {
            @Override
            public boolean holds() {
                for (JsonObject m : Backend.store().messages()) {
                    if (m.has("msg_text") && m.get("msg_text").getAsString().equals("fine, thanks")
                            && m.get("receiver_id").getAsString().equals(friend.id)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Position 1 is the reply, after the received message.
        View shown = list.getAdapter().getView(1, null, list);
        // Neither a progress bar nor an error icon shows once the send is done.
        assertEquals(View.GONE, shown.findViewById(R.id.mySendTextProgress).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.myTextSendErr).getVisibility());
    }

    @Test
    public void aPictureIsUploadedToTheBackendAndSentWithItsName() throws Exception {
        Store.User friend = Backend.store().createUser(null);
        loginAs(Backend.store().createUser(null));
        ChatListActivity chat = chatWith(friend).get();
        // Counts the backend's records before sending, so the upload's record can be found at that
        // index.
        int uploads = Backend.store().messages().size();

        sendPicture(chat, "look", "");
        ChatMessageBean sent = row("look", 2);

        // Exactly one new record: the uploaded picture.
        assertEquals(uploads + 1, Backend.store().messages().size());
        String name = Backend.store().messages().get(uploads).get("source_pic_name").getAsString();
        // The stored URL ends with the picture path and the name the backend gave the file.
        assertTrue(sent.getUrl().endsWith("/img/res/hmessage/" + name));
        // Only the file name, not the full URL, travels in the chat message's url attribute.
        assertEquals(name, delivered(friend.id, "look").getStringAttribute("url", null));
    }

    @Test
    public void anArStickerIsSentWithItsPicture() throws Exception {
        Store.User friend = Backend.store().createUser(null);
        loginAs(Backend.store().createUser(null));
        ChatListActivity chat = chatWith(friend).get();

        chat.findViewById(R.id.arBtn).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ArSelectedActivity.class.getName(), picker.intent.getComponent().getClassName());
        ArBean sticker = new ArBean();
        // The sticker's URL is built from the magics.server system property.
        sticker.setImage(System.getProperty("magics.server") + "/img/res/ar/dance.gif");
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("ar", sticker));

        // The sticker goes out as a message with this fixed text, and both the stored row and the
        // chat message carry the image URL as smileurl.
        assertEquals(sticker.getImage(), row("/表情", 2).getSmileurl());
        assertEquals(sticker.getImage(), delivered(friend.id, "/表情").getStringAttribute("smileurl", null));
    }

    /** Sends a text that fails: the chat connection drops while it waits on the chat thread. */
    private void sendWhileTheChatDrops(ChatListActivity chat, String text) {
        Looper chatThread = null;
        // Finds the looper whose thread is named EMChat. If there is none, chatThread stays null
        // and shadowOf fails.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("EMChat".equals(looper.getThread().getName())) {
                chatThread = looper;
            }
        }
        // Pausing the chat thread holds the send there until the logout below has happened.
        shadowOf(chatThread).pause();
        type(chat, text, EditorInfo.IME_ACTION_DONE);
        EMChatManager.getInstance().logout();
        // Once resumed, the held send runs with no session and fails, so the row ends in send
        // state 1.
        shadowOf(chatThread).unPause();
        row(text, 1);
    }

    @Test
    public void aSendThatFailsShowsTheFailedState() throws Exception {
        Store.User friend = Backend.store().createUser(null);
        loginAs(Backend.store().createUser(null));
        ChatListActivity chat = chatWith(friend).get();

        sendWhileTheChatDrops(chat, "lost on the way");
        ListView list = (ListView) chat.findViewById(R.id.lListView);
        idle();
        // The failed message is the last row of the list.
        View shown = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, shown.findViewById(R.id.myTextSendErr).getVisibility());
        // The failed text never reached the chat service.
        assertNull(delivered(friend.id, "lost on the way"));
    }

    @Test
    public void aFailedTextIsResentWithItsOwnText() throws Exception {
        final Store.User friend = Backend.store().createUser(null);
        Store.User me = Backend.store().createUser(null);
        loginAs(me);
        ChatListActivity chat = chatWith(friend).get();
        sendWhileTheChatDrops(chat, "lost on the way");
        // Logs in again, so both the new text and the resend can go through.
        chatLogin(me);
        type(chat, "typed later", EditorInfo.IME_ACTION_DONE);
        row("typed later", 2);

        ListView list = (ListView) chat.findViewById(R.id.lListView);
        idle();
        // Row 0 is the failed text, and tapping its error icon sends it again.
        list.getAdapter().getView(0, null, list).findViewById(R.id.myTextSendErr).performClick();
        // The resent row now has send state 2 and keeps its own text, not the text typed later.
        row("lost on the way", 2);
        // each send, the resend too, leaves a text record on the backend
        final List<String> texts = new ArrayList<String>();
        Waiting.until("three text records on the backend", () -> {
            texts.clear();
            for (JsonObject m : Backend.store().messages()) {
                if (m.has("msg_text") && friend.id.equals(m.get("receiver_id").getAsString())) {
                    texts.add(m.get("msg_text").getAsString());
                }
            }
            // Three records are expected: the failed attempt, the later text and the resend.
            return texts.size() >= 3;
        });
        // The failed text appears twice, once for the failed try and once for the resend. The list
        // is printed if the check fails.
        assertEquals(texts.toString(), 2, Collections.frequency(texts, "lost on the way"));
    }

    @Test
    public void aPictureTheBackendRefusesStaysMineAndShowsAsNotSent() throws Exception {
        Store.User me = Backend.store().createUser(null);
        JsonObject stale = me.toJson(true);
        // A token the backend refuses. The chat login still works with it, so only the upload
        // fails.
        stale.addProperty("access_token", "no-longer-valid");
        UserInfoBean user = new UserInfoBean(new JSONObject(stale.toString()));
        PribeLorApplication.setUser(user);
        PribeLorApplication.saveUserInfoToLocal(app, user);
        chatLogin(me);
        ChatListActivity chat = chatWith(Backend.store().createUser(null)).get();

        sendPicture(chat, "", "");
        final ListView list = (ListView) chat.findViewById(R.id.lListView);
        Waiting.until("the refused upload", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Send state 3 marks the picture upload the backend refused.
                return ((ChatMessageBean) list.getAdapter().getItem(0)).getSendState() == 3;
            }
        });
        View shown = list.getAdapter().getView(0, null, list);
        // The picture stays on Me's side of the chat and shows the image error icon.
        assertEquals(View.VISIBLE, shown.findViewById(R.id.myChatNode).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.myImageSendErr).getVisibility());
    }

    @Test
    public void anOpenChatShowsWhatTheChatStandInDeliversOnReconnecting() throws Exception {
        Store.User friend = Backend.store().createUser(null);
        Store.User me = Backend.store().createUser(null);
        sends(friend, me, "are you there");
        // Me is left with no chat session, so the friend's message waits in the chat service.
        EMChatManager.getInstance().logout();

        save(me);
        ChatListActivity chat = chatWith(friend).get();
        // The reconnect bar shows while the open chat has no session.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.reconn).getVisibility());
        chatLogin(me);
        final ListView list = (ListView) chat.findViewById(R.id.lListView);
        Waiting.until("the delivered message in the open chat", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() == 1;
            }
        });
        assertEquals("are you there", ((ChatMessageBean) list.getAdapter().getItem(0)).getText());
        assertEquals(View.GONE, chat.findViewById(R.id.reconn).getVisibility());
        // The message arrived in the open chat, so it is stored as read: read state 1.
        assertEquals(1, row("are you there", 2).getReadState());
    }

    @Test
    public void aMessageFromTheSameDayLastMonthShowsItsFullDate() throws Exception {
        Store.User me = Backend.store().createUser(null);
        Store.User friend = Backend.store().createUser(null);
        sends(me, friend, "a month ago");
        Calendar today = Calendar.getInstance();
        Calendar sent = (Calendar) today.clone();
        // Example: on 31 March, Calendar gives 28 or 29 February one month back, so the day
        // differs and the code uses 31 January instead.
        sent.add(Calendar.MONTH, -1);
        if (sent.get(Calendar.DAY_OF_MONTH) != today.get(Calendar.DAY_OF_MONTH)) {
            // the 29th to 31st after a shorter month: two months back has the same day
            sent = (Calendar) today.clone();
            sent.add(Calendar.MONTH, -2);
        }
        ChatMessageBean message = row("a month ago", 2);
        // The stored row's create time is rewritten as milliseconds in text, so the chat screen
        // shows that date.
        message.setCreateTime("" + sent.getTimeInMillis());
        assertTrue(DbHelper.update(app, ChatMessageBean.getTableNameToUser(app), message));

        ChatListActivity chat = chatWith(friend).get();
        final ListView list = (ListView) chat.findViewById(R.id.lListView);
        Waiting.until("the saved message", () -> list.getAdapter().getCount() == 1);
        TextView time = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.timeText);
        // Older messages show date and time in the yyyy-MM-dd HH:mm pattern.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(sent.getTime()),
                time.getText().toString());
    }

    @Test
    public void anEmptyTextOrAChatWithoutPeerIsRefused() throws Exception {
        loginAs(Backend.store().createUser(null));
        ChatListActivity chat = chatWith(Backend.store().createUser(null)).get();
        // connected: no reconnect bar
        assertEquals(View.GONE, chat.findViewById(R.id.reconn).getVisibility());
        // Text made only of spaces counts as empty: a toast shows and nothing is listed.
        type(chat, "   ", EditorInfo.IME_ACTION_DONE);
        assertEquals(chat.getString(R.string.message_text_empty_text), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) chat.findViewById(R.id.lListView)).getAdapter().getCount());

        // A chat screen with no peer extras shows the loading error toast and finishes.
        ChatListActivity none = chat(new Intent(app, ChatListActivity.class)).get();
        assertEquals(none.getString(R.string.data_loading_error_text), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());
    }

    @Test
    public void anUnreadPictureOpensInThePreviewAndIsMarkedRead() throws Exception {
        Store.User friend = Backend.store().createUser(null);
        Store.User me = Backend.store().createUser(null);
        loginAs(friend);
        // The friend sends the picture to Me from the friend's own account.
        ActivityController<ChatListActivity> screen = chatWith(me);
        sendPicture(screen.get(), "sunset", "");
        row("sunset", 2);
        screen.pause().stop().destroy();

        HomeActivity3 home = home(me);
        waitForChat(home, friend.id);
        chats(home).cell(friend.id).findViewById(R.id.chatNode).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        // A conversation with an unread picture opens the preview rather than the chat.
        assertEquals(ChatMessagePreviewActivity.class.getName(), opened.getComponent().getClassName());

        ChatMessagePreviewActivity preview = Robolectric.buildActivity(ChatMessagePreviewActivity.class, opened)
                .setup().get();
        ViewPager pages = (ViewPager) preview.findViewById(R.id.jPager);
        assertEquals(1, pages.getAdapter().getCount());
        // Opening the preview marks the picture read and sets the conversation's unread count to
        // 0.
        assertEquals(1, row("sunset", 2).getReadState());
        assertEquals(0, DbHelper.queryFirst(app, ChatHistoryBean.getTableNameToUser(app), ChatHistoryBean.class,
                "fromId = ?", new String[] { friend.id }).getUnread());
        // a tap on the picture runs the viewer's picture action
        pages.getChildAt(0).performClick();
        assertEquals(preview.getString(R.string.image_loading_text), ShadowToast.getTextOfLatestToast());

        // a reply with the camera goes on to the photo editor addressed to the friend
        preview.findViewById(R.id.cameraBtn).performClick();
        // A click on the camera button opens the camera, while the chat screen's long press opens
        // the gallery.
        ShadowActivity.IntentForResult camera = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        shadowOf(preview).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        Intent editor = shadowOf(preview).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), editor.getComponent().getClassName());
        // The reply's editor is addressed to the friend who sent the picture.
        assertEquals(friend.id, editor.getStringExtra("toId"));
    }

    @Test
    public void aPreviewPageReusedForAPlainPictureDropsTheOverlaysItShowedBefore() throws Exception {
        Store.User friend = Backend.store().createUser(null);
        Store.User me = Backend.store().createUser(null);
        loginAs(friend);
        ActivityController<ChatListActivity> screen = chatWith(me);
        // The overlay text is a JSON list with one sticker, so this picture's page gets one
        // overlay view.
        sendPicture(screen.get(), "sticker", "[{\"url\":\"sticker.gif\",\"width\":0.5,\"height\":0.5,\"scale\":\"1\"}]");
        row("sticker", 2);
        sendPicture(screen.get(), "plain", "");
        row("plain", 2);
        screen.pause().stop().destroy();

        HomeActivity3 home = home(me);
        waitForChat(home, friend.id);
        chats(home).cell(friend.id).findViewById(R.id.chatNode).performClick();
        ChatMessagePreviewActivity preview = Robolectric.buildActivity(ChatMessagePreviewActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ViewPager pages = (ViewPager) preview.findViewById(R.id.jPager);
        ChatPagerAdapter adapter = (ChatPagerAdapter) pages.getAdapter();
        assertEquals(2, adapter.getCount());
        // The pager's order of the two messages is not assumed, so the sticker's index is looked
        // up.
        int sticker = "sticker".equals(adapter.getMessage(0).getText()) ? 0 : 1;
        View page = (View) adapter.instantiateItem(pages, sticker);
        assertEquals(1, ((ViewGroup) page.findViewById(R.id.movieRoot)).getChildCount());
        // the page leaves the pager and comes back for the other picture
        adapter.destroyItem(pages, sticker, page);
        // The adapter hands back the same page view for the other position, reused after
        // destroyItem.
        assertSame(page, adapter.instantiateItem(pages, 1 - sticker));
        // After reuse, the plain picture's page has no overlay children left from the sticker.
        assertEquals(0, ((ViewGroup) page.findViewById(R.id.movieRoot)).getChildCount());
    }

    // ---- the group chat of an official activity ----

    private static Intent groupChat(String groupId) {
        // as OfficialActivitiesDetailsActivity.openGroupChat opens it
        return new Intent(RuntimeEnvironment.getApplication(), GroupChatListActivity.class)
                .putExtra("groupId", groupId).putExtra("groupName", "Summer party");
    }

    @Test
    public void aGroupMessageReachesTheOtherMembers() throws Exception {
        // nanoTime gives each test its own group id.
        String groupId = "group-" + System.nanoTime();
        Store.User member = Backend.store().createUser(null);
        Store.User me = Backend.store().createUser(null);
        // Each account joins the group under its own chat session.
        loginAs(member);
        EMGroupManager.getInstance().joinGroup(groupId);
        loginAs(me);
        EMGroupManager.getInstance().joinGroup(groupId);

        ActivityController<GroupChatListActivity> screen = Robolectric.buildActivity(GroupChatListActivity.class,
                groupChat(groupId)).setup();
        // With Me logged in, the group screen hides its reconnect bar.
        assertEquals(View.GONE, screen.get().findViewById(R.id.reconn).getVisibility());
        // The group screen submits on the SEND action.
        type(screen.get(), "hello all", EditorInfo.IME_ACTION_SEND);
        groupRow("hello all", 2);
        screen.pause().stop().destroy();

        // Logging in as the member delivers the group message to the member's stored group
        // history.
        loginAs(member);
        GroupChatHistoryBean received = groupRow("hello all", 2);
        // The received message is stored with Me as the sender.
        assertEquals(me.id, received.getFromId());
        final ListView list = (ListView) Robolectric.buildActivity(GroupChatListActivity.class, groupChat(groupId))
                .setup().get().findViewById(R.id.lListView);
        Waiting.until("the group history", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return list.getAdapter().getCount() == 1;
            }
        });
    }

    @Test
    public void theGroupMembersAreListedFromTheStandIns() throws Exception {
        String groupId = "group-" + System.nanoTime();
        Store.User member = Backend.store().createUser(null);
        member.name = "Moana";
        Store.User me = Backend.store().createUser(null);
        loginAs(member);
        EMGroupManager.getInstance().joinGroup(groupId);
        loginAs(me);
        EMGroupManager.getInstance().joinGroup(groupId);

        GroupChatListActivity chat = Robolectric.buildActivity(GroupChatListActivity.class, groupChat(groupId))
                .setup().get();
        final TextView title = (TextView) chat.findViewById(R.id.title);
        Waiting.until("the member count", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // The title ends with the member count in this format once the group's members are
                // known: here 2.
                return title.getText().toString().endsWith("( 2 )");
            }
        });
        chat.findViewById(R.id.groupMembersBtn).performClick();
        Intent opened = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupMembersActivity.class.getName(), opened.getComponent().getClassName());

        final GroupMembersActivity members = Robolectric.buildActivity(GroupMembersActivity.class, opened).setup().get();
        Waiting.until("the members", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Waits for the member list view to exist and to have more than one entry.
                return members.findViewById(R.id.memberList) != null
                        && ((ListView) members.findViewById(R.id.memberList)).getAdapter().getCount() > 1;
            }
        });
        // Each entry of the member list adapter is a list of members, not a single member.
        List<?> page = (List<?>) ((ListView) members.findViewById(R.id.memberList)).getAdapter().getItem(0);
        assertEquals(3, page.size());
        // The first member shows the name set on the Store user.
        assertEquals("Moana", ((com.pribelor.magics.entity.GroupMemberBean) page.get(0)).getUserName());
    }

    private GroupChatHistoryBean groupRow(final String text, final int sendState) {
        // Works like row, but reads the group chat history table.
        final GroupChatHistoryBean[] found = new GroupChatHistoryBean[1];
        Waiting.until("the group message " + text, new Waiting.Condition() {
            @Override
            public boolean holds() {
                try {
                    found[0] = DbHelper.queryFirst(app, GroupChatHistoryBean.getTableNameToUser(app),
                            GroupChatHistoryBean.class, "text = ? and sendState = ?",
                            new String[] { text, "" + sendState });
                } catch (Exception e) {
                    // A failing query counts as not found yet, and the wait tries again.
                    found[0] = null;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }
}
