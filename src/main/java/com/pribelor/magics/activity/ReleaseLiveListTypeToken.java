/*
 * Gives Gson the List<ReleaseLiveListBean> type for the "list" array that ReleaseLiveLoadTask
 * parses; owner is only stored.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.ReleaseLiveListBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class ReleaseLiveListTypeToken extends TypeToken<List<ReleaseLiveListBean>> {
    final ReleaseLiveLoadTask owner;

    ReleaseLiveListTypeToken(ReleaseLiveLoadTask owner) {
        this.owner = owner;
    }
}
