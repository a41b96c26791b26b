/*
 * Holds the name, size and server details of an item's render image, and can travel by Parcel or
 * Java serialization. fromJson fills an existing instance from JSON, reading the same keys that
 * MagicItem.toJson writes for render_img.
 */
package com.evvarex.facemagices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvarex.facemagices.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RenderImage implements Parcelable, Serializable {
    public static final Creator<RenderImage> CREATOR = new RenderImageCreator();
    public String name;
    public float width;
    public float height;
    public String ctime;
    public String imgServer;
    public String renderId;

    public RenderImage() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: name, width, height, ctime,
     * imgServer, renderId.
     */
    protected RenderImage(Parcel in) {
        name = in.readString();
        width = in.readFloat();
        height = in.readFloat();
        ctime = in.readString();
        imgServer = in.readString();
        renderId = in.readString();
    }

    /**
     * Mutates and returns the very object passed in, which is why callers cast the result. An
     * argument that is not a RenderImage comes back untouched.
     */
    public static Object fromJson(Object objectJson, JSONObject jsonObject) throws JSONException {
        if (objectJson instanceof RenderImage) {
            RenderImage ret = (RenderImage) objectJson;
            ret.name = JsonUtils.getString(jsonObject, "name");
            ret.width = JsonUtils.getFloat(jsonObject, "width");
            ret.height = JsonUtils.getFloat(jsonObject, "height");
            ret.ctime = JsonUtils.getString(jsonObject, "ctime");
            ret.imgServer = JsonUtils.getString(jsonObject, "img_server");
            // The JSON key "id" fills renderId, not a field named id.
            ret.renderId = JsonUtils.getString(jsonObject, "id");
        }
        return objectJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeFloat(width);
        dest.writeFloat(height);
        dest.writeString(ctime);
        dest.writeString(imgServer);
        dest.writeString(renderId);
    }
}
