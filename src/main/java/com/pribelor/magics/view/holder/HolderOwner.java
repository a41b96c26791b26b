package com.pribelor.magics.view.holder;

/**
 * Marks the adapter or view that a ViewHolder belongs to.
 */
public interface HolderOwner {
}
