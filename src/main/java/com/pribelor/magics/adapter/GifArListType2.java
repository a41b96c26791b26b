/*
 * Gson TypeToken subclass that captures List<GifArBean>, so JSON arrays can be parsed into that
 * generic list.
 */
package com.pribelor.magics.adapter;

import com.pribelor.magics.entity.GifArBean;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * AR动画列表类型声明辅助类
 */
class GifArListType2 extends TypeToken<List<GifArBean>> {
    final Object adapter;

    GifArListType2(Object adapter) {
        this.adapter = adapter;
    }
}
