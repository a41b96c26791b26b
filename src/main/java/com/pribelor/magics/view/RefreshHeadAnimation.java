package com.pribelor.magics.view;

/**
 * Pull header of the circle recommend screen: the text, arrow and progress header.
 */
public class RefreshHeadAnimation extends PullToRefreshTextHeader {
}
