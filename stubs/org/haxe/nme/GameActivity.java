/*
 * Stand-in for the Haxe NME engine's host activity (org.haxe.nme.GameActivity). The engine (native
 * code and its renderer) is not part of this build: the activity shows an empty view and keeps
 * track of the running instance.
 */
package org.haxe.nme;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class GameActivity extends Activity {
    private static GameActivity instance;

    public static GameActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(new View(this));
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
