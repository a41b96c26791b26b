/*
 * A Gson type token for List<GifArBean>. Its getType() gives the generic list type that Gson needs
 * to deserialize a JSON array.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.entity.GifArBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class GifArListType2 extends TypeToken<List<GifArBean>> {
    final GroupChatListActivity chatActivity;
GifArListType2(GroupChatListActivity p){
    chatActivity=p;
}
}
