/*
 * Haxe NME game activity that stores the launching intent's "argument" extra in a static field.
 * Static methods let the game code read it and finish with an OK or cancelled result.
 */
package com.pribelor.magics;

import android.os.Bundle;
import android.util.Log;

import org.haxe.nme.GameActivity;

public class MainActivity extends GameActivity {

	private static final String TAG = "MainActivity";
	private static String argument = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("TAG", "代码执行到 MainActivity extends org.haxe.nme.GameActivity");
		argument = getIntent().getStringExtra("argument");
	}

	public static String getArgument() {
		return argument;
	}

	public static void close(boolean isOK) {
		getInstance().setResult(isOK ? RESULT_OK : RESULT_CANCELED);
		getInstance().finish();
	}

}
