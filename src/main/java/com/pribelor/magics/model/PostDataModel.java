/*
 * Database model for posts. query returns every stored row of the given entity class and ignores
 * the extra params, while save stores nothing and always reports false.
 */
package com.pribelor.magics.model;

import android.app.Activity;

import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.DbHelper;
import com.dratatec.basic.model.BasicDataModel;

import java.util.List;

/**
 * post数据库的model类
 */
public class PostDataModel extends BasicDataModel {

	public PostDataModel(Activity ctx) {
		super(ctx);
	}

	@Override
	public <T extends DbEntity> List<T> query(Class<T> clas, String... params) {
		List<T> result = null;
		try {
			result = DbHelper.queryAll(activity, clas);
			return result;
		} catch (Exception e) {
			// Any failure is printed and the method returns null.
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public <T extends DbEntity> boolean save(List<T> data, String keyField) {
		return false;
	}
}
