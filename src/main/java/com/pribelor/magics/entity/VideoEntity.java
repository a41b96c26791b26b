/*
 * Holder for one video file, using public fields without accessors.
 */
package com.pribelor.magics.entity;

public class VideoEntity {

    public int ID;
    public String title;
    public int duration;
    public String filePath;
    public int size;
}
