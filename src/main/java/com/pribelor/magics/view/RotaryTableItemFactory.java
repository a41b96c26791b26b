package com.pribelor.magics.view;

import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;

import com.pribelor.magics.R;

import java.util.List;

/**
 * Builds rotary table items that all use the launcher icon bitmap, each placed on the table's
 * circle around its center.
 */
public class RotaryTableItemFactory implements RotaryTableItemProvider {

	final RotaryTableView view;
	
	private List<String> labels;
	
	public RotaryTableItemFactory (RotaryTableView view, List labels) {
		this.view = view;
		this.labels = labels;
	}
	
	@Override
	public RotaryTableItem createItem(int position) {
		RotaryTableItem item = new RotaryTableItem(view);
		item.bitmap = ((BitmapDrawable) view.getResources().getDrawable(R.drawable.ic_launcher)).getBitmap();
		// The angle argument steps by 30 per position, so position 3 passes 90. The resulting
		// point is truncated to integers.
		PointF item_location = view.pointOnCircle(view.centerX, view.centerY, view.radius, 30 * position);
		item.left = (int) item_location.x;
		item.top = (int) item_location.y;
		return item;
	}

}
