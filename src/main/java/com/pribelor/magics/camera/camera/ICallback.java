/*
 * Declares one callback that receives an arbitrary object and a float scale.
 */
package com.pribelor.magics.camera.camera;

public interface ICallback
{
	public void func(Object s1, float scale);	
}
