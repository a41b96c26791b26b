/*
 * Parcelable.Creator for MagicSticksContent, rebuilding each instance through its protected Parcel
 * constructor and allocating arrays of the requested size.
 */
package com.pribelor.magics.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class MagicSticksContentCreator implements Parcelable.Creator<MagicSticksContent> {

    @Override
    public MagicSticksContent createFromParcel(Parcel in) {
        return new MagicSticksContent(in);
    }

    @Override
    public MagicSticksContent[] newArray(int size) {
        return new MagicSticksContent[size];
    }

}
