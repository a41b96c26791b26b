/*
 * Holds one chosen scene for ArSceneSelectedActivity: a label, a name and an image Uri, each set
 * through a plain setter.
 */
package com.pribelor.magics.activity;

import android.net.Uri;

class ArSceneSelection {
    private String label;
    private String name;
    /**
     * Null until setImageUri is called.
     */
    private Uri imageUri;
    final ArSceneSelectedActivity activity;

    ArSceneSelection(ArSceneSelectedActivity arSceneSelectedActivity) {
        this.activity = arSceneSelectedActivity;
    }

    public String getName() {
        return this.name;
    }

    public void setImageUri(Uri imageUri) {
        this.imageUri = imageUri;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Uri getImageUri() {
        return this.imageUri;
    }

    public void setName(String name) {
        this.name = name;
    }
}
