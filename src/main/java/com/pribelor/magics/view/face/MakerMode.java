package com.pribelor.magics.view.face;

/**
 * Which marker of FaceMakerView is being touched; NOMAKER when none.
 */
public enum MakerMode {
	NOMAKER, LEFTEYES, RIGHTEYES, MOUTH, CHIN
}
