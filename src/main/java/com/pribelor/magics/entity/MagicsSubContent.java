/*
 * Holds one sub-entry with a cover image name, resolves the cover URL, and can be written to and
 * read from a Parcel through MagicsSubContentCreator.
 */
package com.pribelor.magics.entity;

import com.pribelor.magics.app.ServiceCodes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class MagicsSubContent implements Parcelable {

    public String id;
    public String name;
    public String cover_img;
    public int type = 0;

    public MagicsSubContent() {
    }

    /**
     * Reads id, name, cover_img in the order writeToParcel writes them.
     */
    protected MagicsSubContent(Parcel in) {
        id = in.readString();
        name = in.readString();
        cover_img = in.readString();
    }

    public static final Creator<MagicsSubContent> CREATOR = new MagicsSubContentCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        if (TextUtils.isEmpty(cover_img)) {
            return "";
        } else if (cover_img.startsWith("http://")) {
            return cover_img;
        } else {
            return ServiceCodes.server("http://img.stickerstudio.example/sticker/") + cover_img;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int f) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(cover_img);
    }
}
