package com.pribelor.magics.view;

/**
 * Pull header of the emoji screens: the text, arrow and progress header.
 */
public class HeadAnimation extends PullToRefreshTextHeader {
}
