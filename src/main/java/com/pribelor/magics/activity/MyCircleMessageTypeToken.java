/*
 * Gson type token that captures List<MyCircleMessageItemBean>, letting MyCircleMessagesTask turn
 * each day's "list_hMsg" array into typed items.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class MyCircleMessageTypeToken extends TypeToken<List<MyCircleMessageItemBean>> {
    final MyCircleMessagesTask owner;

    MyCircleMessageTypeToken(MyCircleMessagesTask owner) {
        this.owner = owner;
    }
}
