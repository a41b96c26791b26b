package com.dratatec.basic.model;

import android.app.Activity;

import com.dratatec.basic.db.DbEntity;
import com.dratatec.basic.db.SessionManager;

import java.util.Collections;
import java.util.List;

/**
 * A store of one kind of DbEntity in the app's database; subclasses say how rows are read and
 * saved.
 */
public abstract class BasicDataModel
{
	protected Activity activity;

	public BasicDataModel(Activity activity)
	{
		this.activity = activity;
	}

	public abstract <T extends DbEntity> List<T> query(Class<T> clas, String... params);

	/** Saves the rows, matching existing ones by keyField; returns whether they were saved. */
	public abstract <T extends DbEntity> boolean save(List<T> data, String keyField);

	public <T extends DbEntity> boolean save(List<T> data)
	{
		return save(data, null);
	}

	public <T extends DbEntity> boolean save(T item)
	{
		return save(Collections.singletonList(item), null);
	}

	/** Removes every row of the table. */
	public void deleteAll(String table)
	{
		SessionManager.getInstance(activity).delete(table, null, null);
	}
}
