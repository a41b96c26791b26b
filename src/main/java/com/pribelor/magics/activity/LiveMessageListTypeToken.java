/*
 * Gives Gson the List<LiveMessageBean> type used when SubscribeLiveLoadTask parses the "list"
 * array; owner is only stored.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.LiveMessageBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class LiveMessageListTypeToken extends TypeToken<List<LiveMessageBean>> {
    final SubscribeLiveLoadTask owner;

    LiveMessageListTypeToken(SubscribeLiveLoadTask owner) {
        this.owner = owner;
    }
}
