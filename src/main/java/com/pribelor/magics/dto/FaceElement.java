/*
 * Adds facial landmark points to a bitmap sticker: left and right eye, mouth and chin. getJson
 * marks the element as type 4 and writes the landmarks under a face_data object, unless isSkipFace
 * is set. toEntity reads them back from that object, on top of the geometry and bitmap loading
 * done by StickerElement. The Parcelable form carries only the landmarks, filePath and the skip
 * flag.
 */
package com.pribelor.magics.dto;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pribelor.magics.view.sticker.StickerView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸元素
 */
public class FaceElement extends StickerElement implements Parcelable {
    /**
     * A null point means the landmark is unknown; getJson omits it and toEntity leaves it as is
     * when the key is absent.
     */
    public PointF leftEyesCoor, rightEyesCoor;
    public PointF mouthCoor, chinCoor;

    /**
     * When true, getJson keeps type 2 from StickerElement and writes an empty face_data object.
     */
    public boolean isSkipFace = false;

    @Override
    public StickerView createView() {
        // Delegates to StickerElement, so a face is shown as a BitmapStickerView.
        return super.createView();
    }

    public FaceElement(Activity context) {
        super(context);
    }

    /**
     * Context stays null; GifElement builds these to hold per-face landmarks only.
     */
    public FaceElement() {

    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject json = super.getJson();
        JSONObject faceData = new JSONObject();

        if (!isSkipFace) {
            json.put("emotion_type", String.valueOf(4));

            if (leftEyesCoor != null) {
                JSONObject left_eye = new JSONObject();
                left_eye.put("x", leftEyesCoor.x);
                left_eye.put("y", leftEyesCoor.y);
                faceData.put("left_eye", left_eye);
            }

            if (rightEyesCoor != null) {
                JSONObject right_eye = new JSONObject();
                right_eye.put("x", rightEyesCoor.x);
                right_eye.put("y", rightEyesCoor.y);
                faceData.put("right_eye", right_eye);
            }

            if (mouthCoor != null) {
                JSONObject mouth = new JSONObject();
                mouth.put("x", mouthCoor.x);
                mouth.put("y", mouthCoor.y);
                faceData.put("mouth", mouth);
            }

            if (chinCoor != null) {
                JSONObject chin = new JSONObject();
                chin.put("x", chinCoor.x);
                chin.put("y", chinCoor.y);
                faceData.put("chin", chin);
            }
        }

        // face_data is written on every call; it is an empty object when faces are skipped or no
        // landmark is set.
        json.put("face_data", faceData);
        return json;
    }

    /**
     * Assigns the other element's PointF references, so both elements share the same point
     * objects; geometry and file fields are not copied.
     */
    public void setParam(FaceElement faceElement) {
        leftEyesCoor = faceElement.leftEyesCoor;
        rightEyesCoor = faceElement.rightEyesCoor;
        mouthCoor = faceElement.mouthCoor;
        chinCoor = faceElement.chinCoor;
    }

    @Override
    public void toEntity(JSONObject json) throws JSONException {
        super.toEntity(json);

        // Only an object form is read here; if face_data is absent, null or a JSONArray, as
        // GifElement writes it, the landmarks stay unchanged.
        if (!json.isNull("face_data") && json.get("face_data") instanceof JSONObject) {
            if (json.getJSONObject("face_data").length() > 0) {
                JSONObject faceData = json.getJSONObject("face_data");

                // A missing landmark key leaves the existing field untouched rather than clearing
                // it.
                if (!faceData.isNull("chin")) {
                    JSONObject chin = faceData.getJSONObject("chin");
                    chinCoor = new PointF();
                    chinCoor.x = (float) chin.getDouble("x");
                    chinCoor.y = (float) chin.getDouble("y");
                }

                if (!faceData.isNull("mouth")) {
                    JSONObject mouth = faceData.getJSONObject("mouth");
                    mouthCoor = new PointF();
                    mouthCoor.x = (float) mouth.getDouble("x");
                    mouthCoor.y = (float) mouth.getDouble("y");
                }

                if (!faceData.isNull("right_eye")) {
                    JSONObject right_eye = faceData.getJSONObject("right_eye");
                    rightEyesCoor = new PointF();
                    rightEyesCoor.x = (float) right_eye.getDouble("x");
                    rightEyesCoor.y = (float) right_eye.getDouble("y");
                }

                if (!faceData.isNull("left_eye")) {
                    JSONObject left_eye = faceData.getJSONObject("left_eye");
                    leftEyesCoor = new PointF();
                    leftEyesCoor.x = (float) left_eye.getDouble("x");
                    leftEyesCoor.y = (float) left_eye.getDouble("y");
                }
            }
        }
    }

    /**
     * Reads must follow the order of writeToParcel. The implicit StickerElement() call leaves the
     * context null, and geometry, bitmap and mImageUrl are not restored.
     */
    protected FaceElement(Parcel in) {
        leftEyesCoor = in.readParcelable(PointF.class.getClassLoader());
        rightEyesCoor = in.readParcelable(PointF.class.getClassLoader());
        mouthCoor = in.readParcelable(PointF.class.getClassLoader());
        chinCoor = in.readParcelable(PointF.class.getClassLoader());
        filePath = in.readString();
        isSkipFace = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Flags 0 are passed to each nested PointF; a null point is written and read back as null.
        dest.writeParcelable(leftEyesCoor, 0);
        dest.writeParcelable(rightEyesCoor, 0);
        dest.writeParcelable(mouthCoor, 0);
        dest.writeParcelable(chinCoor, 0);
        dest.writeString(filePath);
        dest.writeByte(isSkipFace ? (byte) 1 : (byte) 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; it rebuilds elements through the protected Parcel constructor.
     */
    public static final Creator<FaceElement> CREATOR = new Creator<FaceElement>() {
        @Override
        public FaceElement createFromParcel(Parcel in) {
            return new FaceElement(in);
        }

        @Override
        public FaceElement[] newArray(int size) {
            return new FaceElement[size];
        }
    };
}
