/*
 * Represents an animated sticker shown from a file path. It can hold landmark sets for any number
 * of faces. getJson extends the StickerElement JSON with type 3 and a face_data array holding one
 * landmark object per face. toEntity reads the file path, image URL and that array back.
 * FaceElement instances are used only as landmark holders.
 */
package com.pribelor.magics.dto;

import android.app.Activity;
import android.graphics.PointF;

import com.pribelor.magics.utils.ListUtils;
import com.pribelor.magics.view.sticker.StickerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Gif元素
 */
public class GifElement extends StickerElement {

    public GifDrawable mGifDrawable;
    /**
     * One entry per detected face; only the landmark fields of each entry are used. It stays null
     * until toEntity sees a non-empty face_data array.
     */
    public ArrayList<FaceElement> mFaceLocation;

    public GifElement() {
    }

    public GifElement(Activity context) {
        super(context);
    }

    @Override
    public StickerView createView() {
        // The base bitmap view is reused, but its bitmap is normally null for a GIF, because
        // StickerElement.toEntity loads bitmaps only for types 2 and 4. The animation source is
        // handed over as a path instead.
        StickerView view = super.createView();
        view.setImageFilePath(filePath);
        return view;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject json = super.getJson();
        // Overwrites the type 2 written by StickerElement.getJson.
        json.put("emotion_type", String.valueOf(3));

        JSONArray faceList = new JSONArray();
        if (!ListUtils.isEmpty(mFaceLocation)) {
            // Each face becomes one array entry, even with no landmarks, so entries keep the same
            // index as mFaceLocation.
            for (int i = 0, count = mFaceLocation.size(); i < count; i++) {
                JSONObject jsonObject = new JSONObject();
                FaceElement element = mFaceLocation.get(i);

                if (element.leftEyesCoor != null) {
                    JSONObject left_eye = new JSONObject();
                    left_eye.put("x", element.leftEyesCoor.x);
                    left_eye.put("y", element.leftEyesCoor.y);

                    jsonObject.put("left_eye", left_eye);
                }

                if (element.rightEyesCoor != null) {
                    JSONObject right_eye = new JSONObject();
                    right_eye.put("x", element.rightEyesCoor.x);
                    right_eye.put("y", element.rightEyesCoor.y);

                    jsonObject.put("right_eye", right_eye);
                }

                if (element.mouthCoor != null) {
                    JSONObject mouth = new JSONObject();
                    mouth.put("x", element.mouthCoor.x);
                    mouth.put("y", element.mouthCoor.y);

                    jsonObject.put("mouth", mouth);
                }

                if (element.chinCoor != null) {
                    JSONObject chin = new JSONObject();
                    chin.put("x", element.chinCoor.x);
                    chin.put("y", element.chinCoor.y);

                    jsonObject.put("chin", chin);
                }

                faceList.put(jsonObject);
            }
        }

        // Always written; an empty array when ListUtils.isEmpty reports no faces.
        json.put("face_data", faceList);
        return json;
    }

    @Override
    public void toEntity(JSONObject json) throws JSONException {
        super.toEntity(json);

        // emotion_type is parsed from its string form, "3" to 3. A filePath under another type is
        // ignored here.
        if (!json.isNull("filePath") && json.getInt("emotion_type") == 3) {
            filePath = json.getString("filePath");
        }

        if (!json.isNull("image_url")) {
            mImageUrl = json.getString("image_url");
        }

        // Only the array form is read; the single-object form used by FaceElement is ignored.
        if (!json.isNull("face_data") && json.get("face_data") instanceof JSONArray) {
            if (json.getJSONArray("face_data").length() > 0) {
                JSONArray faceData = json.getJSONArray("face_data");
                // A non-empty array replaces any previous list; an empty or absent array leaves
                // the old list in place.
                mFaceLocation = new ArrayList<>();
                for (int i = 0, count = faceData.length(); i < count; i++) {
                    JSONObject jsonObject = faceData.getJSONObject(i);
                    FaceElement element = new FaceElement();

                    if (!jsonObject.isNull("chin")) {
                        JSONObject chin = jsonObject.getJSONObject("chin");
                        element.chinCoor = new PointF();
                        element.chinCoor.x = (float) chin.getDouble("x");
                        element.chinCoor.y = (float) chin.getDouble("y");
                    }

                    if (!jsonObject.isNull("mouth")) {
                        JSONObject mouth = jsonObject.getJSONObject("mouth");
                        element.mouthCoor = new PointF();
                        element.mouthCoor.x = (float) mouth.getDouble("x");
                        element.mouthCoor.y = (float) mouth.getDouble("y");
                    }

                    if (!jsonObject.isNull("right_eye")) {
                        JSONObject right_eye = jsonObject.getJSONObject("right_eye");
                        element.rightEyesCoor = new PointF();
                        element.rightEyesCoor.x = (float) right_eye.getDouble("x");
                        element.rightEyesCoor.y = (float) right_eye.getDouble("y");
                    }

                    if (!jsonObject.isNull("left_eye")) {
                        JSONObject left_eye = jsonObject.getJSONObject("left_eye");
                        element.leftEyesCoor = new PointF();
                        element.leftEyesCoor.x = (float) left_eye.getDouble("x");
                        element.leftEyesCoor.y = (float) left_eye.getDouble("y");
                    }

                    mFaceLocation.add(element);
                }
            }
        }
    }
}
