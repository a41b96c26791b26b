package com.evvarex.facemagices.model;

import java.util.ArrayList;

/** A group of magic items in the camera's sticker panel. */
public class MagicGroup {
    public String id;
    public String name;
    public ArrayList<MagicItem> items = new ArrayList<MagicItem>();
}
