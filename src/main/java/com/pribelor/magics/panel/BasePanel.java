/*
 * Base for screen panels. It inflates a layout without attaching it and keeps the activity,
 * handler and inflater for subclasses. It sends clicks on bound views to one shared listener.
 * onShow, onViewClick and onData are empty hooks for subclasses to override. An intent can be
 * stored along with a flag telling whether one is set.
 */
package com.pribelor.magics.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BasePanel {
    protected View rootView;
    private Intent intent;
    private boolean intentSet;
    protected View.OnClickListener clickListener;
    public Activity activity;
    protected Handler handler;
    protected LayoutInflater inflater;

    public BasePanel(Activity activity, Handler handler, ViewGroup container, int layoutId, View.OnClickListener clickListener) {
        this.activity = activity;
        this.clickListener = clickListener;
        this.handler = handler;
        inflater = activity.getLayoutInflater();
        // Since attachToRoot is false, the caller must add the root view to a container itself.
        rootView = inflater.inflate(layoutId, container, false);

    }

    public View findView(int id) {
        return rootView.findViewById(id);
    }

    public void onShow() {

    }

    public boolean onViewClick(View view) {
        return false;
    }

    /**
     * Only the flag is reset. The stored intent reference stays, but hasIntent reports false.
     */
    public void clearIntent() {
        this.intentSet = false;
    }

    protected void bindClickById(int id) {
        bindClick(findView(id));
    }

    protected void bindClick(View view) {
        // A null view, such as an id missing from the layout, is skipped instead of throwing.
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    public boolean hasIntent() {
        return intentSet;
    }

    public void setIntent(Intent intent) {
        this.intentSet = true;
        this.intent = intent;
    }

    public void onData(String data) {

    }

    public View getRootView() {
        return rootView;
    }
}
