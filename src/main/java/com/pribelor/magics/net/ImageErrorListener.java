/*
 * Volley error listener that sets the view's tag to "" when the request fails.
 */
package com.pribelor.magics.net;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ImageErrorListener implements Response.ErrorListener {
    final View view;

    ImageErrorListener(View imageView) {
        this.view = imageView;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        view.setTag("");
    }

}
