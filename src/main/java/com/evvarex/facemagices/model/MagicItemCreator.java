/*
 * A Parcelable creator that rebuilds a MagicItem through its Parcel constructor and allocates
 * MagicItem arrays of the requested size.
 */
package com.evvarex.facemagices.model;

import android.os.Parcel;
import android.os.Parcelable;

final class MagicItemCreator implements Parcelable.Creator<MagicItem> {
    @Override
    public MagicItem createFromParcel(Parcel in) {
        return new MagicItem(in);
    }

    @Override
    public MagicItem[] newArray(int size) {
        return new MagicItem[size];
    }
}
