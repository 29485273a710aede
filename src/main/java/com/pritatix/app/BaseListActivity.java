/*
 * Base screen for a list backed by mContentList: subclasses supply row views through onGetView,
 * fetch items in onLoad, and decide through setUpRefreshView whether a RefreshView footer is
 * added. Loads run on a BaseArrayTask, and onPostLoad appends each result to the list and
 * refreshes the adapter, so successive loads accumulate. onCreate only builds the views; a load
 * starts when loadData is called, for example by tapping the footer.
 */
package com.pritatix.app;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pritatix.R;
import com.pritatix.base.BaseActivity;
import com.pritatix.base.BaseArrayTask;
import com.pritatix.util.SafeOnItemClickListener;
import com.pritatix.view.RefreshView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListActivity<T> extends BaseActivity {
	ListView mListView;
	BaseAdapter mAdapter;
	RefreshView mRefreshView;
	ArrayList<T> mContentList = new ArrayList<T>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_list);
		
		mListView = (ListView) findViewById(android.R.id.list);
		mRefreshView = new RefreshView(this);
		// The footer is attached and wired to load another batch on click only when the subclass
		// returns true.
		if(setUpRefreshView(mRefreshView)) {
			mListView.addFooterView(mRefreshView);
			mRefreshView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadData();
				}
			});
		}
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mContentList.size();
			}

			@Override
			public T getItem(int position) {
				return mContentList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return onGetView(getItem(position), convertView);
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new SafeOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
               // A click is mapped back to the item at the clicked position and passed to the
               // overridable onItemClick.
               BaseListActivity.this.onItemClick(mContentList.get(i),view);
            }
        }));
	}

    protected void onItemClick(T t, View v){}

	abstract boolean setUpRefreshView(RefreshView refreshView);
	abstract View onGetView(T data, View convertView);
	abstract List<T> onLoad();
	
	protected void loadData() {
		new BaseArrayTask<Void, T>(this, mRefreshView) {

			@Override
			protected List<T> background(Void... params) throws Exception {
				return onLoad();
			}
			@Override
			protected void onPostExecute(List<T> result) {
				super.onPostExecute(result);
				// A null result is skipped, leaving the current list untouched.
				if (result != null) {
					onPostLoad(result);
				}
			}

		}.execute();
	}

	protected void onPostLoad(List<T> dataList) {
		// An empty batch marks the footer as empty; the append and notify below then change
		// nothing.
		if(dataList.size() == 0) {
			mRefreshView.empty();
		}
		mContentList.addAll(dataList);
		mAdapter.notifyDataSetChanged();
	}
}
