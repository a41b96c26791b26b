package com.pribelor.magics.view.StaggeredGrid;

import android.os.Parcel;
import android.os.Parcelable;

/** A {@link android.os.Parcelable} with a override {@link ClassLoader}. */
public abstract class ClassLoaderSavedState implements Parcelable {
	/** State constant representing no saved state. */
	public static final ClassLoaderSavedState EMPTY_STATE = new EmptyState();

	private Parcelable mSuperState = EMPTY_STATE;
	private ClassLoader mClassLoader = null;

	/**
	 * Constructor used to make empty state.
	 */
	ClassLoaderSavedState() {
		// Used by EmptyState, so getSuperState on EMPTY_STATE returns null.
		mSuperState = null;
		mClassLoader = null;
	}

	/**
	 * Constructor called by derived classes when creating their saved state objects.
	 * 
	 * @param superState
	 *            The state of the superclass of this view.
	 * @param classLoader
	 *            The class loader to use to un-parcel concrete contents.
	 */
	protected ClassLoaderSavedState(Parcelable superState, ClassLoader classLoader) {
		mClassLoader = classLoader;
		// A null superState is rejected; callers with nothing to save pass EMPTY_STATE instead.
		if (superState == null) {
			throw new IllegalArgumentException("superState must not be null");
		}
		// EMPTY_STATE is stored as null, so writeToParcel writes a null parcelable and the Parcel
		// constructor maps that null back to EMPTY_STATE.
		mSuperState = superState != EMPTY_STATE ? superState : null;
	}

	/** Constructor for use by {@link #CREATOR}. */
	protected ClassLoaderSavedState(Parcel in) {
		final Parcelable superState = in.readParcelable(mClassLoader);
		mSuperState = superState != null ? superState : EMPTY_STATE;
	}

	public final Parcelable getSuperState() {
		return mSuperState;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(mSuperState, flags);
	}

	public static final Creator<ClassLoaderSavedState> CREATOR = new Creator<ClassLoaderSavedState>() {
		@Override
		public ClassLoaderSavedState createFromParcel(Parcel in) {
			// The class is abstract, so unparcelling builds an anonymous subclass that carries
			// only the super state.
			return new ClassLoaderSavedState(in) {
			};
		}

		@Override
		public ClassLoaderSavedState[] newArray(int size) {
			return new ClassLoaderSavedState[size];
		}
	};
}
