/*
 * Subclasses Gson's TypeToken to capture List<PublicCircleBean>, so the follow list can be parsed
 * with its generic type; owner is only stored.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.PublicCircleBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class PublicCircleListTypeToken extends TypeToken<List<PublicCircleBean>> {
    final PublicCircleFirstPageTask owner;

    PublicCircleListTypeToken(PublicCircleFirstPageTask owner) {
        this.owner = owner;
    }
}
