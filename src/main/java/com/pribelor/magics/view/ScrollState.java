/*
 * Marks a scroll as idle or as moving left or right.
 */
package com.pribelor.magics.view;

enum ScrollState{
    IDLE, GOING_LEFT, GOING_RIGHT;
}
