package com.pribelor.magics.entity;

import java.util.List;

/**
 * One day of a user's moments: the day and the messages posted on it.
 */
public class UserCenter {
	public String index_day;
	public List<MyCircleMessageItemBean> list_hMsg;
}
