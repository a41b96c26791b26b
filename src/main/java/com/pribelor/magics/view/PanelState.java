/*
 * Panel states; the shown listeners set TRACKING on drag, FLYING on fling, and ANIMATING then
 * READY around the slide.
 */
package com.pribelor.magics.view;

/**
 * 枚举 Drawer的状态<br>
 * 
 * 
 */
enum PanelState {

    ABOUT_TO_ANIMATE, ANIMATING, READY, TRACKING, FLYING, CLICK
}
