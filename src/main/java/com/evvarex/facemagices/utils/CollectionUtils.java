/*
 * Treats a null list the same as a list with no elements.
 */
package com.evvarex.facemagices.utils;

import java.util.List;

public final class CollectionUtils {
	private CollectionUtils() {
	}

	public static boolean isEmpty(List<?> list) {
		return list == null || list.isEmpty();
	}
}
