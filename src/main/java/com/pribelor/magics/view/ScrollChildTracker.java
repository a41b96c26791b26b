/*
 * A ColumnTracker whose top and bottom come from the list view's scroll child instead of from
 * scanning column children; its column index is Integer.MAX_VALUE.
 */
package com.pribelor.magics.view;

class ScrollChildTracker extends ColumnTracker {
    final MultiColumnListView listView;

    public ScrollChildTracker(MultiColumnListView multiColumnListView) {
        super(multiColumnListView, Integer.MAX_VALUE);
        this.listView = multiColumnListView;
    }

    @Override
    public int getColumnBottom() {
        return listView.getScrollChildBottom();
    }

    @Override
    public int getColumnTop() {
        return listView.getScrollChildTop();
    }
}
