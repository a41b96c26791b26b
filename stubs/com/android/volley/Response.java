/*
 * Stand-in for Volley's com.android.volley.Response listener types. They are the renamed forms
 * com.a.a.x and com.a.a.w as well, so a listener written against the real names can be handed to
 * a request written against the renamed ones.
 */
package com.android.volley;

import com.a.a.ac;
import com.a.a.w;
import com.a.a.x;

public final class Response {
    private Response() {
    }

    public interface Listener<T> extends x<T> {
        void onResponse(T response);

        @Override
        default void a(T response) {
            onResponse(response);
        }
    }

    public interface ErrorListener extends w {
        void onErrorResponse(VolleyError error);

        @Override
        default void a(ac error) {
            onErrorResponse(error instanceof VolleyError ? (VolleyError) error : new VolleyError(error));
        }
    }
}
