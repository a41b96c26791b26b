package com.pribelor.magics.model;

import android.content.Context;

import com.pribelor.magics.entity.CircleMessageBean;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The moments messages kept in the logged-in user's tables.
 */
public class ChatModel {
	private final Context context;

	public ChatModel(Context context) {
		this.context = context;
	}

	/**
	 * The moments messages newer than the given creation time (all of them when it is empty),
	 * newest first; an empty list when none can be read.
	 */
	public List<CircleMessageBean> loadCircleMessages(String sinceCreateTime) {
		List<CircleMessageBean> messages = null;
		try {
			if (StringUtils.isEmpty(sinceCreateTime)) {
				messages = DbHelper.queryTableWhere(context, CircleMessageBean.getTableNameToUser(context),
						CircleMessageBean.class, null, null, "createTime desc");
			} else {
				messages = DbHelper.queryTableWhere(context, CircleMessageBean.getTableNameToUser(context),
						CircleMessageBean.class, "createTime > ?", new String[] { sinceCreateTime }, "createTime desc");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return messages == null ? new ArrayList<CircleMessageBean>() : new ArrayList<CircleMessageBean>(messages);
	}
}
