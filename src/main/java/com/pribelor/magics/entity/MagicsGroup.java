/*
 * Named group holding a list of MagicSticksContent subcategories; fields only.
 */
package com.pribelor.magics.entity;

import java.util.ArrayList;

public class MagicsGroup {
    public ArrayList<MagicSticksContent> subCategories;
    public String id;
    public String name;
}
