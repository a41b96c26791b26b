/*
 * Supplies the List<ArBean> type that ArSceneItemLoadTask passes to Gson for the array response;
 * owner is only stored.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.ar.ArBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ArSceneItemTypeToken extends TypeToken<List<ArBean>> {
    final ArSceneItemLoadTask owner;

    ArSceneItemTypeToken(ArSceneItemLoadTask owner) {
        this.owner = owner;
    }
}
