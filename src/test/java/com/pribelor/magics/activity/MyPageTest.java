/*
 * Drives the logged-in user's home and settings screens under Robolectric, against a backend store
 * reached through Backend.store(). Before each test, external storage is mounted,
 * StandIn.backend() is called and a store user with password abc123 is created. saveMe copies that
 * user's JSON into the application's current and locally saved user, and myHome opens the hub and
 * taps its head image to reach MyHomeActivity. click moves between screens: it taps, reads the
 * next started intent, checks the target class and builds that activity from the intent. Results
 * are checked on the store's user and on PribeLorApplication's current user, usually after waiting
 * for a toast.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.Constant;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;
import backend.Store;

/** My home and its settings screens, each reached as the program reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {
    /**
     * The store's record of the test user; tests read its fields after an action to see what the
     * screens sent to the backend.
     */
    private Store.User me;

    @Before
    public void logIn() throws Exception {
        // The order matters: storage is mounted first, then StandIn.backend() is called, and only
        // then is the user created through Backend.store().
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        // The argument is the user's password: the password tests type abc123 as the old password
        // and expect passwd to stay abc123 when a change is refused.
        me = Backend.store().createUser("abc123");
    }

    /** Saves me as the logged-in user, as LoginTask does with the server's answer. */
    private void saveMe() throws Exception {
        // The store's JSON is turned to text and parsed again as an org.json JSONObject, the type
        // the UserInfoBean constructor takes.
        UserInfoBean user = new UserInfoBean(new JSONObject(me.toJson(true).toString()));
        // The in-memory current user and the locally saved copy are both set, so screens reading
        // either see the same user; a test that changes the store afterwards calls saveMe again,
        // as the SNS test does before reopening its screen.
        PribeLorApplication.setUser(user);
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(), user);
    }

    /** The home hub, then my home through its head image. */
    private MyHomeActivity myHome() throws Exception {
        saveMe();
        // setup() takes the hub through create, start and resume, so its views exist before the
        // head image is tapped.
        HomeActivity3 home = Robolectric.buildActivity(HomeActivity3.class).setup().get();
        return click(home, R.id.myHeadImage, MyHomeActivity.class);
    }

    /**
     * The returned screen is a new Robolectric instance and the from activity stays alive, so a
     * test can check it again afterwards, as the nickname test does with the home screen.
     */
    private <T extends Activity> T click(Activity from, int id, Class<T> screen) {
        tap(from, id);
        Intent intent = Waiting.nextStarted(from);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A user's tap: later than the screen's click pause after the last one. */
    private static void tap(Activity activity, int id) {
        // idleFor moves the paused main looper's clock two seconds and runs everything that falls
        // due, so work posted by the previous step also finishes before the click.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        activity.findViewById(id).performClick();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Waits for the most recent toast to have exactly this text; an earlier toast with the same
     * text does not count once another toast has replaced it.
     */
    private static void toast(final String text) {
        Waiting.until("the toast " + text, new Waiting.Condition() {
            @Override
            public boolean holds() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /**
     * Runs the work already posted on the main looper without moving its clock, unlike the idleFor
     * in tap.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // ---- my home ----

    @Test
    public void myHomeShowsMeAndSavesTheCircleRegion() throws Exception {
        MyHomeActivity my = myHome();
        assertEquals(me.name, text(my, R.id.username));
        // The account line is a fixed prefix followed by the store's huid.
        assertEquals("哈图账号：" + me.huid, text(my, R.id.accountNumber));

        // Choosing region3 in the circle-region picker must save a moment privacy of -1, both in
        // the store and in the current user.
        tap(my, R.id.myCircleRegion);
        tap(my, R.id.region3);
        toast(my.getString(R.string.save_success));
        assertEquals(-1, me.momentPrivacy);
        assertEquals(-1, PribeLorApplication.getCurrentUser().getMomentPrivacy());
    }

    @Test
    public void myHomeUploadsAPickedHeadPicture() throws Exception {
        MyHomeActivity my = myHome();
        pickAndCrop(my, R.id.headImage);
        toast(my.getString(R.string.save_success));
        // The upload is judged by the avatar path stored for the user, not by the picture's bytes.
        assertTrue(me.avatar.contains("/img/res/avatar/"));
        assertEquals(me.avatar, PribeLorApplication.getCurrentUser().getUserIcon());
    }

    /** Taps the view, picks a picture in the album and returns a cropped one. */
    private static void pickAndCrop(Activity activity, int id) {
        ShadowActivity screen = shadowOf(activity);
        tap(activity, id);
        // The first start that expects a result must be an album pick; answering it with a file
        // URI makes the screen start a crop, and the crop's answer carries a 200 by 200 bitmap in
        // the data extra.
        Intent pick = screen.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        screen.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        Intent crop = screen.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Bitmap cropped = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    @Test
    public void myHomeEntriesOpenTheSettingsScreens() throws Exception {
        MyHomeActivity my = myHome();
        // entries and screens are parallel arrays: entries[i] must open screens[i], so an added
        // entry needs its screen at the same index.
        int[] entries = { R.id.editBtn, R.id.editPassword, R.id.buildSSO, R.id.feedbackBtn, R.id.aboutMagicsBtn,
                R.id.myCircleBtn, R.id.myPraiseBtn, R.id.myBlacklist };
        Class<?>[] screens = { EditActivity.class, EditPasswordActivity.class, BindSSOActivity.class,
                FeedbackActivity.class, AboutHatuActivity.class, MyCircleActivity.class, MyPraiseListActivity.class,
                MyBlackListActivity.class };
        for (int i = 0; i < entries.length; i++) {
            // Each tap goes through the two-second wait in tap, so consecutive entries are not
            // taken as too quick; the started screens are only checked, not built.
            tap(my, entries[i]);
            assertEquals(screens[i].getName(), Waiting.nextStarted(my).getComponent().getClassName());
        }
    }

    @Test
    public void mySettingIsTheSameHub() throws Exception {
        saveMe();
        // MySettingActivity is built directly rather than through the hub, so saveMe is called
        // first to give it a current user.
        MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        EditPasswordActivity password = click(setting, R.id.editPassword, EditPasswordActivity.class);
        assertNotNull(password);

        // The settings screen is still used after click has built the password screen from it.
        tap(setting, R.id.myCircleRegion);
        tap(setting, R.id.region3);
        toast(setting.getString(R.string.save_success));
        assertEquals(-1, me.momentPrivacy);
    }

    // ---- nickname and avatar ----

    @Test
    public void aNewNicknameIsSavedAndMyHomeShowsIt() throws Exception {
        MyHomeActivity my = myHome();
        EditActivity edit = click(my, R.id.editBtn, EditActivity.class);
        tap(edit, R.id.nameNode);
        type(edit, R.id.name, "Lily");
        tap(edit, R.id.save);
        toast("保存成功");
        assertEquals("Lily", me.name);
        // idle lets the home screen, still alive behind the edit screen, run the update that shows
        // the new name.
        idle();
        assertEquals("Lily", text(my, R.id.username));
    }

    @Test
    public void anEmptyNicknameTakesTheCodesCheck() throws Exception {
        MyHomeActivity my = myHome();
        EditActivity edit = click(my, R.id.editBtn, EditActivity.class);
        tap(edit, R.id.nameNode);
        type(edit, R.id.name, "");
        tap(edit, R.id.save);
        // An empty name must be refused by the screen's own check without a request, so the store
        // keeps its default name, which for a new user equals its huid.
        assertEquals("用户名不能有特殊字符\n且不能少于1个字符！", ShadowToast.getTextOfLatestToast());
        assertEquals(me.huid, me.name);
    }

    @Test
    public void aPickedAvatarIsUploadedAsTheHeaderPicture() throws Exception {
        MyHomeActivity my = myHome();
        EditActivity edit = click(my, R.id.editBtn, EditActivity.class);
        pickAndCrop(edit, R.id.photoNode);
        toast("保存成功");
        assertTrue(me.avatar.contains("/img/res/avatar/"));
        assertEquals(me.avatar, PribeLorApplication.getCurrentUser().getUserIcon());
    }

    // ---- password ----

    @Test
    public void theNewPasswordIsSaved() throws Exception {
        MyHomeActivity my = myHome();
        EditPasswordActivity edit = click(my, R.id.editPassword, EditPasswordActivity.class);
        // The old password must match the one given to createUser in logIn.
        type(edit, R.id.oldPassword, "abc123");
        type(edit, R.id.newPassword, "xyz789");
        tap(edit, R.id.save);
        toast("修改成功");
        assertEquals("xyz789", me.passwd);
        assertEquals("xyz789", PribeLorApplication.getCurrentUser().getPassword());
        // A successful change also closes the screen.
        assertTrue(edit.isFinishing());
    }

    @Test
    public void aWrongOldOrAnEmptyNewPasswordTakesTheCodesChecks() throws Exception {
        MyHomeActivity my = myHome();
        EditPasswordActivity edit = click(my, R.id.editPassword, EditPasswordActivity.class);
        type(edit, R.id.oldPassword, "abc124");
        type(edit, R.id.newPassword, "xyz789");
        tap(edit, R.id.save);
        // The wrong old password is checked first; then the old password is corrected and only the
        // new one is emptied, so each toast comes from a single failing check.
        assertEquals("旧密码输入错误！", ShadowToast.getTextOfLatestToast());

        type(edit, R.id.oldPassword, "abc123");
        type(edit, R.id.newPassword, "");
        tap(edit, R.id.save);
        assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
        // Neither attempt reached the store, and the screen stays open for another try.
        assertEquals("abc123", me.passwd);
        assertFalse(edit.isFinishing());
    }

    // ---- SNS accounts ----

    @Test
    public void bindingGoesThroughTheSignInStandInAndUnbindingThroughTheBackend() throws Exception {
        MyHomeActivity my = myHome();
        BindSSOActivity bind = click(my, R.id.buildSSO, BindSSOActivity.class);
        // With no account bound, the QQ sign-in ends in the bind error toast, after which the mask
        // bar must be hidden again.
        tap(bind, R.id.qqBtn);
        toast(bind.getString(R.string.bind_error_text));
        idle();
        assertEquals(View.GONE, bind.findViewById(R.id.maskBar).getVisibility());

        // Types 0 and 1 are bound straight in the store, and saveMe refreshes the current user;
        // type 1 is the one the Sina button unbinds, as the later check on bindSnsTypes shows.
        Backend.store().bindSns(me, 0, "qq-1");
        Backend.store().bindSns(me, 1, "sina-1");
        saveMe();
        // The screen is opened again from the same home, because the first instance read the user
        // before these bindings.
        bind = click(my, R.id.buildSSO, BindSSOActivity.class);
        assertEquals(bind.getString(R.string.bind_state_text), text(bind, R.id.sinaBtn));
        tap(bind, R.id.sinaBtn);
        toast(bind.getString(R.string.unbind_success_text));
        assertFalse(me.bindSnsTypes.contains(1));
        assertEquals(bind.getString(R.string.unbind_state_text), text(bind, R.id.sinaBtn));
    }

    @Test
    public void theLastBoundAccountStays() throws Exception {
        // Binding before myHome means saveMe already carries this single QQ account.
        Backend.store().bindSns(me, 0, "qq-2");
        MyHomeActivity my = myHome();
        BindSSOActivity bind = click(my, R.id.buildSSO, BindSSOActivity.class);
        tap(bind, R.id.qqBtn);
        // Unbinding the only bound account is refused with an alert, and the store keeps type 0.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(bind.getString(R.string.at_least_one_of_the_bind),
                shadowOf(dialog).getMessage().toString());
        assertTrue(me.bindSnsTypes.contains(0));
    }

    // ---- feedback and about ----

    @Test
    public void feedbackIsSentToTheBackend() throws Exception {
        MyHomeActivity my = myHome();
        FeedbackActivity feedback = click(my, R.id.feedbackBtn, FeedbackActivity.class);
        type(feedback, R.id.feedback, "short");
        tap(feedback, R.id.sendBtn);
        // Text shorter than the screen's minimum is refused with a toast and nothing is sent.
        assertEquals("内容不能少于10个字符！", ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.feedback, "The camera could be faster.");
        tap(feedback, R.id.sendBtn);
        toast("上传成功");
        // The newest suggestion in the store is the one this send added; it is parsed again to
        // read its user_id and suggestion fields.
        JSONObject sent = new JSONObject(Backend.store().suggestions().get(Backend.store().suggestions().size() - 1).toString());
        assertEquals(me.id, sent.getString("user_id"));
        assertEquals("The camera could be faster.", sent.getString("suggestion"));
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheVersionAndFollowsThroughTheShareStandIn() throws Exception {
        MyHomeActivity my = myHome();
        AboutHatuActivity about = click(my, R.id.aboutMagicsBtn, AboutHatuActivity.class);
        // The version line is the app name, a full-width colon and 3.0.0.
        assertEquals(about.getString(R.string.app_name) + "：3.0.0", text(about, R.id.text_view_version_number));
        tap(about, R.id.focus_wb);
        toast(about.getString(R.string.follow_repeat_text));
    }

    // ---- clear cache ----

    @Test
    public void myHomeShowsTheCacheSizeAndEmptiesIt() throws Exception {
        // A 1 MiB file in the app's root directory makes the cache size show as 1.00MB; the size
        // appears some time after the screen starts, so the test waits for it.
        File root = new File(Constant.APP_MAGICS_ROOT_DIRECTORY);
        root.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(root, "cached.bin"));
        out.write(new byte[1024 * 1024]);
        out.close();

        final MyHomeActivity my = myHome();
        Waiting.until("the cache size", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return "1.00MB".equals(text(my, R.id.cacheNumber));
            }
        });
        tap(my, R.id.clearCacheBtn);
        // The clear button only opens an alert; the alert's positive button empties the cache.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        toast(my.getString(R.string.delete_success_text));
        assertEquals("0MB", text(my, R.id.cacheNumber));
        // Emptying removes the root directory itself, not just its files.
        assertFalse(root.exists());
    }

    @Test
    public void mySettingEmptiesTheCacheAfterItsConfirmDialog() throws Exception {
        File root = new File(Constant.APP_MAGICS_ROOT_DIRECTORY);
        root.mkdirs();
        // An empty file is enough, since this test checks the emptying and not the size.
        new File(root, "x").createNewFile();
        saveMe();
        MySettingActivity setting = Robolectric.buildActivity(MySettingActivity.class).setup().get();
        tap(setting, R.id.clearCacheBtn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // This dialog is found through ShadowDialog, not ShadowAlertDialog, so its OK button is
        // looked up by text in the dialog's view tree with button.
        button(dialog.getWindow().getDecorView(), setting.getString(android.R.string.ok)).performClick();
        toast(setting.getString(R.string.delete_success_text));
        assertEquals("0MB", text(setting, R.id.cacheNumber));
        // The folder's removal is waited for separately, after the toast and the 0MB text.
        Waiting.until("the cache folder removed", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return !new File(Constant.APP_MAGICS_ROOT_DIRECTORY).exists();
            }
        });
    }

    /**
     * Depth-first search for the first Button whose text equals text, visiting children in index
     * order; it returns null when none matches, and the caller's performClick would then throw.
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
}
