/*
 * Callback that receives a sender object and a float value.
 */
package com.pribelor.magics.camera;

public interface ICallback {
	void func(Object sender, float v);
}
