/*
 * Captures the generic type List<ArBean> for Gson in ArGroupLoadTask2.parseResponse; owner is only
 * stored.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.ar.ArBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ArGroupTypeToken extends TypeToken<List<ArBean>> {
    final ArGroupLoadTask2 owner;

    ArGroupTypeToken(ArGroupLoadTask2 owner) {
        this.owner = owner;
    }
}
