package com.pribelor.magics.entity;

/**
 * A point of a face landmark ("x", "y").
 */
public class XyBean {
    float x;
    float y;
}
