/*
 * Launches the app under Robolectric the way the launcher would. It starts the Backend server,
 * mounts external storage, then builds the package's launch activity and follows each activity
 * that screen starts by itself. Each hop runs the main looper for up to six seconds while waiting
 * for the next started intent. The walk stops when no intent comes or after five hops, and prints
 * where it ended.
 */
package com.pribelor.magics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Starts the program in its host: the backend stand-in, then the manifest's launcher activity,
 * following the screens it opens by itself and printing each one.
 * Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        StandIn.backend();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The five-hop cap ends the walk even if screens keep forwarding to one another.
        for (int hop = 0; intent != null && hop < 5; hop++) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Screen: " + screen.getName());
            intent = null;
            long end = System.currentTimeMillis() + 6000;
            while (intent == null && System.currentTimeMillis() < end) {
                // Background work posts back to the main looper, so the looper is advanced in 100
                // ms steps while the real thread sleeps briefly to let other threads run.
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(20);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        System.out.println("Reached the screen above; it waits for the user.");
    }
}
