/*
 * Dialog in the quitDialog style that shows a grid of strings; tapping a cell passes that cell's
 * string to GridViewBack. The adapter wraps the same list object as mList, so an edit made by
 * update is seen by the click handler. update depends on onCreate having run, because that is
 * where mAdapter is created.
 */
package com.pribelor.magics.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.pribelor.magics.R;

import java.util.List;

public class DialogMain extends Dialog {
	private GridView mGridView;
	private MyGridViewAdapter mAdapter;
	private List<String> mList;
	private GridViewBack mBack;

	public DialogMain(Context context, List<String> list , GridViewBack back) {
		// 设定style
		super(context, R.style.quitDialog);
		mList = list;
		this.mBack = back;
		mBack = back;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 集成自定义风格布局
		this.setContentView(R.layout.main_fgdialog);

		mGridView = (GridView) findViewById(R.id.gv_tags);
		
		// Passes the caller's list itself, not a copy, so the adapter, mList and the caller all
		// share one list.
		mAdapter = new MyGridViewAdapter(mList);
		mGridView.setAdapter(mAdapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The grid position indexes mList directly, matching the adapter's rows.
				mBack.ClickBack(mList.get(position));
                Log.d("TAG", ""+mList.get(position));
			}
		});
	}
	
	class MyGridViewAdapter extends BaseAdapter{
		private List<String> list;

		public MyGridViewAdapter(List<String> list) {
			super();
			this.list = list;
		}
		
		public void addItem(String item , int index){
			list.add(index, item);
		}
		
		/** 返回索引位置*/
		public int removeItem(String item){
			// The index is taken before removal, so it is -1 when the item is absent and remove
			// then changes nothing.
			int index = list.indexOf(item);
			list.remove(item);
			return index;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Reuses the recycled row and inflates a new one only when none is offered.
			if(null == view){
				view = getLayoutInflater().inflate(R.layout.spinner_layout, null);
			}
			TextView tv = (TextView) view.findViewById(R.id.text_tag);
			tv.setText(list.get(position));
			
			return view;
		}
		
		
		
		
	}
	
	/**
	 * Puts newItem where oldItem was. If oldItem is absent, add(-1, ...) throws
	 * IndexOutOfBoundsException.
	 */
	public void update(String oldItem, String newItem){
		// With duplicates, indexOf and remove both act on the first match, so only that occurrence
		// is replaced at its own position.
		int index = mAdapter.removeItem(oldItem);
		mAdapter.addItem(newItem, index);
	}

	public interface GridViewBack{
		
		void ClickBack(String item);
	}
	
}
