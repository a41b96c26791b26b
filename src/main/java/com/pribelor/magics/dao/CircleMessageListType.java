/*
 * Gson TypeToken capturing List<MyCircleMessageItemBean>, which CircleMessagesTask uses to parse
 * the "list" array of circle messages.
 */
package com.pribelor.magics.dao;

import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class CircleMessageListType extends TypeToken<List<MyCircleMessageItemBean>> {
    final CircleMessagesTask task;

    CircleMessageListType(CircleMessagesTask task) {
        this.task = task;
    }
}
