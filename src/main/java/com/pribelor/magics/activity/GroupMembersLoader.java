/*
 * Background work for the group members screen, run for id 1. It fetches the group from the chat
 * server and sends the member count to the activity's handler. It then requests member details
 * from the app's service and splits them into pages of four in the activity's memberGroups list.
 * An extra entry with id "-1" is appended after the last member, and message 2 then tells the
 * handler the pages are ready. Any exception is printed, and the method returns null in every
 * case.
 */
package com.pribelor.magics.activity;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.GroupMemberBean;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.dratatec.basic.AsyncCallback;
import com.dratatec.basic.http.HttpRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class GroupMembersLoader implements AsyncCallback {
    final GroupMembersActivity membersActivity;
    GroupMembersLoader(GroupMembersActivity loadingActivity){
        membersActivity=loadingActivity;
    }
    @Override
    public Object async(int id, Object p2) {
        try {
            if (id == 1) {//load data

                EMGroup group = EMGroupManager.getInstance().getGroupFromServer(
                        membersActivity.groupId);
                List<String> members = group.getMembers();
                // Message 5 carries the member count as a string and is sent only when the group
                // has at least one member.
                if (members.size() > 0) {//还有其他人，显示界面
                    membersActivity.securityHandler
                            .sendMessage(membersActivity.securityHandler.obtainMessage(5,
                                    members.size() + ""));
                }
                // Member ids are joined with a trailing comma. For example, members a and b give
                // "a,b,".
                StringBuffer sb = new StringBuffer();
                for (int i = 0, len = members.size(); i < len; i++) {
                    sb.append(members.get(i)).append(",");
                }
                String code = ServiceCodes.getGroupMembersCode(PribeLorApplication.getCurrentUser().getAccessToken(),sb.toString());
                String json = new HttpRequester().request(code).getSuccess();
                if (json != null) {
                    List<GroupMemberBean> gbs = new ArrayList<GroupMemberBean>();
                    // memberGroups is replaced before parsing. A JSON error partway through
                    // therefore leaves it partly filled, and message 2 is not sent.
                    membersActivity.memberGroups = new ArrayList<List<GroupMemberBean>>();
                    JSONArray ja = new JSONArray(json);
                    for (int i = 0, len = ja.length(); i < len; i++) {
                        // A new page starts at every fourth item. With 9 members, the pages hold
                        // items 0-3, 4-7 and 8.
                        if (i % 4 == 0) {//one page
                            if (gbs.size() > 0) {//add to result
                                membersActivity.memberGroups.add(gbs);
                            }
                            gbs = new ArrayList<GroupMemberBean>();
                        }
                        GroupMemberBean gb = new GroupMemberBean(
                                ja.getJSONObject(i));
                        gbs.add(gb);
                    }
                    // The last page is added here. An empty array still adds one empty page, so
                    // memberGroups is never empty and the lookup of its last page below cannot
                    // fail.
                    if (gbs.size() > 0 || membersActivity.memberGroups.isEmpty()) {//add to result
                        membersActivity.memberGroups.add(gbs);
                    }
                    gbs = membersActivity.memberGroups.get(membersActivity.memberGroups
                            .size() - 1);
                    // A full last page puts the extra entry on a new page. For example, 8 members
                    // give pages of 4, 4 and 1, while 7 members give 4 and 4.
                    if (gbs.size() == 4) {
                        gbs = new ArrayList<GroupMemberBean>();
                        GroupMemberBean gb = new GroupMemberBean("-1", "添加好友");
                        gbs.add(gb);
                        membersActivity.memberGroups.add(gbs);
                    } else {
                        GroupMemberBean gb = new GroupMemberBean("-1", "添加好友");
                        gbs.add(gb);
                    }

                    // Message 2 is sent only after all pages, including the extra entry, are in
                    // memberGroups.
                    membersActivity.securityHandler.sendEmptyMessage(2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
