/*
 * A Parcelable creator for StickerCategory, which passes the parcel to its Parcel constructor and
 * allocates StickerCategory arrays of the requested size.
 */
package com.evvarex.facemagices.model;

import android.os.Parcel;
import android.os.Parcelable;

final class StickerCategoryCreator implements Parcelable.Creator<StickerCategory> {
    @Override
    public StickerCategory createFromParcel(Parcel in) {
        return new StickerCategory(in);
    }

    @Override
    public StickerCategory[] newArray(int size) {
        return new StickerCategory[size];
    }
}
