/*
 * Parcelable.Creator for EmoticonRender, building instances from a Parcel via the protected
 * constructor and allocating arrays of the requested length.
 */
package com.pribelor.magics.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class EmoticonRenderCreator implements Parcelable.Creator<EmoticonRender> {

    @Override
    public EmoticonRender createFromParcel(Parcel in) {
        return new EmoticonRender(in);
    }

    @Override
    public EmoticonRender[] newArray(int size) {
        return new EmoticonRender[size];
    }

}
