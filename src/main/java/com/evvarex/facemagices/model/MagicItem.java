/*
 * Data for one magic sticker item, which can travel by Parcel, by Java serialization or as JSON.
 * parseJson fills an existing instance from snake_case keys and parses the nested render_img
 * object through RenderImage.fromJson. toJson writes the same keys back, so its output can be fed
 * to parseJson again. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them. type, position, selected and ratio travel only through the parcel, never through
 * JSON.
 */
package com.evvarex.facemagices.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvarex.facemagices.data.JsonConvertible;
import com.evvarex.facemagices.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MagicItem implements Parcelable, JsonConvertible, Serializable {
    /**
     * Parcelable needs a public static field named exactly CREATOR to rebuild instances from a
     * Parcel.
     */
    public static final Creator<MagicItem> CREATOR = new MagicItemCreator();
    public int type;
    public String id;
    public String zipFileName;
    public String pkgId;
    public String downloadedNum;
    public String usedNum;
    public String score;
    public String mark;
    public String ctime;
    public RenderImage renderImage;
    /**
     * Defaults to -1 for a new item and is not touched by parseJson.
     */
    public int position = -1;
    public boolean selected = false;
    public float ratio;
    public String filePath;

    public MagicItem() {
    }

    /**
     * The read order must match writeToParcel field for field: type, id, zipFileName, pkgId,
     * downloadedNum, usedNum, score, mark, ctime, renderImage, position, ratio, filePath, then
     * selected. Any reordering shifts every later field.
     */
    protected MagicItem(Parcel in) {
        type = in.readInt();
        id = in.readString();
        zipFileName = in.readString();
        pkgId = in.readString();
        downloadedNum = in.readString();
        usedNum = in.readString();
        score = in.readString();
        mark = in.readString();
        ctime = in.readString();
        renderImage = in.readParcelable(RenderImage.class.getClassLoader());
        position = in.readInt();
        ratio = in.readFloat();
        filePath = in.readString();
        // Any nonzero byte reads back as true, matching the 1 or 0 that writeToParcel writes.
        selected = in.readByte() != 0;
    }

    @Override
    public Object parseJson(Object item, JSONObject jsonObject) throws JSONException {
        // Fills and returns the same instance it was given; an argument that is not a MagicItem is
        // returned unchanged.
        if (item instanceof MagicItem) {
            MagicItem ret = (MagicItem) item;
            ret.id = JsonUtils.getString(jsonObject, "id");
            ret.zipFileName = JsonUtils.getString(jsonObject, "zip_file_name");
            ret.pkgId = JsonUtils.getString(jsonObject, "pkg_id");
            ret.downloadedNum = JsonUtils.getString(jsonObject, "downloaded_num");
            ret.usedNum = JsonUtils.getString(jsonObject, "used_num");
            ret.score = JsonUtils.getString(jsonObject, "score");
            ret.mark = JsonUtils.getString(jsonObject, "mark");
            ret.ctime = JsonUtils.getString(jsonObject, "ctime");
            // Unlike the other keys, this one is camelCase; toJson writes the same key, so a round
            // trip keeps filePath.
            ret.filePath = JsonUtils.getString(jsonObject, "filePath");
            // isNull is true both for a missing key and for JSON null, so in either case
            // renderImage keeps its previous value (null on a fresh item).
            if (!jsonObject.isNull("render_img")) {
                ret.renderImage = new RenderImage();
                ret.renderImage = (RenderImage) RenderImage.fromJson(ret.renderImage, jsonObject.getJSONObject("render_img"));
            }
            return item;
        }
        return item;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        // org.json's put with a null value removes the key, so null fields are left out of the
        // output rather than written as null.
        jsonObject.put("id", id);
        jsonObject.put("zip_file_name", zipFileName);
        jsonObject.put("pkg_id", pkgId);
        jsonObject.put("downloaded_num", downloadedNum);
        jsonObject.put("used_num", usedNum);
        jsonObject.put("score", score);
        jsonObject.put("mark", mark);
        jsonObject.put("ctime", ctime);
        jsonObject.put("filePath", filePath);
        // The nested keys match what RenderImage.fromJson reads, with renderId under "id" and
        // imgServer under "img_server". A null renderImage omits render_img, which parseJson then
        // skips.
        if (renderImage != null) {
            JSONObject renderJson = new JSONObject();
            renderJson.put("name", renderImage.name);
            renderJson.put("width", renderImage.width);
            renderJson.put("height", renderImage.height);
            renderJson.put("ctime", renderImage.ctime);
            renderJson.put("img_server", renderImage.imgServer);
            renderJson.put("id", renderImage.renderId);
            jsonObject.put("render_img", renderJson);
        }
        return jsonObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(id);
        dest.writeString(zipFileName);
        dest.writeString(pkgId);
        dest.writeString(downloadedNum);
        dest.writeString(usedNum);
        dest.writeString(score);
        dest.writeString(mark);
        dest.writeString(ctime);
        // The nested parcelable sits between ctime and position, and the reading constructor must
        // read it at the same point.
        dest.writeParcelable(renderImage, flags);
        dest.writeInt(position);
        dest.writeFloat(ratio);
        dest.writeString(filePath);
        dest.writeByte((byte) (selected ? 1 : 0));
    }
}
