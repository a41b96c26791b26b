/*
 * Holds an integer constant named for taking a photo.
 */
package com.pribelor.magics.camera;

public class ComInfo {
	public static final int PHOTO_TAKE = 2;
}
