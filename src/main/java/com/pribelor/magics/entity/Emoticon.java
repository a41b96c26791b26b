/*
 * Holds one emoticon record with its render image and can be written to and read from a Parcel
 * through EmoticonCreator. All fields except ctime, a long, and render_img are strings.
 */
package com.pribelor.magics.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Emoticon implements Parcelable {

    public String id;
    public String owner;
    public String data;
    public String file_map;
    public EmoticonRender render_img;
    public String mark;
    public String privacy;
    public String count;
    public String score;
    public long ctime;

    public Emoticon() {
    }


    /**
     * Must read in the same order writeToParcel writes: eight strings, the long ctime, then
     * render_img with EmoticonRender's class loader; a mismatch corrupts every later field.
     */
    protected Emoticon(Parcel in) {
        id = in.readString();
        owner = in.readString();
        data = in.readString();
        file_map = in.readString();
        mark = in.readString();
        privacy = in.readString();
        count = in.readString();
        score = in.readString();
        ctime = in.readLong();
        render_img = in.readParcelable(EmoticonRender.class.getClassLoader());
    }

    /**
     * Static CREATOR that the Parcelable contract requires.
     */
    public static final Creator<Emoticon> CREATOR = new EmoticonCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(owner);
        dest.writeString(data);
        dest.writeString(file_map);
        dest.writeString(mark);
        dest.writeString(privacy);
        dest.writeString(count);
        dest.writeString(score);
        dest.writeLong(ctime);
        dest.writeParcelable(render_img, 0);
    }

}
