/*
 * Stand-in for Volley's com.android.volley.VolleyError. It is the renamed form com.a.a.ac as well,
 * so listeners written against either name receive the same errors.
 */
package com.android.volley;

import com.a.a.ac;
import com.a.a.m;

public class VolleyError extends ac {
    public VolleyError() {
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }

    public VolleyError(m response) {
        super(response);
    }
}
