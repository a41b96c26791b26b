/*
 * Callback base whose four hooks do nothing, so subclasses override only what they need.
 */
package com.pribelor.magics.view;

public abstract class SimpleCallback{

    public void onShow(){

    }

    public void onHide(){

    }

    public void onOpen(){

    }

    public void onClose(){

    }
}
