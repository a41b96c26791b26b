/*
 * Exercises the account flows against the Backend server under Robolectric. It covers logging in
 * with a huid and password, one-key registration with profile completion, and third-party
 * sign-ins. It also covers the welcome screen's routing with or without a saved user, opened push
 * notifications and logging out. Screens are started from the intents the previous screen started
 * and driven by clicks, and both the app's saved user and the store's records are checked. Each
 * test starts with no current user, and @After waits through StandIn.quiet so background work
 * cannot spill into the next test.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.wxapi.WXEntryActivity;
import com.easemob.chat.EMChatManager;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.SignedInPlatform;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        app = RuntimeEnvironment.getApplication();
        // Each test starts with no user in memory; tests that need one save it locally with
        // savedUser.
        PribeLorApplication.setUser(null);
    }

    /** A chat login still running when the next test resets the user would fail and stay pending. */
    @After
    public void letTheChatLoginFinish() {
        StandIn.quiet();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so its views are ready to
        // click.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void assertStarted(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static void waitForToast(final String text) {
        Waiting.until("the message " + text, new Waiting.Condition() {
            @Override
            public boolean holds() {
                // The expected text is compared with equals, so a toast that has not appeared yet
                // (null) keeps the wait going.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private LoginActivity loginScreen() {
        return start(LoginActivity.class, new Intent(app, LoginActivity.class));
    }

    private static void logIn(LoginActivity login, String huid, String password) {
        ((EditText) login.findViewById(R.id.username)).setText(huid);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The fields are filled directly and the click submits them, with no keyboard events
        // involved.
        login.findViewById(R.id.login_btn).performClick();
    }

    /** Waits out the screens' guard against double clicks. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private void setDeviceId(String deviceId) {
        // Each test that registers sets its own device id, so one test's per-device registration
        // count in the store does not reach another.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(deviceId);
    }

    /** The welcome screen without a saved user, once its register and login buttons show. */
    private MainActivity welcomeWithoutUser() {
        final MainActivity welcome = start(MainActivity.class, new Intent(app, MainActivity.class));
        Waiting.until("the register and login buttons", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // relative_layout2 becoming visible is taken as the sign that the welcome screen
                // found no saved user.
                return welcome.findViewById(R.id.relative_layout2).getVisibility() == View.VISIBLE;
            }
        });
        return welcome;
    }

    private LoginActivity registerScreen() {
        MainActivity welcome = welcomeWithoutUser();
        welcome.findViewById(R.id.btn_register_login).performClick();
        Intent next = Waiting.nextStarted(welcome);
        // The welcome screen's register button opens LoginActivity with the "register" extra set,
        // and the test follows that intent.
        assertTrue(next.getBooleanExtra("register", false));
        return start(LoginActivity.class, next);
    }

    private Store.User savedUser() throws Exception {
        Store.User user = Backend.store().createUser("pass123");
        // Saves the user locally the way the login screens do but without a login, so screens
        // start as if the user had logged in before.
        PribeLorApplication.saveUserInfoToLocal(app, new UserInfoBean(new JSONObject(user.toJson(true).toString())));
        return user;
    }

    @Test
    public void logInWithHuidAndPasswordSavesTheUserAndOpensHome() throws Exception {
        Store.User user = Backend.store().createUser("pass123");
        LoginActivity login = loginScreen();
        logIn(login, user.huid, "pass123");
        // Success means HomeActivity3 is started, the saved JSON carries the store's user id, and
        // the in-memory user holds the store's access token.
        assertStarted(HomeActivity3.class, Waiting.nextStarted(login));
        JSONObject saved = new JSONObject(PribeLorApplication.getUserInfoFromLocal(app));
        assertEquals(user.id, saved.getString("id"));
        assertEquals(user.accessToken, PribeLorApplication.getCurrentUser().getAccessToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheMessageAndStays() {
        Store.User user = Backend.store().createUser("pass123");
        LoginActivity login = loginScreen();
        logIn(login, user.huid, "wrong99");
        // The mismatch message comes from the app's own strings; nothing is saved, and the button
        // is enabled again for another try.
        waitForToast(login.getString(R.string.huid_and_password_does_not_match));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(PribeLorApplication.getUserInfoFromLocal(app));
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
    }

    @Test
    public void anEmptyFieldShowsTheRuleAndSendsNothing() {
        LoginActivity login = loginScreen();
        logIn(login, "80000001", "");
        // The empty password is caught on the screen itself: the rule message is there at once
        // without a wait, and no loading dialog or request starts.
        assertEquals(login.getString(R.string.password_rule_length), ShadowToast.getTextOfLatestToast());
        assertFalse(login.loadingDialog.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void oneKeyRegisterFromTheWelcomeScreenCompletesTheProfileAndOpensHome() {
        setDeviceId("device-register");
        LoginActivity register = registerScreen();
        // One-key registration moves on to the profile editor by itself, without a second click.
        Intent editor = Waiting.nextStarted(register);
        assertStarted(ProfileEditorActivity.class, editor);
        // The store user is looked up by the id the app now holds, so the later asserts read the
        // store's own copy after the profile is saved.
        Store.User user = Backend.store().userById(PribeLorApplication.getCurrentUser().getId());
        ProfileEditorActivity profile = start(ProfileEditorActivity.class, editor);
        assertEquals(user.huid, ((EditText) profile.findViewById(R.id.username)).getText().toString());
        ((EditText) profile.findViewById(R.id.username)).setText("Nick");
        ((EditText) profile.findViewById(R.id.password)).setText("newpw1");
        // This first save comes before the gender and photo are set; the later save, after pause,
        // is the one that must reach home.
        profile.findViewById(R.id.loginBtn).performClick();
        ((RadioGroup) profile.findViewById(R.id.sexGroup)).getChildAt(1).performClick();
        // pause separates the clicks so the later ones are not swallowed as double clicks.
        pause();
        profile.findViewById(R.id.photoImage).performClick();
        Intent pick = shadowOf(profile).getNextStartedActivity();
        // The photo is chosen in two steps: the pick intent is answered with a content URI, then
        // the crop intent with a 200 by 200 bitmap under "data".
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(profile).getNextStartedActivity();
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
        pause();
        profile.findViewById(R.id.loginBtn).performClick();
        assertStarted(HomeActivity3.class, Waiting.nextStarted(profile));
        // The store's user object is checked directly: the name, the password, gender 1 for the
        // second radio button, and an uploaded avatar path.
        assertEquals("Nick", user.name);
        assertEquals("newpw1", user.passwd);
        assertEquals(1, user.gender);
        assertTrue(user.avatar.contains("/img/res/avatar/"));
        assertEquals(user.avatar, PribeLorApplication.getCurrentUser().getUserIcon());
        assertEquals("newpw1", PribeLorApplication.getCurrentUser().getPassword());
    }

    @Test
    public void theRegisterButtonAfterLogOutKeepsTheLoginScreenUntilTheProfileIsSaved() {
        setDeviceId("device-register-again");
        welcomeWithoutUser(); // reads the device id, as at each start
        // "state" "1" is the extra that the log-out screens put on the login intent, as the
        // log-out tests below assert.
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class).putExtra("state", "1"));
        login.findViewById(R.id.register_btn).performClick();
        Intent editor = Waiting.nextStarted(login);
        assertStarted(ProfileEditorActivity.class, editor);
        // Unlike registration from the welcome screen, the login screen stays open under the
        // profile editor and is finished only once home opens.
        assertFalse(login.isFinishing());
        ProfileEditorActivity profile = start(ProfileEditorActivity.class, editor);
        ((EditText) profile.findViewById(R.id.username)).setText("Nick");
        ((EditText) profile.findViewById(R.id.password)).setText("newpw1");
        profile.findViewById(R.id.loginBtn).performClick();
        pause();
        profile.findViewById(R.id.loginBtn).performClick();
        assertStarted(HomeActivity3.class, Waiting.nextStarted(profile));
        assertTrue(login.isFinishing());
    }

    @Test
    public void withoutThePhoneStatePermissionTheWelcomeScreenStillShowsItsButtons() {
        // The shadow TelephonyManager refuses the phone-state permission, so reading the device id
        // is denied.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        MainActivity welcome = welcomeWithoutUser();
        assertFalse(welcome.isFinishing());
        assertTrue(welcome.findViewById(R.id.btn_register_login).isShown());
        assertTrue(welcome.findViewById(R.id.btn_other_login).isShown());
    }

    @Test
    public void registeringOverTheDevicesQuotaShowsTheMessage() {
        setDeviceId("device-quota");
        // Counts MAX_AUTO_REGISTER registrations for this device first, so the next one-key
        // registration is over the quota.
        for (int i = 0; i < Store.MAX_AUTO_REGISTER; i++) {
            Backend.store().countRegistration("device-quota");
        }
        LoginActivity register = registerScreen();
        waitForToast(register.getString(R.string.sign_ups_run_out));
        assertNull(shadowOf(register).getNextStartedActivity());
        assertNull(PribeLorApplication.getUserInfoFromLocal(app));
    }

    @Test
    public void sinaAndQZoneSignInAnswerAsNotLoggedInAndTheScreenStays() {
        final LoginActivity login = loginScreen();
        for (int button : new int[] { R.id.sinaBtn, R.id.qqBtn }) {
            // Resetting the toasts before each button keeps the previous button's failure message
            // from satisfying the wait.
            ShadowToast.reset();
            // pause keeps the second button's click from falling inside the double-click guard
            // after the first.
            pause();
            login.findViewById(button).performClick();
            assertTrue(login.loadingDialog.isShowing());
            waitForToast("登录失败，请稍后重试！");
            assertFalse(login.loadingDialog.isShowing());
        }
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSignedInPlatformsTokenLogsInThroughSnsLogin() {
        LoginActivity login = loginScreen();
        // Calls the login screen's success callback directly with a fixed Weibo account, as if a
        // sign-in had just finished.
        login.onSuccess(new SignedInPlatform(login, "SinaWeibo", "weibo-77", "Weibo Name", "token-77"));
        assertStarted(HomeActivity3.class, Waiting.nextStarted(login));
        UserInfoBean user = PribeLorApplication.getCurrentUser();
        assertEquals("Weibo Name", user.getUserName());
        // The store links the account under SNS type 1 and the id "weibo-77", and the app's
        // current user must be that store user.
        assertEquals(user.getId(), Backend.store().snsUser(1, "weibo-77").id);
    }

    @Test
    public void weChatSignInWithoutWeChatEndsInTheCancelMessage() {
        ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup();
        LoginActivity login = controller.get();
        login.findViewById(R.id.wxBtn).performClick();
        assertTrue(login.loadingDialog.isShowing());
        // Pausing and resuming the activity acts as a return from WeChat with no answer. On
        // resume, the pending sign-in ends with the cancel message and the dialog closes.
        controller.pause().resume();
        assertEquals(login.getString(R.string.oauth_cancel), ShadowToast.getTextOfLatestToast());
        assertFalse(login.loadingDialog.isShowing());
    }

    @Test
    public void weChatsDeniedAnswerReachesTheLoginScreenThroughTheEntryScreensBroadcast() {
        LoginActivity login = loginScreen();
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent(app, WXEntryActivity.class));
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // The denied answer is handed straight to onResp. The entry screen finishes, and once the
        // looper runs, the login screen shows the failure message.
        entry.onResp(denied);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertEquals(login.getString(R.string.oauth_failure), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withASavedUserTheWelcomeScreenOpensHomeWithThePushExtras() throws Exception {
        // Unlike the migration test below, the welcome screen is first opened once with no user.
        // After that, a saved user goes straight to home instead of to the autoLogin login screen.
        welcomeWithoutUser();
        Store.User user = savedUser();
        Intent push = new Intent(app, MainActivity.class).putExtra("targetType", "type2")
                .putExtra("fromId", "10001").putExtra("fromName", "Ann");
        MainActivity welcome = start(MainActivity.class, push);
        Intent home = Waiting.nextStarted(welcome);
        assertStarted(HomeActivity3.class, home);
        // The push extras targetType, fromId and fromName are copied onto the home intent.
        assertEquals("type2", home.getStringExtra("targetType"));
        assertEquals("10001", home.getStringExtra("fromId"));
        assertEquals("Ann", home.getStringExtra("fromName"));
        assertEquals(user.id, PribeLorApplication.getCurrentUser().getId());
    }

    @Test
    public void theOneTimeMigrationLogsTheSavedUserInAgain() throws Exception {
        Store.User user = savedUser();
        MainActivity welcome = start(MainActivity.class, new Intent(app, MainActivity.class));
        Intent next = Waiting.nextStarted(welcome);
        assertStarted(LoginActivity.class, next);
        assertTrue(next.getBooleanExtra("autoLogin", false));
        // The migration removes the saved user and sends it to login with "autoLogin"; that login
        // then succeeds and opens home as the same user.
        assertNull(PribeLorApplication.getUserInfoFromLocal(app));
        LoginActivity login = start(LoginActivity.class, next);
        assertStarted(HomeActivity3.class, Waiting.nextStarted(login));
        assertEquals(user.id, PribeLorApplication.getCurrentUser().getId());
    }

    @Test
    public void anOpenedPushNotificationGoesThroughTheSplashToTheWelcomeScreen() {
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra(JPushInterface.EXTRA_ALERT, "new photo");
        // The broadcast is sent to the app's own package with the notification-opened action and
        // the package as category, which is how the push receiver is matched.
        app.sendBroadcast(opened);
        shadowOf(Looper.getMainLooper()).idle();
        Intent splash = shadowOf(app).getNextStartedActivity();
        assertStarted(LoadingActivity.class, splash);
        // The splash screen gets "flag" set to "message" and then opens the welcome screen.
        assertEquals("message", splash.getStringExtra("flag"));
        LoadingActivity loading = start(LoadingActivity.class, splash);
        assertStarted(MainActivity.class, Waiting.nextStarted(loading));
        Intent weChat = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // Also checks that the manifest registers AppRegister as the first receiver for the WeChat
        // refresh action.
        assertEquals("com.pribelor.magics.receiver.AppRegister", app.getPackageManager()
                .queryBroadcastReceivers(weChat, 0).get(0).activityInfo.name);
    }

    @Test
    public void logOutFromMyHomeClearsTheUserAndTheChatLoginAndOpensLogin() throws Exception {
        Store.User user = savedUser();
        // A chat login is made first so the test can see the logout end the connection.
        EMChatManager.getInstance().login(user.id, "token", null);
        Waiting.until("the chat login", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return EMChatManager.getInstance().isConnected();
            }
        });
        // HomeActivity3 stays open under My Home so the test can check that logging out also
        // finishes the screens below.
        ActivityController<HomeActivity3> under = Robolectric.buildActivity(HomeActivity3.class,
                new Intent(app, HomeActivity3.class)).setup();
        MyHomeActivity home = start(MyHomeActivity.class, new Intent(app, MyHomeActivity.class));
        home.findViewById(R.id.logout).performClick();
        // Confirms the logout dialog with its positive button.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent next = Waiting.nextStarted(home);
        assertStarted(LoginActivity.class, next);
        // only the login screen stays open: home closes with the screens under it
        assertTrue(home.isFinishing());
        assertTrue(under.get().isFinishing());
        // Ends the lower activity's lifecycle once its finishing has been checked.
        under.pause().stop().destroy();
        // "state" "1" on the login intent marks that the login screen was opened by a logout.
        assertEquals("1", next.getStringExtra("state"));
        assertNull(PribeLorApplication.getUserInfoFromLocal(app));
        assertNull(PribeLorApplication.getCurrentUser());
        Waiting.until("the chat logout", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return !EMChatManager.getInstance().isConnected();
            }
        });
    }

    @Test
    public void logOutFromTheSettingsHubAlsoClearsTheUserAndTheChatLogin() throws Exception {
        Store.User user = savedUser();
        EMChatManager.getInstance().login(user.id, "token", null);
        MySettingActivity setting = start(MySettingActivity.class, new Intent(app, MySettingActivity.class));
        setting.findViewById(R.id.logout).performClick();
        // This dialog is not an AlertDialog, so its confirm button is found by walking the decor
        // view for the button labelled with the platform's OK string.
        okButton(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performClick();
        Intent next = Waiting.nextStarted(setting);
        assertStarted(LoginActivity.class, next);
        assertEquals("1", next.getStringExtra("state"));
        assertNull(PribeLorApplication.getUserInfoFromLocal(app));
        Waiting.until("the chat logout", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return !EMChatManager.getInstance().isConnected();
            }
        });
    }

    private static View okButton(View view) {
        // The match is by the button's text against android.R.string.ok, read in the view's own
        // context.
        if (view instanceof Button && ((Button) view).getText().toString().equals(view.getContext().getString(android.R.string.ok))) {
            return view;
        }
        // The search is depth-first and returns the first match. A view that is not a ViewGroup
        // checks only itself, and null comes back when nothing matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = okButton(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
