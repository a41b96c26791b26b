package com.pribelor.magics.view.StaggeredGrid;

/**
 * Backs EMPTY_STATE; its super state is null, so it parcels as a null parcelable.
 */
final class EmptyState extends ClassLoaderSavedState {
	// no state here.
}
