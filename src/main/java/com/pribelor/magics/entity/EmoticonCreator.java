/*
 * Parcelable.Creator for Emoticon: builds each instance from a Parcel through the protected
 * constructor and allocates Emoticon arrays.
 */
package com.pribelor.magics.entity;

import android.os.Parcel;
import android.os.Parcelable;

final class EmoticonCreator implements Parcelable.Creator<Emoticon> {

    @Override
    public Emoticon createFromParcel(Parcel in) {
        return new Emoticon(in);
    }

    @Override
    public Emoticon[] newArray(int size) {
        return new Emoticon[size];
    }

}
