/*
 * Holds red, green, blue and alpha color channels as floats.
 */
package com.pribelor.magics.dto;

/**
 * 字体颜色
 */
public class TextColor {
    public float alpha;
    public float b;
    public float g;
    public float r;
}
