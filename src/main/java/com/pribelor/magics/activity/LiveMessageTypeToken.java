/*
 * Gson type token that captures List<LiveMessageBean>, letting LiveMessagesTask deserialize the
 * "list" array into typed beans.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.LiveMessageBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class LiveMessageTypeToken extends TypeToken<List<LiveMessageBean>> {
    final LiveMessagesTask owner;

    LiveMessageTypeToken(LiveMessagesTask owner) {
        this.owner = owner;
    }
}
