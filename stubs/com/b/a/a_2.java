/*
 * Stand-in under a renamed (obfuscated) name of NineOldAndroids' com.nineoldandroids.view.ViewHelper;
 * each method hands on to the real one.
 */
package com.b.a;

import android.view.View;

import com.nineoldandroids.view.ViewHelper;

public final class a_2 {
    private a_2() {
    }

    /** setAlpha */
    public static void a(View view, float alpha) {
        ViewHelper.setAlpha(view, alpha);
    }

    /** setRotation */
    public static void d(View view, float rotation) {
        ViewHelper.setRotation(view, rotation);
    }

    /** getTranslationX */
    public static float g(View view) {
        return ViewHelper.getTranslationX(view);
    }

    /** setScaleX */
    public static void g(View view, float scaleX) {
        ViewHelper.setScaleX(view, scaleX);
    }

    /** getTranslationY */
    public static float h(View view) {
        return ViewHelper.getTranslationY(view);
    }

    /** setScaleY */
    public static void h(View view, float scaleY) {
        ViewHelper.setScaleY(view, scaleY);
    }

    /** setTranslationX */
    public static void i(View view, float translationX) {
        ViewHelper.setTranslationX(view, translationX);
    }

    /** setTranslationY */
    public static void j(View view, float translationY) {
        ViewHelper.setTranslationY(view, translationY);
    }
}
