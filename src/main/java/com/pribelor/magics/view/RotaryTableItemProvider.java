/*
 * Supplies the rotary table item for a given position.
 */
package com.pribelor.magics.view;

public interface RotaryTableItemProvider {

	public RotaryTableItem createItem(int position);

}
