package com.dratatec.basic;

/**
 * An activity that carries controllers (BaseController): it forwards its lifecycle, results,
 * broadcasts and protocol tasks to them.
 */
public interface ControllerHost
{
	public BaseActivity getHostActivity();
}
