/*
 * Names the page transition styles that can be chosen.
 */
package com.pribelor.magics.view;

public enum TransitionEffect {
    Standard,
    Tablet,
    CubeIn,
    CubeOut,
    FlipVertical,
    FlipHorizontal,
    Stack,
    ZoomIn,
    ZoomOut,
    RotateUp,
    RotateDown,
    Accordion
}
