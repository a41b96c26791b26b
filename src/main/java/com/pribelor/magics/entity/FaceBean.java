/*
 * Groups four XyBean points under the same keys, chin, left_eye, mouth and right_eye, that
 * EmojiFace.convertFaceElement reads from face_data; it has plain accessors and no logic.
 */
package com.pribelor.magics.entity;

public class FaceBean {
    /**
     * Package-private fields, so outside the package only the accessors reach them.
     */
    XyBean chin;
    XyBean left_eye;
    XyBean mouth;
    XyBean right_eye;

    public XyBean getChin() {
        return chin;
    }

    public XyBean getLeft_eye() {
        return left_eye;
    }

    public XyBean getMouth() {
        return mouth;
    }

    public XyBean getRight_eye() {
        return right_eye;
    }

    public void setChin(XyBean chin) {
        this.chin = chin;
    }

    public void setLeft_eye(XyBean left_eye) {
        this.left_eye = left_eye;
    }

    public void setMouth(XyBean mouth) {
        this.mouth = mouth;
    }

    public void setRight_eye(XyBean right_eye) {
        this.right_eye = right_eye;
    }
}
