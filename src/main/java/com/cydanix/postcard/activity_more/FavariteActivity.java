/*
 * Shows the user's favorites in a pull-to-refresh list. Pulling down calls
 * FavariteController.getNewData with true, while pulling up or scrolling to the last item calls it
 * with false. The fragment registers itself with AppController from onAttach to onDetach.
 * refreshView, its IBaseActivity callback, stops the refresh spinner for certain message codes and
 * redraws the adapter. A first load with true starts as soon as the view is ready.
 */
package com.cydanix.postcard.activity_more;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydanix.postcard.Adapters.Favarite_Adapter;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.FavariteController;
import com.cydanix.postcard.controller.IBaseActivity;
import com.cydanix.postcard.func.Func;
import com.umeng.analytics.MobclickAgent;

public class FavariteActivity extends BaseFragment implements IBaseActivity{
	/**
	 * Built with only the activity; refreshView calls notifyDataSetChanged on it after each
	 * message.
	 */
	Favarite_Adapter collect_adapter;
	private PullToRefreshListView pullview_collect_main;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_collect, container, false);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		pullview_collect_main = (PullToRefreshListView)getView().findViewById(R.id.pullview_collect_main);
		// BOTH enables pulling from the top and from the bottom; the second setMode call sets the
		// same value.
		pullview_collect_main.setMode(PullToRefreshBase.Mode.BOTH);
		pullview_collect_main.getRefreshableView().setDividerHeight(0);
		pullview_collect_main.getRefreshableView().setVerticalFadingEdgeEnabled(false);
		// A transparent selector and cache hint, together with zero divider height, remove the
		// ListView's default row styling.
		pullview_collect_main.getRefreshableView().setSelector(getResources().getDrawable(android.R.color.transparent));
		pullview_collect_main.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		
		pullview_collect_main.setMode(PullToRefreshBase.Mode.BOTH);
		pullview_collect_main.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Func.DebugShowInToast(getActivity(), "refreshView down");
				// true here, for a pull from the top; the pull-up path and the last-item listener
				// pass false.
				FavariteController.getNewData(getActivity(), true);
				
			}
			
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				Func.DebugShowInToast(getActivity(),":refreshView up");
				FavariteController.getNewData(getActivity(), false);
			}
			});
		// Each mode gets its own pull and release labels, so the header reads as refresh and the
		// footer as load more.
		pullview_collect_main.setPullLabel("上拉加载更多...", PullToRefreshBase.Mode.PULL_FROM_END);
		pullview_collect_main.setReleaseLabel("放开加载更多...", PullToRefreshBase.Mode.PULL_FROM_END);
		pullview_collect_main.setPullLabel("下拉刷新...", PullToRefreshBase.Mode.PULL_FROM_START);
		pullview_collect_main.setReleaseLabel("松开刷新...", PullToRefreshBase.Mode.PULL_FROM_START);
		// Reaching the last item loads more with false, even without a pull, so scrolling and
		// pulling can both request the next page.
		pullview_collect_main.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				FavariteController.getNewData(getActivity(),false);
			}
		});
		collect_adapter = new Favarite_Adapter(getActivity());
		pullview_collect_main.setAdapter(collect_adapter);
		// The spinner is shown first so that the initial load looks like a pull-down refresh. It
		// stops only when refreshView receives one of its handled codes.
		pullview_collect_main.setRefreshing();
		FavariteController.getNewData(getActivity(), true);
		
	}

	@Override
	public void init() {
		
	}

	@Override
	public void initView() {
		
	}

	@Override
	public void refreshView(Message msg) {
		Func.DebugShowInToast(getActivity(),this.getClass().getName()+  "reFreshView:" + msg.what);
		// what values 0, 1 and 4 each end the refresh animation. Any other value leaves the
		// spinner running, but the adapter is still notified below.
		switch (msg.what) {
		case 0: {
			pullview_collect_main.onRefreshComplete();
			break;
		}
		case 1: {
			pullview_collect_main.onRefreshComplete();
			break;
		}
		case 4: {
			pullview_collect_main.onRefreshComplete();
			break;
		}
			
		}
		collect_adapter.notifyDataSetChanged();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The registration lasts while the fragment is attached; onDetach removes it again.
		AppController.addActivity(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		AppController.removeActivity(this);
	}
	
	
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so that analytics records the page under this class name.
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

}
