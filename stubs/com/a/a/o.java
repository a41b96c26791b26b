/*
 * Stand-in under the renamed (obfuscated) name of Volley's ParseError: the response could not be parsed (or, as in the app, stored).
 */
package com.a.a;

import com.android.volley.VolleyError;

public class o extends VolleyError {
    public o(Throwable cause) {
        super(cause);
    }
}
