package com.pribelor.magics.view;

import android.view.View;

/**
 * Tracks one list column by the left edge its children share; full-width children count as part of
 * every column.
 */
class ColumnTracker {
    int offset;
    int columnLeft;
    private int defaultTop;
    private int defaultBottom;
    final MultiColumnListView listView;
    private int columnIndex ;


    public ColumnTracker(MultiColumnListView multiColumnListView, int columnIndex) {
        listView = multiColumnListView;
        defaultTop = 0;
        defaultBottom = 0;
        this.columnIndex = columnIndex ;
    }

    public int getColumnLeft() {
        return columnLeft;
    }

    /**
     * Moves this column's children and all full-width children vertically by delta; a delta of
     * zero does nothing.
     */
    public void offsetColumn(int delta) {
        if (delta != 0) {
            int childCount = listView.getChildCount();

            // Loop through all the children and change their tops and bottoms
            for (int i = 0; i < childCount; i++) {
                // Get the child that represents the row
                View child = listView.getChildAt(i);

                // Check if the child is in the column and then update the top and bottom
                if (child.getLeft() == columnLeft || listView.isFullWidthChild(child)) {
                    child.offsetTopAndBottom(delta);
                }
            }
        }
    }

    public int getOffset() {
        return offset;
    }

    public int getColumnIndex() {
        return columnIndex ;
    }

    public int getColumnBottom() {
        int childCount = listView.getChildCount();

        int bottom = Integer.MIN_VALUE;
        // Loop through the visible children of this column to find the lowest bottom.
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (child.getLeft() == columnLeft || listView.isFullWidthChild(child)) {
                if (bottom < child.getBottom()) {
                    bottom = child.getBottom();
                }
            }
        }

        // A column with no visible children reports defaultBottom.
        return bottom == Integer.MIN_VALUE ? defaultBottom : bottom;
    }

    public int getColumnTop() {
        int childCount = listView.getChildCount();

        int top = Integer.MAX_VALUE;
        // Loop through the visible children of this column to find the highest top.
        for (int i = 0; i < childCount; i++) {
            View child = listView.getChildAt(i);
            if (child.getLeft() == columnLeft || listView.isFullWidthChild(child)) {
                if (top > child.getTop()) {
                    top = child.getTop();
                }
            }
        }

        // A column with no visible children reports defaultTop, which is 0.
        return top == Integer.MAX_VALUE ? defaultTop : top;
    }

    public void resetTop() {
        defaultTop = 0;
        // Once the column empties, its bottom is reported as the top it has now.
        defaultBottom = getColumnTop();
    }

    public void reset() {
        defaultTop = 0;
        defaultBottom = 0;
    }
}
