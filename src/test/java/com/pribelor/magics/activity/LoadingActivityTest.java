/*
 * Robolectric tests of the splash screen's routing: each test launches LoadingActivity the way the
 * launcher would, then checks which screen it starts next or which dialog it shows. Storage is set
 * to mounted before every test. Only the third test overrides it to removed, so only that test
 * reaches the exit-dialog path. The second test saves a user and a tag before launching, which
 * turns the next screen from login into main.
 */
package com.pribelor.magics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.pribelor.magics.Waiting;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.UserInfoBean;
import com.pribelor.magics.model.TagModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Before
    public void mountStorageCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds the activity with a MAIN/LAUNCHER intent and runs setup(), which takes it through
     * create, start and resume before returning it.
     */
    private LoadingActivity launch() {
        return Robolectric.buildActivity(LoadingActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    @Test
    public void withNoUserTheSplashOpensLogin() {
        Intent next = Waiting.nextStarted(launch());
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withASavedUserAndTagsTheSplashOpensTheWelcomeScreen() throws Exception {
        UserInfoBean user = new UserInfoBean();
        user.setId("42");
        PribeLorApplication.saveUserInfoToLocal(RuntimeEnvironment.getApplication(), user);
        TagModel.saveTag(RuntimeEnvironment.getApplication(), "photo");
        Intent next = Waiting.nextStarted(launch());
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void withNoStorageCardOnlyTheExitDialogShows() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        LoadingActivity splash = launch();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted to the main looper, so the finishing check sees its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
