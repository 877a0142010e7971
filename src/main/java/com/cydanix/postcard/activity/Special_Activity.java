/*
 * Serves as the discovery tab: a search bar and a grid with one tile per parent category. It
 * registers with AppController on create and unregisters on destroy. That registration lets
 * CategoryController's message what 1 reach refreshView. refreshView rebuilds the sorted list and
 * redraws the grid. Back keys and activity results are handed on to AppController.
 */
package com.cydanix.postcard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.cydanix.postcard.R;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.IBaseActivity;
import com.cydanix.postcard.func.KeyBoard;
import com.cydanix.postcard.model.ParentCatelogModel;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.storage.DataStorage;
import com.cydanix.postcard.widget.ParentCatelogItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * "发现" tab: a search bar that opens the search page, and a grid with one tile per parent
 * category. A tile opens that category's page. CategoryController sends what 1 once the category
 * tree has been parsed, and the grid is redrawn from DataStorage then.
 */
public class Special_Activity extends FragmentActivity implements IBaseActivity
{
	/**
	 * This static field is set in onCreate, so it holds the most recently created instance.
	 */
	public static Context context;
	private RelativeLayout rel_discover_search;
	private GridView gv_discover_view_main;
	private BaseAdapter adapter;
	/**
	 * The parent categories in id order, rebuilt from DataStorage.parentCatelogModelHashMap.
	 */
	private ArrayList<ParentCatelogModel> parentCatelogModels = new ArrayList<ParentCatelogModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_special);
		// AppController can only deliver messages by name while the activity is registered. It is
		// paired with removeActivity in onDestroy.
		AppController.addActivity(this);
		initView();
	}

	@Override
	public void init()
	{
	}

	@Override
	public void initView()
	{
		rel_discover_search = (RelativeLayout) findViewById(R.id.rel_discover_search);
		rel_discover_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TitleEvent titleEvent = new TitleEvent(-1, -2, null, null, 0, "搜索", false);
				SearchActivity searchActivity = new SearchActivity();
				AppController.startFragment(searchActivity, titleEvent);
			}
		});

		gv_discover_view_main = (GridView) findViewById(R.id.gv_discover_view_main);
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// The adapter reads the field on each call, so a list reassigned by loadCategories
				// shows after notifyDataSetChanged.
				return parentCatelogModels.size();
			}

			@Override
			public Object getItem(int position) {
				return parentCatelogModels.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each tile opens its category itself, through its own touch listener.
				ParentCatelogItem item = (ParentCatelogItem) convertView;
				// A recycled tile is reused, and parse rebinds it to the model at this position.
				if (item == null)
					item = new ParentCatelogItem(Special_Activity.this);
				item.parse(parentCatelogModels.get(position));
				return item;
			}
		};
		gv_discover_view_main.setAdapter(adapter);
		// The first fill uses whatever the map holds now, possibly nothing. It fills in later when
		// what 1 arrives.
		loadCategories();
	}

	private void loadCategories()
	{
		// The list is a snapshot of the map's values. Later changes to the map show only after the
		// next loadCategories.
		parentCatelogModels = new ArrayList<ParentCatelogModel>(DataStorage.parentCatelogModelHashMap.values());
		Collections.sort(parentCatelogModels, new Comparator<ParentCatelogModel>() {

			@Override
			public int compare(ParentCatelogModel lhs, ParentCatelogModel rhs) {
				// Sorts by ascending id. For example, ids 9, 2, 5 come out as 2, 5, 9.
				return lhs.id < rhs.id ? -1 : (lhs.id == rhs.id ? 0 : 1);
			}
		});
	}

	/**
	 * what 1: the categories have been parsed, redraw the grid.
	 */
	@Override
	public void refreshView(Message msg)
	{
		// Messages with any other what value are ignored.
		switch (msg.what)
		{
		case 1:
			loadCategories();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// The keyboard is hidden before AppController handles the back event.
			KeyBoard.hide(this);
			AppController.BackEvent(keyCode, event);
		}
		// Back is always consumed here, whatever AppController did. Other keys go to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		AppController.OnActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	protected void onDestroy() {
		AppController.removeActivity(this);
		super.onDestroy();
	}
}
