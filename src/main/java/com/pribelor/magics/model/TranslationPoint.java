/*
 * Holds an x, y offset used when moving between screens, with factory methods that give the fixed
 * offsets for the login, camera and game screens.
 */
package com.pribelor.magics.model;

/**
 * 用于两个界面之间的转换
 */
public class TranslationPoint {

	public float x;

	public float y;

	public TranslationPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public TranslationPoint() {

	}
	
	/**
	 * 登录界面的平移位置
	 */
	public static TranslationPoint getTranslationPointlogin() {
		// Each factory builds a new point per call, so a caller can change x or y without
		// affecting other callers.
		TranslationPoint point = new TranslationPoint(0, 180);
		return point;
	}

	/**
	 * 相机界面的平移位置
	 */
	public static TranslationPoint getTranslationPointcamear() {
		TranslationPoint point = new TranslationPoint(-150, -120);
		return point;
	}
	
	/**
	 * 游戏界面的平移位置
	 */
	public static TranslationPoint getTranslationPointgame() {
		TranslationPoint point = new TranslationPoint(150, -120);
		return point;
	}

	@Override
	public String toString() {
		return "TranslationPoint [x=" + x + ", y=" + y + "]";
	}
}
