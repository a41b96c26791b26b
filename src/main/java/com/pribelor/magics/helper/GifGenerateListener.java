package com.pribelor.magics.helper;

/**
 * Result of a GIF generation: status 1 is a failure, status 2 carries the GIF file's path.
 */
public interface GifGenerateListener {
	void onGifGenerated(int status, Object data);
}
