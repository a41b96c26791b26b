package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatec.basic.db.SessionManager;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.FriendBean;
import com.pribelor.magics.entity.MeEvent;
import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.pribelor.magics.entity.UserCenter;
import com.pribelor.magics.net.HttpUtil;
import com.pribelor.magics.view.StaggeredGrid.StaggeredGridView;
import com.pribelor.magics.view.pulltozoom.PullToZoomListViewEx;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import backend.Backend;
import backend.Store;

/** My centre, a friend's centre, events and avatar, and the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    private Application app;
    private Store.User me;

    @Before
    public void logIn() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        SessionManager.clear();
        app = RuntimeEnvironment.getApplication();
        me = Backend.store().createUser("abc123");
        StandIn.signIn(me);
    }

    static File png() throws Exception {
        // The nanoTime suffix gives each call its own file, holding an 8 by 8 PNG.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo" + System.nanoTime() + ".png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** A picture message of the user, uploaded as the program uploads one (channelId 0: the circle). */
    static int post(Store.User u, int channelId) throws Exception {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("access_token", u.accessToken);
        // Channel 0 sends msg_type "0" with no channel, while any other channel sends "1" plus its
        // id, e.g. channel 7 gives msg_type "1" and channel_id "7".
        fields.put("msg_type", channelId == 0 ? "0" : "1");
        if (channelId != 0) {
            fields.put("channel_id", String.valueOf(channelId));
        }
        Map<String, File> files = new HashMap<String, File>();
        files.put("image0", png());
        // The server's JSON answer carries the new post's id, which callers look for on the
        // screens.
        return new JSONObject(HttpUtil.postMultipart(ServiceCodes.getUploadPostCode(), fields, files, "POST")).getInt("id");
    }

    static void tap(Activity activity, int id) {
        // Two seconds of main-looper time run before each click, so posted work and any click gap
        // have passed.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
        tap(from, id);
        Intent intent = Waiting.nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** My centre as the emoji home opens it (its head image), past the first-start tips. */
    static MeCenterActivity meCenter() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // On setup the home starts one activity for a result. Taking it off the queue makes the
        // next started intent the centre.
        shadowOf(home).getNextStartedActivityForResult();
        return open(home, R.id.myHeadImage, MeCenterActivity.class);
    }

    /** The centre's day rows. */
    static ListAdapter rows(Activity center) {
        PullToZoomListViewEx list = (PullToZoomListViewEx) center.findViewById(R.id.pull_zoom_listview);
        // The pull-to-zoom view's root is a ListView, which holds the day rows' adapter.
        return ((ListView) list.getPullRootView()).getAdapter();
    }

    /** Waits until a day row of the centre's list holds the post. */
    static void shows(final Activity center, final int postId) {
        Waiting.until("post " + postId + " in the centre", new Waiting.Condition() {
            @Override
            public boolean holds() {
                ListAdapter adapter = rows(center);
                // The adapter may still be null while the centre loads, so the check is made on
                // each poll. Only UserCenter rows are searched, through their list_hMsg items.
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    Object row = adapter.getItem(i);
                    if (row instanceof UserCenter) {
                        for (MyCircleMessageItemBean item : ((UserCenter) row).list_hMsg) {
                            if (item.getId() == postId) {
                                return true;
                            }
                        }
                    }
                }
                return false;
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void toast(final String text) {
        Waiting.until("the toast " + text, new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Only the latest toast is compared, so an earlier toast with the same text does
                // not count.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    // ---- my centre, a friend's centre, events and avatar ----

    @Test
    public void myCentreShowsMyPostsEventsAndAvatarFromTheServer() throws Exception {
        int circlePost = post(me, 0);
        // A post in a newly created channel counts as an event post; the events grid must show
        // exactly that one post by its id.
        final int eventPost = post(me, Backend.store().createChannel(null, "an activity", 0, 0).id);

        MeCenterActivity center = meCenter();
        assertEquals(me.name, text(center, R.id.nickname_tv));
        shows(center, circlePost);

        final MeEventActivity events = open(center, R.id.event_btn, MeEventActivity.class);
        Waiting.until("the event in the grid", new Waiting.Condition() {
            @Override
            public boolean holds() {
                ListAdapter adapter = ((StaggeredGridView) events.findViewById(R.id.gridView)).getAdapter();
                return adapter != null && adapter.getCount() == 1
                        && String.valueOf(eventPost).equals(((MeEvent) adapter.getItem(0)).getAbleImageId());
            }
        });

        // The head image opens the large avatar, with my store avatar as its path extra.
        tap(center, R.id.headImage);
        Intent avatar = Waiting.nextStarted(center);
        assertEquals(AvatarLargeActivity.class.getName(), avatar.getComponent().getClassName());
        assertEquals(me.avatar, avatar.getStringExtra("extra:avatar_path"));
        // The avatar screen is built only to show that it sets up with that extra.
        Robolectric.buildActivity(AvatarLargeActivity.class, avatar).setup();
    }

    @Test
    public void aFriendsCentreShowsTheFriendsFirstPage() throws Exception {
        Store.User friend = Backend.store().createUser("xyz789");
        int post = post(friend, 0);
        // The bean carries the friend's id, huid and name, as the friend centre's extra expects.
        FriendBean bean = new FriendBean();
        bean.setId(friend.id);
        bean.setHuid(friend.huid);
        bean.setName(friend.name);
        Intent intent = new Intent(app, FriendCenterActivity.class).putExtra("extra:friend_info", bean);
        FriendCenterActivity center = Robolectric.buildActivity(FriendCenterActivity.class, intent).setup().get();
        assertEquals(friend.name, text(center, R.id.nickname_tv));
        shows(center, post);
    }

    // ---- the profile editor ----

    @Test
    public void editProfileSavesGenderCoverAndNickname() throws Exception {
        EditProfileActivity edit = open(meCenter(), R.id.edit_profile_btn, EditProfileActivity.class);

        // The woman button must set the store user's gender to 1.
        tap(edit, R.id.edit_profile_woman_btn);
        Waiting.until("the gender on the server", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return me.gender == 1;
            }
        });

        tap(edit, R.id.replace_conver_btn);
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(FileChooseActivity.class.getName(), pick.intent.getComponent().getClassName());
        // The file chooser's answer is a fresh PNG's path in the "data" extra. The wait needs the
        // new cover under the background path on the server and the same value on the current
        // user.
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("data", png().getPath()));
        Waiting.until("the cover on the server", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return me.profileBackgroundImage.contains("/img/res/background/")
                        && me.profileBackgroundImage.equals(PribeLorApplication.getCurrentUser().getProfileBackgroundImage());
            }
        });

        ModifyNickNameActivity nick = open(edit, R.id.nick_name_ll, ModifyNickNameActivity.class);
        ((EditText) nick.findViewById(R.id.name)).setText("");
        // An empty name must be refused with the error toast.
        tap(nick, R.id.save);
        toast("用户名不能有特殊字符\n且不能少于1个字符！");

        ((EditText) nick.findViewById(R.id.name)).setText("Newname");
        // A plain name must be saved. The store user and the editor's nickname then both show it.
        tap(nick, R.id.save);
        toast("保存成功");
        assertEquals("Newname", me.name);
        assertTrue(text(edit, R.id.nickname_tv).contains("Newname"));
    }
}
