/*
 * A parcelable sticker category made of a name, a cover URL, a list of StickerPackage and a sort
 * order. It is written to and read from a Parcel in that same field order.
 */
package com.evvarex.facemagices.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class StickerCategory implements Parcelable {
    public static final Creator<StickerCategory> CREATOR = new StickerCategoryCreator();
    public String name;
    public String coverUrl;
    public ArrayList<StickerPackage> packages;
    public int sortOrder;

    public StickerCategory() {
    }

    protected StickerCategory(Parcel in) {
        name = in.readString();
        coverUrl = in.readString();
        // Pairs with writeTypedList in writeToParcel; a null packages list is written as length -1
        // and reads back as null.
        packages = in.createTypedArrayList(StickerPackage.CREATOR);
        sortOrder = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(coverUrl);
        dest.writeTypedList(packages);
        dest.writeInt(sortOrder);
    }
}
