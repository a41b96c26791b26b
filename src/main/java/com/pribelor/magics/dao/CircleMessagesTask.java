/*
 * Fetches circle messages for the current user from the server, stores them through ChatMessageDao
 * and then announces new data by broadcast. asynchronous builds the request URL from the access
 * token, _obj[0] and a span of 7. It parses the "list" array with Gson and turns each item into a
 * CircleMessageBean carrying _obj[1]. It returns 0 when at least one item was stored and 1
 * otherwise, and exit broadcasts only for 0.
 */
package com.pribelor.magics.dao;

import android.content.Context;
import android.content.Intent;

import com.pribelor.magics.app.PribeLorApplication;
import com.pribelor.magics.app.ServiceCodes;
import com.pribelor.magics.entity.CircleMessageBean;
import com.pribelor.magics.entity.MyCircleMessageItemBean;
import com.pribelor.magics.entity.UserInfoBean;
import com.dratatec.basic.BaseTask;
import com.dratatec.basic.net.InternetClient;
import com.dratatec.basic.util.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class CircleMessagesTask extends BaseTask {

    CircleMessagesTask(Object... obj) {
        super(obj);
    }

    @Override
    public int asynchronous(Context context) {
        UserInfoBean userInfoBean = PribeLorApplication.getCurrentUser();
        String url = ServiceCodes.getFriendCircleToDaysCode(userInfoBean.getAccessToken(),String.valueOf(_obj[0]),7);
        InternetClient internet = new InternetClient();
        String response = internet.requestString(url);
        Type type = new CircleMessageListType(this).getType();
        ArrayList<MyCircleMessageItemBean> myCircleMessageItemBeans = null;
        // Any failure here leaves the list null, so the method returns 1 below. Examples are a
        // null response or a body without a "list" array.
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.getJSONArray("list");
            myCircleMessageItemBeans = AppUtils.getGson().fromJson(array.toString(),type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (myCircleMessageItemBeans != null && myCircleMessageItemBeans.size() > 0) {
            int size = myCircleMessageItemBeans.size();
            ChatMessageDao messageDao = new ChatMessageDao(context);
            List<CircleMessageBean> messageBeans = new ArrayList<CircleMessageBean>();
            // The first item is inserted alone through saveCircleMessage with false, and the rest go
            // in one batch. size was read before this removal, so size > 1 means the batch is
            // non-empty.
            MyCircleMessageItemBean myCircleMessageItemBean = myCircleMessageItemBeans.remove(0);
            CircleMessageBean circleMessageBean = new CircleMessageBean(myCircleMessageItemBean,
                    String.valueOf(_obj[1]));
            messageDao.saveCircleMessage(circleMessageBean, false);
            if (size > 1) {
                for (MyCircleMessageItemBean bean : myCircleMessageItemBeans) {
                    circleMessageBean = new CircleMessageBean(bean, String.valueOf(_obj[1]));
                    messageBeans.add(circleMessageBean);
                }
                // The batch goes into the per-user table that CircleMessageBean.getTableNameToUser
                // names.
                messageDao.insertMessages(messageBeans, CircleMessageBean.getTableNameToUser(context));
            }
        } else {
            return 1;
        }
        return 0;
    }

    @Override
    public void exit(Context context, int resultCode) {
        if (resultCode == 0) {
            //插入数据成功，通知主页面查询数据库
            Intent msgIntent = new Intent("NEW_MESSAGE_ACTION_TYPE_1");
            // The action is a plain string literal, so a receiver must register exactly
            // "NEW_MESSAGE_ACTION_TYPE_1" to hear it.
            context.sendBroadcast(msgIntent);
        }
    }
}
