/*
 * Robolectric tests that run the password and login screens against the Backend.store() server and
 * wait for their asynchronous callbacks. setUp creates a Store user whose password is "abc123" and
 * logs it in, both as PribeLorApplication's current user and as the locally saved copy; tearDown
 * clears the current user. changePassword fills in and submits EditPasswordActivity, then blocks
 * until a toast appears, which marks the request's end. The tests then check the toast, whether
 * the screen finished, and the password on both the Store record and the current user. The avatar
 * test stores a PNG, saves a login-history entry that points at it, and waits for the history row
 * to show the loaded bitmap.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dratatec.basic.prefs.SharedPrefsHelper;
import com.dratatec.basic.util.AppUtils;
import com.pribelor.magics.R;
import com.pribelor.magics.StandIn;
import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.entity.UserInfoCache;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import backend.Store;

/** Requests through HttpClient2 to the backend stand-in, and images loaded from it. */
@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * The Store's record of the logged-in user; tests read its passwd to see whether the server
     * side changed.
     */
    private Store.User account;

    @Before
    public void setUp() throws Exception {
        // Marks external storage as mounted, so code that checks Environment's storage state finds
        // it mounted under Robolectric.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StandIn.backend();
        // createUser's argument becomes the password, as the assertions on account.passwd
        // ("abc123") show.
        account = Backend.store().createUser("abc123");
        logIn(account.accessToken);
    }

    @After
    public void tearDown() {
        PribeLorApplication.setUser(null);
    }

    private void logIn(String accessToken) throws Exception {
        // Takes the Store's JSON for the user and overrides access_token, so the same account can
        // be logged in with the issued token or with "expired".
        JSONObject json = new JSONObject(account.toJson(true).toString()).put("access_token", accessToken);
        UserInfoBean user = new UserInfoBean(json);
        PribeLorApplication.setUser(user);
        // Sets both the in-memory user and the local copy, so the two agree for every screen that
        // reads either.
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(), user);
    }

    private EditPasswordActivity changePassword(String oldPassword, String newPassword) {
        // setup() runs create, start and resume, so the views are inflated before they are looked
        // up.
        EditPasswordActivity screen = Robolectric.buildActivity(EditPasswordActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.oldPassword)).setText(oldPassword);
        ((EditText) screen.findViewById(R.id.newPassword)).setText(newPassword);
        // The click only starts the request. Both the success path and the failure path end in a
        // toast, so the wait below serves both tests.
        screen.findViewById(R.id.save).performClick();
        Waiting.until("the answer of the stand-in", new Waiting.Condition() {
            @Override
            public boolean holds() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        return screen;
    }

    @Test
    public void aRequestReachesTheStandInAndItsCallback() {
        EditPasswordActivity screen = changePassword("abc123", "xyz789");
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // On success the screen finishes, and the new password reaches both the server record and
        // the current user.
        assertTrue(screen.isFinishing());
        assertEquals("xyz789", account.passwd);
        assertEquals("xyz789", PribeLorApplication.getCurrentUser().getPassword());
    }

    @Test
    public void aFailingRequestReachesTheErrorCallback() throws Exception {
        // Logs in again with the token "expired" before opening the screen. The request then
        // fails: failure toast, the screen stays open, and the stored password is unchanged.
        logIn("expired");
        EditPasswordActivity screen = changePassword("abc123", "xyz789");
        assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("abc123", account.passwd);
    }

    @Test
    public void anAvatarFromTheStandInIsShownOnTheLoginScreen() throws Exception {
        // A 100x40 RGB image encoded as PNG in memory. putFile returns the stored name, which
        // forms the /img/res/avatar/ URL under the magics.server property.
        BufferedImage picture = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        String name = Backend.store().putFile("avatar", ".png", "image/png", png.toByteArray());
        String icon = System.getProperty("magics.server") + "/img/res/avatar/" + name;
        // the login history entry as EditPasswordChangeTask saves it
        new SharedPrefsHelper(RuntimeEnvironment.getApplication()).putString("LOGIN_USER_HISTORY_FILE_NAME",
                account.huid, AppUtils.getGson().toJson(new UserInfoCache(account.name, account.huid, "abc123", icon)));

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final ViewGroup history = (ViewGroup) login.findViewById(R.id.historyUserList);
        // The one saved history entry gives exactly one row.
        assertEquals(1, history.getChildCount());
        Waiting.until("the avatar loaded", new Waiting.Condition() {
            @Override
            public boolean holds() {
                // Polls until the row's background is a BitmapDrawable, that is, until the
                // asynchronous image load has set it.
                return history.getChildAt(0).getBackground() instanceof BitmapDrawable;
            }
        });
        Bitmap avatar = ((BitmapDrawable) history.getChildAt(0).getBackground()).getBitmap();
        // the 100x40 picture, scaled to the 50dp cell and cut to a circle
        int cell = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, login.getResources().getDisplayMetrics());
        // Both sides are expected to equal the picture's 40-pixel side scaled by cell/100, so the
        // result is square for the circle. For example, a cell of 50 pixels gives 50*40/100 = 20
        // by 20. Integer division truncates any fraction.
        assertEquals(cell * 40 / 100, avatar.getWidth());
        assertEquals(cell * 40 / 100, avatar.getHeight());
    }
}
