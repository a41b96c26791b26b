/*
 * A sticker package, with its id and name, that can be written to and read back from a Parcel.
 */
package com.evvarex.facemagices.model;

import android.os.Parcel;
import android.os.Parcelable;

/** A sticker package of a category: its id and name. */
public class StickerPackage implements Parcelable {
    public static final Creator<StickerPackage> CREATOR = new Creator<StickerPackage>() {
        @Override
        public StickerPackage createFromParcel(Parcel in) {
            // The fields are read in the order writeToParcel writes them, id then name. Changing
            // one order without the other would swap the two values.
            StickerPackage pack = new StickerPackage();
            pack.id = in.readString();
            pack.name = in.readString();
            return pack;
        }

        @Override
        public StickerPackage[] newArray(int size) {
            return new StickerPackage[size];
        }
    };
    public String id;
    public String name;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }
}
