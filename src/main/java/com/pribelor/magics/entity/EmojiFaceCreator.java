/*
 * Parcelable.Creator for EmojiFace, rebuilding instances through its protected Parcel constructor
 * and allocating typed arrays of the requested size.
 */
package com.pribelor.magics.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class EmojiFaceCreator implements Parcelable.Creator<EmojiFace> {

    @Override
    public EmojiFace createFromParcel(Parcel in) {
        return new EmojiFace(in);
    }

    @Override
    public EmojiFace[] newArray(int size) {
        return new EmojiFace[size];
    }
}
