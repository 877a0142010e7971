/*
 * Shows a pull-to-refresh list of postcards and passes its refresh requests to PostCardController,
 * which reaches this screen through the static context field. Pulling down asks for new data with
 * true, while pulling up or scrolling to the last row asks with false. Results come back through
 * refreshView, whose message codes either end the refresh animation or redraw the adapter. The
 * activity is registered with AppController in onCreate and removed in onDestroy, and it hands
 * back-key events and activity results to AppController.
 */
package com.cydanix.postcard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.cydanix.postcard.Adapters.PostCard_Adapter;
import com.cydanix.postcard.R;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.IBaseActivity;
import com.cydanix.postcard.controller.PostCardController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.KeyBoard;
import com.umeng.analytics.MobclickAgent;

public class PostCard_Activity extends FragmentActivity implements IBaseActivity
{
	private PullToRefreshListView postCardListView;
	public static Context context;
	private PostCard_Adapter postCard_Adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored in a static field so the listeners and the adapter below, and any other code
		// reading PostCard_Activity.context, use this instance; it is set before initView runs,
		// which reads it.
		context = PostCard_Activity.this;
		setContentView(R.layout.activity_recommand);
		// Registration here is paired with removeActivity in onDestroy, so the controller only
		// holds this activity while it exists.
		AppController.addActivity(PostCard_Activity.this);
		initView();
	}

	@Override
	public void init()
	{
	}

	@Override
	public void initView()
	{
		postCardListView = new PullToRefreshListView(PostCard_Activity.this);
        // The list is looked up in the inflated layout, so setContentView must run before
        // initView.
        postCardListView = (PullToRefreshListView) findViewById(R.id.pullview_recommand_main);
        postCardListView.getRefreshableView().setDividerHeight(0);
        postCardListView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
        postCardListView.getRefreshableView().setSelector(this.getResources().getDrawable(android.R.color.transparent));
        postCardListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
        
        // BOTH enables pulling from the top and from the bottom; the pull and release labels set
        // below are given per direction.
        postCardListView.setMode(Mode.BOTH);
        postCardListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) 
			{
				PostCardController.getNewData(context, false);
			}
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView)
			{
				PostCardController.getNewData(context, true);
			}
		});
        postCardListView.setPullLabel("上拉加载更多...",Mode.PULL_FROM_END);
        postCardListView.setReleaseLabel("放开加载更多...",Mode.PULL_FROM_END); 
        postCardListView.setPullLabel("下拉刷新...",Mode.PULL_FROM_START);
        postCardListView.setReleaseLabel("松开刷新...",Mode.PULL_FROM_START); 
        
        // Reaching the last row asks for the same data as pulling up, with no gesture needed.
        postCardListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible()
			{
				PostCardController.getNewData(context, false);
			}
		});
        postCard_Adapter = new PostCard_Adapter(context);
        postCardListView.setAdapter(postCard_Adapter);
	}
	
	@Override
	public void refreshView(Message msg)
	{
		Func.DebugShowInToast(context, getClass().getName()+msg.what+":refreshView");
		// Codes 0, 1, 4 and 10 only end the refresh animation, 11 redraws the list from the
		// adapter's data, and any other code shows just the debug toast.
		switch(msg.what)
		{
		case 0:
			postCardListView.onRefreshComplete();
			break;
		case 1:
			postCardListView.onRefreshComplete();
			break;
		case 4:
			postCardListView.onRefreshComplete();
			break;
		case 10:
			postCardListView.onRefreshComplete();
			break;
		case 11:
			postCard_Adapter.notifyDataSetChanged();
			break;
		}
		
	}

	public void onClick(View v) {
		Func.DebugShowInToast(Base.context, "onclick");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			KeyBoard.hide(PostCard_Activity.this);
			AppController.BackEvent(keyCode, event);
		}
		// Back is reported as handled, so the default back handling never runs and back is left
		// to AppController; other keys, such as volume, go on to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed on to AppController after the framework's own handling has run.
		AppController.OnActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each onPageStart here is matched by onPageEnd in onPause, with the class name as the
		// page name.
		MobclickAgent.onPageStart(getClass().getName());
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	protected void onDestroy() {
		// Unregisters from AppController before the superclass tears the activity down.
		AppController.removeActivity(this);
		super.onDestroy();
	}
	
}
