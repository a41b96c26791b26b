/*
 * Small static helpers for praise data, the admin check and filtering activity lists. handlePraise
 * copies a returned praise result into the matching list item. changeDeploy applies a local
 * praise. The other two read the current user's mark and keep the wanted activity entries.
 */
package com.pribelor.magics.common;

import android.content.Intent;
import android.text.TextUtils;

import com.pribelor.magics.share.PraiseInfo;
import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.OfficialActivitiesBean;
import com.pribelor.magics.utils.ListUtils;
import com.dratatec.basic.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class Common {
    /**
     * 处理点赞数据结果集
     */
    public static <T extends PraiseInfo> List<T> handlePraise(List<T> list, Intent data){
        // Only acts when the intent carries a PraiseInfo under "data" with a non-empty image id.
        // Otherwise the list comes back untouched.
        if (data != null) {
            PraiseInfo info = (PraiseInfo) data.getSerializableExtra("data");
            if (info != null && !TextUtils.isEmpty(info.getAbleImageId())) {
                for (int i=0; i<list.size(); i++) {
                    T item = list.get(i);
                    // Only the first item with the same image id is updated, because of the break.
                    // Key 1 receives the praise count and key 2 the praised flag, both as strings.
                    if (info.getAbleImageId().equals(item.getAbleImageId())) {
                        item.changeDeploy(1, String.valueOf(info.getAblePraiseNum()));
                        item.changeDeploy(2, String.valueOf(info.getAblePraised()));
                        list.set(i, item);
                        break;
                    }
                }
            }
        }
        return list;
    }

    /**
     * 改变点赞
     */
    public static void changeDeploy(PraiseInfo info){
        if (info != null) {
            // Applies one praise locally: a count of 5 becomes "6" and the praised flag becomes
            // "1". A null info is ignored.
            int num = info.getAblePraiseNum();
            info.changeDeploy(1, String.valueOf(++num));
            info.changeDeploy(2, String.valueOf(1));
        }
    }

    /**
     * 判断是否为管理员
     */
    public static boolean isAdmin(){
        // True only when the current user's mark is exactly "8". Putting the literal first makes a
        // null mark give false.
        return "8".equals(PribeLorApplication.getCurrentUser().getMark());
    }

    /**
     * 处理活动数据
     */
    public static List<OfficialActivitiesBean> handleEventDebug(List<OfficialActivitiesBean> list){
        List<OfficialActivitiesBean> result = new ArrayList<OfficialActivitiesBean>();
        // A null or empty list is returned unchanged. Otherwise only entries for which StringUtils.isEmpty holds
        // or whose package id starts with "1-" are kept; "1-3" stays, "2-3" is dropped.
        if (!ListUtils.isEmpty(list)) {
            for (int i=0; i<list.size(); i++) {
                String packageId = list.get(i).getSticker_packages();
                if (StringUtils.isEmpty(packageId) || packageId.startsWith("1-")) {
                    result.add(list.get(i));
                }
            }
            // The input list is never modified. A non-empty input is answered with a new filtered
            // list.
            list = result;
        }
        return list;
    }

}
