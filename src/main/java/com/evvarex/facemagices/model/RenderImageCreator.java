/*
 * A Parcelable creator for RenderImage: createFromParcel passes the parcel to RenderImage's Parcel
 * constructor, and newArray allocates typed arrays.
 */
package com.evvarex.facemagices.model;

import android.os.Parcel;
import android.os.Parcelable;

final class RenderImageCreator implements Parcelable.Creator<RenderImage> {
    @Override
    public RenderImage createFromParcel(Parcel in) {
        return new RenderImage(in);
    }

    @Override
    public RenderImage[] newArray(int size) {
        return new RenderImage[size];
    }
}
