/*
 * Plain holder for a GIF overlay, with no persistence annotations: its URL, left and top position,
 * width and height, a Z rotation and a scale.
 */
package com.pribelor.magics.entity;

public class GifArBean {
    private String url;
    private float left;
    private float top;
    private float width;
    private float height;
    private float rotZ;
    /**
     * Unlike the float geometry fields, scale is kept as a String, so callers handle it as text.
     */
    private String scale;
    
    public float getHeight() {
        return height;
    }
    public float getLeft() {
        return left;
    }
    public float getRotZ() {
        return rotZ;
    }
    public String getScale() {
        return scale;
    }
    public float getTop() {
        return top;
    }
    public String getUrl() {
        return url;
    }
    public float getWidth() {
        return width;
    }
    public void setHeight(float height) {
        this.height = height;
    }
    public void setLeft(float left) {
        this.left = left;
    }
    public void setRotZ(float rotZ) {
        this.rotZ = rotZ;
    }
    public void setScale(String scale) {
        this.scale = scale;
    }
    public void setTop(float top) {
        this.top = top;
    }
    public void setUrl(String url) {
        this.url = url;
    }
    public void setWidth(float width) {
        this.width = width;
    }
    
}
