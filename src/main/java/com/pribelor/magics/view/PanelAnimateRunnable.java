/*
 * Works out and starts the slide that finishes a Panel's open or close after a drag, fling or tap.
 * Orientation 1 uses the vertical axis with trackY and contentHeight, and any other orientation
 * uses the horizontal axis with trackX and contentWidth; positions 0 and 2 move toward negative
 * offsets. It chooses start and end offsets and a duration, then either finishes at once or starts
 * a TranslateAnimation whose listener completes the change.
 */
package com.pribelor.magics.view;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * <p>
 * Drawer的动画<br>
 * 
 * 
 */
class PanelAnimateRunnable implements Runnable {
    final Panel panel;

    PanelAnimateRunnable(Panel drawer) {
        this.panel = drawer;
    }

    @Override
    public void run() {
        int dx;
        int dy;
        int edx;
        int edy;
        int duration;
        if (panel.state == PanelState.FLYING) {
            // Position 0 or 2 XOR positive velocity, e.g. position 0 with velocity 800 gives true
            // ^ true = false, so the panel expands; velocity -800 makes it shrink.
            panel.shrinking = (panel.position == 0 || panel.position == 2) ^ (panel.velocity > 0);
        }
        if (panel.orientation == 1) {
            // Shrinking slides from offset 0 to the full content size; expanding slides from the
            // full size back to 0.
            if (panel.shrinking) {
                edx = (edy = (dx = (dy = 0)));
                if (panel.position == 0) {
                    edy = -panel.contentHeight;
                } else {
                    edy = panel.contentHeight;
                }
            } else {
                if (panel.position == 0) {
                    edx = dx = 0;
                    edy = 0;
                    dy = -panel.contentHeight;
                } else {
                    edx = dx = 0;
                    edy = 0;
                    dy = panel.contentHeight;
                }
            }

            if (panel.state == PanelState.TRACKING) {
                // Finish at the end the panel is closer to
                if (Math.abs(panel.trackY - dy) < Math.abs(panel.trackY - edy)) {
                    panel.shrinking = !panel.shrinking;
                    edy = dy;
                }
                dy = (int) panel.trackY;
            } else if (panel.state == PanelState.FLYING) {
                dy = (int) panel.trackY;
            }

            if (panel.state == PanelState.FLYING && panel.linearFlying) {
                final float velocity = Math.abs(panel.velocity);
                // Linear flings take distance / speed, e.g. 300 px at 1500 px/s is 0.2 s, or 200
                // ms, with a floor of 20 ms.
                final float seconds = Math.abs((edy - dy) / velocity);
                duration = Math.max((int) (seconds * 1000), 20);
            } else {
                // Otherwise the full duration is scaled by the distance left, in integer math,
                // e.g. 750 ms * 100 / 300 = 250 ms.
                duration = panel.duration * Math.abs(edy - dy) / panel.contentHeight;
            }

        } else {
            if (panel.shrinking) {
                dx = edx = (dy = (edy = 0));
                if (panel.position == 2) {
                    edx = -panel.contentWidth;
                } else {
                    edx = panel.contentWidth;
                }
            } else {
                if (panel.position == 2) {
                    edy = dy = 0;
                    edx = 0;
                    dx = -panel.contentWidth;
                } else {
                    edy = dy = 0;
                    edx = 0;
                    dx = panel.contentWidth;
                }
            }

            if (panel.state == PanelState.TRACKING) {
                // Finish at the end the panel is closer to
                if (Math.abs(panel.trackX - dx) < Math.abs(panel.trackX - edx)) {
                    panel.shrinking = !panel.shrinking;
                    edx = dx;
                }
                dx = (int) panel.trackX;
            } else if (panel.state == PanelState.FLYING) {
                dx = (int) panel.trackX;
            }

            if (panel.state == PanelState.FLYING && panel.linearFlying) {
                final float velocity = Math.abs(panel.velocity);
                final float seconds = Math.abs((edx - dx) / velocity);
                duration = Math.max((int) (seconds * 1000), 20);
            } else {
                duration = panel.duration * Math.abs(edx - dx) / panel.contentWidth;
            }

        }
        // Track offsets are cleared so the next drag starts from zero.
        panel.trackX = panel.trackY = 0;

        // A zero duration means the panel is already at its end, so the same steps as
        // PanelAnimationListener.onAnimationEnd run here without an animation.
        if (duration == 0) {
            panel.state = PanelState.READY;
            if (panel.shrinking) {
                panel.content.setVisibility(View.GONE);
            }
            panel.postProcess();
        } else {
            TranslateAnimation anim = new TranslateAnimation(dx, edx, dy, edy);
            anim.setDuration(duration);
            anim.setAnimationListener(panel.animationListener);
            if (panel.state == PanelState.FLYING && panel.linearFlying) {
                // A linear curve keeps the slide at the measured fling speed; other cases use the
                // panel's interpolator if it has one.
                anim.setInterpolator(new LinearInterpolator());
            } else {
                if (panel.interpolator != null) {
                    anim.setInterpolator(panel.interpolator);
                }
            }

            panel.startAnimation(anim);
        }
    }
}
