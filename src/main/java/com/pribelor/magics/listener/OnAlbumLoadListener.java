package com.pribelor.magics.listener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Receives the pictures of the device's albums: all paths, and the paths by folder.
 */
public interface OnAlbumLoadListener {
	void onAlbumLoaded(List<String> bitmapPaths, Map<String, ArrayList<String>> folderPaths);
}
