/*
 * Holds one content group with its list of MagicsSubContent entries and can be written to and read
 * from a Parcel through MagicSticksContentCreator.
 */
package com.pribelor.magics.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MagicSticksContent implements Parcelable {

    public int type;
    public String describe;
    public List<MagicsSubContent> subPackages;
    public String id;
    public String name;

    public MagicSticksContent() {
    }

    /**
     * subPackages is created first because readList adds into an existing list; the read order of
     * type, list, id, name must match writeToParcel.
     */
    protected MagicSticksContent(Parcel in) {
        type = in.readInt();
        subPackages = new ArrayList<>();
        in.readList(subPackages, MagicsSubContent.class.getClassLoader());
        id = in.readString();
        name = in.readString();
    }

    public static final Creator<MagicSticksContent> CREATOR = new MagicSticksContentCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeInt(type);
        dest.writeList(subPackages);
        dest.writeString(id);
        dest.writeString(name);
    }
}
