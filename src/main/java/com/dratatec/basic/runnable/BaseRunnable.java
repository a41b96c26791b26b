package com.dratatec.basic.runnable;

/**
 * Work handed to a confirm dialog (or a handler); run() is called on the main thread.
 */
public abstract class BaseRunnable implements Runnable
{
}
