/*
 * Parcelable.Creator for MagicsSubContent, rebuilding each instance through its protected Parcel
 * constructor and allocating arrays of the requested size.
 */
package com.pribelor.magics.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class MagicsSubContentCreator implements Parcelable.Creator<MagicsSubContent> {

    @Override
    public MagicsSubContent createFromParcel(Parcel in) {
        return new MagicsSubContent(in);
    }

    @Override
    public MagicsSubContent[] newArray(int size) {
        return new MagicsSubContent[size];
    }

}
