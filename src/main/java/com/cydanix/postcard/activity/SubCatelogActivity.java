/*
 * Shows the postcards of one category as a pull-to-refresh list that pages through the server's
 * results; the category id comes from the catelogId argument, or 1 if it is absent. Starting the
 * screen or pulling down calls getNewData, which replaces the list. Pulling up or reaching the
 * last row calls getNextPageData, which appends to it. Both send the position of the last loaded
 * card and keep the server's paging link in next_pageURL, which decides whether more can be
 * loaded. Tapping a card opens the send screen for it.
 */
package com.cydanix.postcard.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity_card.Fragment_SendPostCard;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.model.PostCardModel;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.sdk.Cydanix;
import com.cydanix.postcard.widget.PostCardItem;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubCatelogActivity extends BaseFragment implements
		AdapterView.OnItemClickListener {

	private PullToRefreshListView listView;
	/**
	 * The adapter reads this field on every call, so replacing the list in getNewData is enough
	 * for the adapter to see the new data.
	 */
	private ArrayList<PostCardModel> postcardDatas;
	private BaseAdapter postcardAdapter;
	private Bundle bundle;
	/**
	 * Position value of the last card loaded, sent with each request; a fresh load sends -1.
	 */
	private int lastPosition = -1;
	/**
	 * Paging link from the last response. It is null until the first page arrives, and
	 * getNextPageData treats a link under ten characters as the end.
	 */
	private String next_pageURL = null;
	/**
	 * True while a next page is on its way: reaching the end and pulling up both ask for it, and
	 * it is fetched once.
	 */
	private boolean loadingNextPage = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_subcatelog, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bundle = getArguments();

		initViews();
		getNewData();
	}

	private void initViews() {
		listView = (PullToRefreshListView) getView().findViewById(
				R.id.subcatelog_listview);
		// BOTH enables pulling from the top to refresh and from the bottom to load the next page.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getNewData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// With no paging link yet there is nothing to fetch, so the indicator is simply
				// closed.
				if (next_pageURL == null) {
					listView.onRefreshComplete();
				} else
					getNextPageData();
			}

		});
		listView.setPullLabel("上拉加载更多...", PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setReleaseLabel("放开加载更多...", PullToRefreshBase.Mode.PULL_FROM_END);
		listView.setPullLabel("下拉刷新...", PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setReleaseLabel("松开刷新...", PullToRefreshBase.Mode.PULL_FROM_START);

		postcardDatas = new ArrayList<PostCardModel>();
		postcardAdapter = new BaseAdapter() {
			// Highest row position already animated, so each row slides in only the first time it
			// is reached. It is not reset when the data is reloaded.
			private int mLastPosition = -1;

			@Override
			public int getCount() {
				return postcardDatas.size();
			}

			@Override
			public Object getItem(int position) {
				return postcardDatas.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				// Every row is created here as a PostCardItem, so a recycled view can be cast back
				// and reused.
				PostCardItem item = (PostCardItem) convertView;
				if (item == null)
					item = new PostCardItem(getActivity());
				try {
					// A date that fails to parse shows a toast, but the row is still returned.
					item.parse(postcardDatas.get(position));
				} catch (ParseException e) {
					Func.toast(getActivity(), "时间格式化失败");
					e.printStackTrace();
				}

				// If the cell is a new item
				if (position > mLastPosition && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1) {
					// Move the cell down and slide it back into place
					item.setTranslationY(200);
					item.animate().translationYBy(-200).setDuration(600)
							.start();
					mLastPosition = position;
				}
				return item;
			}

		};

		listView.setAdapter(postcardAdapter);
		listView.setOnItemClickListener(this);

		listView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the bottom loads more without a pull gesture, once the first page has
				// given the paging link; a load already on its way is not asked for again.
				if (next_pageURL != null)
					getNextPageData();
			}
		});
	}

	private void getNewData() {
		listView.setRefreshing();
		lastPosition = -1;
		Cydanix.getSubCatelogPostcard(getActivity(), lastPosition,
				bundle.getInt("catelogId", 1), null,
				new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						// The old cards are dropped here, so a refresh whose response has no
						// postcards array empties the list.
						postcardDatas = new ArrayList<PostCardModel>();
						JSONArray postcards = null;
						try {
							postcards = json.getJSONArray("postcards");
							// If paging is missing, the exception is thrown after postcards was
							// read. The cards still load, and next_pageURL keeps its earlier
							// value.
							next_pageURL = json.getJSONObject("paging")
									.getString("next");
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// The null check lets a response without postcards fall through to
						// notifying the adapter and closing the indicator.
						for (int i = 0; postcards != null && i < postcards.length(); i++) {
							PostCardModel model = new PostCardModel();
							try {
								model.parse(postcards.getJSONObject(i));
								postcardDatas.add(model);

								// remember the position of the last item
								if (i == postcards.length() - 1)
									lastPosition = model.position;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						postcardAdapter.notifyDataSetChanged();
						listView.onRefreshComplete();
						super.onSuccess(postcards);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						listView.onRefreshComplete();
					}
				});

	}

	private void getNextPageData() {
		// A link shorter than ten characters is taken as the end. A background task waits one
		// second, then closes the indicator and shows a toast, so the pull-up animation is seen to
		// finish.
		if (next_pageURL.length() < 10) {
			new AsyncTask() {

				@Override
				protected Object doInBackground(Object... arg0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Object result) {
					super.onPostExecute(result);
					listView.onRefreshComplete();
					Func.toast(Base.context, "无更多数据");
				}
			}.execute();

		} else if (!loadingNextPage) {
			// Set before the request and cleared in both callbacks, so at most one next-page
			// request is pending at a time.
			loadingNextPage = true;
			Cydanix.getSubCatelogPostcard(getActivity(), lastPosition,
					bundle.getInt("catelogId", 1), next_pageURL,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject json) {
							loadingNextPage = false;
							JSONArray postcards = null;
							try {
								postcards = json.getJSONArray("postcards");
								next_pageURL = json.getJSONObject("paging")
										.getString("next");
							} catch (JSONException e) {
								e.printStackTrace();
							}

							for (int i = 0; postcards != null && i < postcards.length(); i++) {
								PostCardModel model = new PostCardModel();
								try {
									model.parse(postcards.getJSONObject(i));
									// Cards are appended, and lastPosition moves to the last card
									// of this page for the next request.
									postcardDatas.add(model);
									if (i == postcards.length() - 1)
										lastPosition = model.position;
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							postcardAdapter.notifyDataSetChanged();
							listView.onRefreshComplete();
							super.onSuccess(postcards);
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
								Throwable error) {
							loadingNextPage = false;
							listView.onRefreshComplete();
						}
					});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position counts the header row that the pull-to-refresh list places above the items,
		// so row 1 maps to index 0.
		PostCardModel model = (PostCardModel) postcardAdapter
				.getItem(position - 1);
		bundle.getInt("Tab_Index", -1);
		// A local Bundle that shadows the field carries the card's data to the send screen,
		// leaving this fragment's arguments untouched.
		Bundle bundle = new Bundle();
		bundle = Base.setBundleWithPostCardModel(bundle, model);

		TitleEvent titleEvent = new TitleEvent(-1, -2, null, null, 0,
				model.title, false);
		Fragment_SendPostCard sendPostCard = new Fragment_SendPostCard();
		sendPostCard.setArguments(bundle);
		AppController.startFragment(sendPostCard, titleEvent);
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
