/*
 * Keeps per-group notification flags for a user both in the database and in two static maps keyed
 * by group id. loadSettings refills the maps from one user's stored rows, and isNotDisturb reads
 * from them. saveSetting writes the maps first and then inserts or updates the matching row. The
 * maps are shared by all instances and hold one user's settings at a time.
 */
package com.pribelor.magics.dao;

import android.content.Context;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.entity.GroupSettingsBean;
import com.dratatec.basic.dao.BaseDao;
import com.dratatec.basic.db.DbHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群组设置的持久化管理
 */
public class GroupSettingsManager extends BaseDao {

    /**
     * Maps a group id to whether its messages are muted; a stored non-zero int becomes true.
     */
    private static Map<String, Boolean> notDisturbMap = new HashMap<String, Boolean>();

    private static Map<String, Boolean> sendMessageMap = new HashMap<String, Boolean>();

    public static void loadSettings(String userId) {
        try {
            List<GroupSettingsBean> groupSettingsBeans = DbHelper.queryList
                    (PribeLorApplication.getInstance(), GroupSettingsBean.class, "userId = ?", new String[] {userId});
            // The maps are cleared only when the query returns a list, so on a failure the
            // previous values remain.
            if (groupSettingsBeans != null) {
                notDisturbMap.clear();
                sendMessageMap.clear();
                for (GroupSettingsBean s : groupSettingsBeans) {
                    notDisturbMap.put(s.getGroupId(), s.getMessageNotDisturb() != 0);
                    sendMessageMap.put(s.getGroupId(), s.getSendMessageGroup() != 0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isNotDisturb(String groupId) {
        Boolean b = notDisturbMap.get(groupId);
        // A group that was never loaded or saved counts as not muted.
        return b == null ? false : b;
    }

    public GroupSettingsManager(Context context) {
        super(context);
    }

    public GroupSettingsBean findSetting(String userId, String groupId) {
        GroupSettingsBean settingsBeanQuery = null;
        try {
            settingsBeanQuery = DbHelper.queryFirst(context, GroupSettingsBean.class,
                    "userId = ? and groupId = ?",
                    new String[] {userId, groupId});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return settingsBeanQuery;
    }

    public void saveSetting(GroupSettingsBean setting) {
        notDisturbMap.put(setting.getGroupId(), setting.getMessageNotDisturb() != 0);
        sendMessageMap.put(setting.getGroupId(), setting.getSendMessageGroup() != 0);
        GroupSettingsBean existSetting = findSetting(setting.getUserId(), setting.getGroupId());
        // A missing row, or one with a negative _id, counts as new, and a fresh bean copying the
        // four fields is inserted. Otherwise only the two flags of the stored row are updated.
        if (existSetting == null || existSetting.get_id() < 0) {
            GroupSettingsBean settingsBean = new GroupSettingsBean();
            settingsBean.setUserId(setting.getUserId());
            settingsBean.setGroupId(setting.getGroupId());
            settingsBean.setSendMessageGroup(setting.getSendMessageGroup());
            settingsBean.setMessageNotDisturb(setting.getMessageNotDisturb());
            insert(settingsBean);
        } else {
            existSetting.setSendMessageGroup(setting.getSendMessageGroup());
            existSetting.setMessageNotDisturb(setting.getMessageNotDisturb());
            update(existSetting);
        }
    }

}
