/*
 * Subclasses Gson's TypeToken to capture List<PublicCircleDetailsBean>, so getType returns the
 * full generic type; owner is only stored.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.PublicCircleDetailsBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class PublicCircleDetailsTypeToken extends TypeToken<List<PublicCircleDetailsBean>> {
    final PublicCircleDetailsTask owner;

    PublicCircleDetailsTypeToken(PublicCircleDetailsTask owner) {
        this.owner = owner;
    }
}
