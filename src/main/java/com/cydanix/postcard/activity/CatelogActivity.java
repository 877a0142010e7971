/*
 * Shows the subcategories of one parent category in a grid and opens a SubCatelogActivity fragment
 * for the tapped item. The parent model comes from the fragment arguments through
 * Base.getParentCatelogModelWithBundle. The grid's adapter reads the models field on each call, so
 * showData can swap in the parent's list and notify the grid. Page start and end are reported to
 * MobclickAgent on resume and pause.
 */
package com.cydanix.postcard.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.cydanix.postcard.R;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.model.ParentCatelogModel;
import com.cydanix.postcard.model.SubCatelogModel;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.widget.SubCatelogItem;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class CatelogActivity extends BaseFragment implements AdapterView.OnItemClickListener {

	private int id;
	private GridView gridView;
	private BaseAdapter adapter;
	private ArrayList<SubCatelogModel> models;
	
	Bundle bundle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_catelog, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The arguments are stored before the base setup so that showData, which runs after
		// initViews, can resolve the parent category.
		bundle = getArguments();
		super.onActivityCreated(savedInstanceState);
		initViews();
		showData();
	}
	
	private void initViews() {
		gridView = (GridView) getView().findViewById(R.id.catelog_gridview);
		models = new ArrayList<SubCatelogModel>();
		// The anonymous adapter reads the models field each time rather than a captured list.
		// Reassigning models in showData therefore takes effect on notifyDataSetChanged.
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return models.size();
			}

			@Override
			public Object getItem(int position) {
				return models.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled rows are always SubCatelogItem instances created here, so the cast
				// holds. Each row is refilled by parse.
				SubCatelogItem item = (SubCatelogItem) convertView;
				if (item == null)
					item = new SubCatelogItem(getActivity());
				item.parse(models.get(position));
				return item;
			}
		};
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	private void showData() {
		ParentCatelogModel parentCatelogModel = Base.getParentCatelogModelWithBundle(bundle);
		id = parentCatelogModel.id;
		Func.DebugShowInToast(Base.context, "id:"+id+"Name: "+parentCatelogModel.name);
		
		// Replaces the empty list made in initViews with the parent's own list object, so the grid
		// shows those entries directly.
		models = parentCatelogModel.subCatelogModels;
				
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Opens the subcategory with the same argument keys the carousel uses, but with Tab_Index
		// 1. The local bundle and the id parameter shadow the fields of the same names.
		SubCatelogModel data = (SubCatelogModel) adapter.getItem(position);

		Bundle bundle = new Bundle();
		bundle.putInt("catelogId", data.id);
		bundle.putString("catelogName", data.name);
		bundle.putInt("Tab_Index", 1);
		
		TitleEvent titleEvent = new TitleEvent(-1,
				-2, null, null, 0, data.name,
				false);
		SubCatelogActivity fragment = new SubCatelogActivity();
		fragment.setArguments(bundle);
		AppController.startFragment(fragment, titleEvent);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}
}
