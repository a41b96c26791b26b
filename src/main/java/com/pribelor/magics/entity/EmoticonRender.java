/*
 * Describes a rendered image by name and size, resolves its full URL, and is written to and read
 * from a Parcel through EmoticonRenderCreator.
 */
package com.pribelor.magics.entity;

import com.pribelor.magics.app.ServiceCodes;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class EmoticonRender implements Parcelable {

    public String id;
    public String name;
    public float width;
    public float height;
    public long ctime;
    public String img_server;

    public EmoticonRender() {
    }

    /**
     * Field order here must match writeToParcel: id, name, width, height, ctime, img_server.
     */
    protected EmoticonRender(Parcel in) {
        id = in.readString();
        name = in.readString();
        width = in.readFloat();
        height = in.readFloat();
        ctime = in.readLong();
        img_server = in.readString();
    }

    public static final Creator<EmoticonRender> CREATOR = new EmoticonRenderCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    public String getImageUrl() {
        if (TextUtils.isEmpty(name)) {
            return "";
        } else if (name.startsWith("http://")) {
            return name;
        } else {
            return ServiceCodes.server("http://img.stickerstudio.example/expression/") + name;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeLong(ctime);
        dest.writeString(img_server);
    }
}
