/*
 * Groups FriendBean objects under one name and is Serializable.
 */
package com.pribelor.magics.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FriendGroupBean implements Serializable {
	private String name;// 种类名字
	private List<FriendBean> data;// 种类包含的数据

	/**
	 * Creates an empty list when none is set, so callers can add to the result directly.
	 */
	public List<FriendBean> getData() {
		if(data==null){
			data=new ArrayList<FriendBean>();
		}
		return data;
	}

	public String getName() {
		return name;
	}

	public void setData(List<FriendBean> data) {
		this.data = data;
	}

	public void setName(String name) {
		this.name = name;
	}

	public FriendGroupBean(String name) {
		this.name = name;
	}

}
