/*
 * Holds two integer constants used as fixed code values.
 */
package com.pribelor.magics.camera.camera;

/**
 * 
 * 功能描述：通用基本信息，应用中经常使用的一些唯一化的ID放在此类
 * 
 */
public class ComInfo {
	/** 拍摄 */
	public final static int PHOTO_TAKE = 0x02;
	public static final int PHOTO_TAKING_SELECT_AR = 1001;
}
