/*
 * Carries one face record whose face_data string holds JSON landmark points, plus an optional
 * source image, and turns that JSON into FaceElement values. convertFaceElement reads a single
 * JSON object, while convertGifElement reads a JSON array and builds one element per entry. Both
 * build the image path as getImagePath does, appending source_img.name to what ServiceCodes.server
 * returns. The object is written to and read from a Parcel through EmojiFaceCreator, so the field
 * order in the Parcel constructor and in writeToParcel must stay in step.
 */
package com.pribelor.magics.entity;

import com.pribelor.magics.app.ServiceCodes;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.pribelor.magics.dto.FaceElement;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiFace implements Parcelable {

    public String id;
    public String owner;
    public String face_data;
    public EmoticonRender source_img;
    public String ctime;

    public EmojiFace() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, owner, face_data, ctime, then
     * source_img; reordering either side shifts every later value.
     */
    protected EmojiFace(Parcel in) {
        id = in.readString();
        owner = in.readString();
        face_data = in.readString();
        ctime = in.readString();
        source_img = in.readParcelable(EmoticonRender.class.getClassLoader());
    }

    /**
     * Parcelable requires this static CREATOR field; EmojiFaceCreator calls the protected Parcel
     * constructor.
     */
    public static final Creator<EmojiFace> CREATOR = new EmojiFaceCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns the empty string rather than null when source_img is missing, so callers always get
     * a non-null value.
     */
    public String getImagePath() {
        if (source_img != null) {
            String sourceName = source_img.name;
            return ServiceCodes.server("http://img.stickerstudio.example/expression/") + sourceName;
        }
        return "";
    }

    /**
     * Each of the four landmarks is optional: isNull is true for a missing key or a JSON null, and
     * that PointF then stays null. Example: face_data {"chin":{"x":1.5,"y":2}} gives chinCoor
     * (1.5, 2.0), the other three null and isSkipFace false. Any parse failure, such as a present
     * landmark without "y", sets isSkipFace true, while coordinates read before the failure stay
     * set.
     */
    public FaceElement convertFaceElement() {
        FaceElement element = new FaceElement();
        try {
            JSONObject jsonObject = new JSONObject(face_data);
            if (!jsonObject.isNull("chin")) {
                JSONObject chinObj = jsonObject.getJSONObject("chin");
                element.chinCoor = new PointF();
                element.chinCoor.x = (float) chinObj.getDouble("x");
                element.chinCoor.y = (float) chinObj.getDouble("y");
            }
            if (!jsonObject.isNull("mouth")) {
                JSONObject mouthObj = jsonObject.getJSONObject("mouth");
                element.mouthCoor = new PointF();
                element.mouthCoor.x = (float) mouthObj.getDouble("x");
                element.mouthCoor.y = (float) mouthObj.getDouble("y");
            }
            if (!jsonObject.isNull("right_eye")) {
                JSONObject rightEyeObj = jsonObject.getJSONObject("right_eye");
                element.rightEyesCoor = new PointF();
                element.rightEyesCoor.x = (float) rightEyeObj.getDouble("x");
                element.rightEyesCoor.y = (float) rightEyeObj.getDouble("y");
            }
            if (!jsonObject.isNull("left_eye")) {
                JSONObject leftEyeObj = jsonObject.getJSONObject("left_eye");
                element.leftEyesCoor = new PointF();
                element.leftEyesCoor.x = (float) leftEyeObj.getDouble("x");
                element.leftEyesCoor.y = (float) leftEyeObj.getDouble("y");
            }
            element.isSkipFace = false;

            // filePath stays unset when source_img is null, even though the landmarks were read.
            if (source_img != null) {
                String sourceName = source_img.name;
                element.filePath = ServiceCodes.server("http://img.stickerstudio.example/expression/") + sourceName;
            }
        } catch (Exception e) {
            e.printStackTrace();
            element.isSkipFace = true;
        }
        return element;
    }

    /**
     * face_data must be a JSON array of objects with the same landmark keys, and every entry gets
     * the same filePath. A failure on any entry clears the list, so a three-entry array whose
     * third mouth lacks "x" returns an empty list, never a partial one. isSkipFace is not set
     * here.
     */
    public ArrayList<FaceElement> convertGifElement() {
        ArrayList<FaceElement> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(face_data);
            int count = array.length();
            for (int i = 0; i < count; i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                FaceElement element = new FaceElement();
                if (!jsonObject.isNull("chin")) {
                    JSONObject chinObj = jsonObject.getJSONObject("chin");
                    element.chinCoor = new PointF();
                    element.chinCoor.x = (float) chinObj.getDouble("x");
                    element.chinCoor.y = (float) chinObj.getDouble("y");
                }
                if (!jsonObject.isNull("mouth")) {
                    JSONObject mouthObj = jsonObject.getJSONObject("mouth");
                    element.mouthCoor = new PointF();
                    element.mouthCoor.x = (float) mouthObj.getDouble("x");
                    element.mouthCoor.y = (float) mouthObj.getDouble("y");
                }
                if (!jsonObject.isNull("right_eye")) {
                    JSONObject rightEyeObj = jsonObject.getJSONObject("right_eye");
                    element.rightEyesCoor = new PointF();
                    element.rightEyesCoor.x = (float) rightEyeObj.getDouble("x");
                    element.rightEyesCoor.y = (float) rightEyeObj.getDouble("y");
                }
                if (!jsonObject.isNull("left_eye")) {
                    JSONObject leftEyeObj = jsonObject.getJSONObject("left_eye");
                    element.leftEyesCoor = new PointF();
                    element.leftEyesCoor.x = (float) leftEyeObj.getDouble("x");
                    element.leftEyesCoor.y = (float) leftEyeObj.getDouble("y");
                }

                if (source_img != null) {
                    String sourceName = source_img.name;
                    element.filePath = ServiceCodes.server("http://img.stickerstudio.example/expression/") + sourceName;
                }
                list.add(element);
            }
        } catch (Exception e) {
            e.printStackTrace();
            list.clear();
        }

        return list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(owner);
        dest.writeString(face_data);
        dest.writeString(ctime);
        // source_img goes last, matching the readParcelable call that uses EmoticonRender's class
        // loader.
        dest.writeParcelable(source_img, 0);
    }
}
