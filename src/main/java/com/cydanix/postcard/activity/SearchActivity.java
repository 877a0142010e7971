/*
 * Runs a postcard search screen as a fragment: typing in the search box fetches completion
 * suggestions, and submitting text fetches matching postcards shown two per row in a
 * pull-to-refresh list. The button, the editor action and a tap on a suggestion all go through
 * Search, which replaces the results and remembers the next page address in nextPage. Pulling up
 * or reaching the last row calls getNextPageData, which appends that page while loadingNextPage
 * keeps requests from overlapping. The isShowCompleteReslut flag is shared between the search
 * triggers and the suggestion adapter, so a search suppresses the suggestion list once. Tapping a
 * result opens Fragment_SendPostCard through AppController.
 */
package com.cydanix.postcard.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydanix.postcard.R;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.activity_card.Fragment_SendPostCard;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncInt;
import com.cydanix.postcard.func.KeyBoard;
import com.cydanix.postcard.model.PostCardModel;
import com.cydanix.postcard.model.TitleEvent;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseFragment {
	/**
	 * Posts work to the thread that created the fragment; Search uses it to hide the suggestion
	 * list.
	 */
	private Handler han = new Handler();
	EditText et_search_main;
	Button btn_search_cancel;
	ListView lv_search_complete;
	BaseAdapter completeAdapter;
	private PullToRefreshListView searchListView;
	private LinearLayout lay_search_main;
	/**
	 * Address of the next result page; the text "null" means there is none, and it starts that
	 * way, so a pull-up before any search only ends the animation and shows the no-more-data
	 * toast.
	 */
	private String nextPage = "null";
	/**
	 * True while a next page is on its way: reaching the last row and pulling up both ask for it,
	 * and it is fetched once.
	 */
	private boolean loadingNextPage = false;
	
	/**
	 * Set false by a search so the next getCount of the suggestion adapter hides and empties the
	 * list once, after which it turns true again.
	 */
	private Boolean isShowCompleteReslut = true;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_search, container, false);
	}

	/**
	 * Suggestion strings, replaced by each accepted completion reply and shown by completeAdapter.
	 */
	ArrayList<String> completeList = new ArrayList<String>();
	/**
	 * All postcards of the current search in server order; Search clears it and getNextPageData
	 * appends to it.
	 */
	ArrayList<PostCardModel> searchReslut = new ArrayList<PostCardModel>();

	private Handler ScrollHan = new Handler();
	/**
	 * Moves the results list back to its first row; Search posts it with a delay after new results
	 * arrive.
	 */
	Runnable ScrollRun = new Runnable() {

		@Override
		public void run() {
			searchListView.getRefreshableView().setSelection(0);
		}
	};

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views come from the layout inflated in onCreateView, so this lookup must run after
		// it.
		et_search_main = (EditText) getView().findViewById(R.id.et_search_main);
		lv_search_complete = (ListView) getView().findViewById(R.id.lv_search_complete);
		lay_search_main = (LinearLayout) getView().findViewById(R.id.lay_search_main);
		// initPUllView adds the list into lay_search_main, so lay_search_main must be found before
		// this call.
		initPUllView();
		btn_search_cancel = (Button) getView()
				.findViewById(R.id.btn_search_cancel);
		// Clicking this button searches for the current text, then hides the suggestions and the
		// keyboard.
		btn_search_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Set before Search so a suggestion reply that lands afterwards is hidden and
				// cleared by getCount instead of covering the results.
				isShowCompleteReslut = false;
				// Input " red rose " is trimmed and its space turned into a plus, giving
				// "red+rose" as the keyword.
				String searchString = et_search_main.getText().toString()
						.trim().replace(" ", "+");
				searchString = searchString.replace(" ", "+");
				Search(searchString);
				lv_search_complete.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(et_search_main.getWindowToken(), 0);
			}
		});
		et_search_main
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						Func.DebugShowInToast(getActivity(), "start search"
								+ actionId);
						// Only action id IME_NULL (0) starts a search. Returning false lets the editor still run its default
						// handling.
						if (actionId == EditorInfo.IME_NULL) {
							String searchString = et_search_main.getText()
									.toString().trim().replace(" ", "+");
							searchString = searchString.replace(" ", "+");
							Search(searchString);

							lv_search_complete.setVisibility(View.GONE);

							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									et_search_main.getWindowToken(), 0);
							Func.DebugShowInToast(getActivity(), "start search");
						}
						return false;
					}
				});
		KeyBoard.showKeyboardWithEditText(getActivity(),et_search_main,200);
		et_search_main.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

			}
		});
		et_search_main.addTextChangedListener(textWatcher);
		completeAdapter = new BaseAdapter() {

			@Override
			public int getCount() {
				// Besides counting, this sets the list's visibility, so every notifyDataSetChanged
				// also shows or hides the suggestions: an empty list hides it, a pending search
				// hides and empties it, and otherwise it is shown with one row per suggestion.
				int count = 0;
				if (completeList.size() == 0) {
					lv_search_complete.setVisibility(View.GONE);
				} else {
					if (isShowCompleteReslut == false) {
						Func.DebugShowInToast(getActivity(), "gone");
						lv_search_complete.setVisibility(View.GONE);

						// Resetting the flag here means only one refresh is suppressed, so later
						// typing shows suggestions again.
						isShowCompleteReslut = true;
						completeList.clear();
						return 0;
					}
					lv_search_complete.setVisibility(View.VISIBLE);
					count = completeList.size();
				}
				return count;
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
			public View getView(int position, View myview, ViewGroup parent) {
				CompleteHolderView holder;
				// Row views are inflated once and reused by the ListView; the holder keeps the
				// text view so findViewById runs once per row view.
				if (myview == null) {
					holder = new CompleteHolderView();
					myview = LayoutInflater.from(getActivity())
							.inflate(R.layout.activity_search_item, null);
					holder.tv_search_item_content = (TextView) myview
							.findViewById(R.id.tv_search_item_content);
					myview.setTag(holder);
				} else {
					holder = (CompleteHolderView) myview.getTag();
				}
				holder.tv_search_item_content.setText(completeList
						.get(position));

				return myview;
			}
		};
		lv_search_complete.setAdapter(completeAdapter);
		lv_search_complete.setOnItemClickListener(completeItemClick);
	}

	AdapterView.OnItemClickListener completeItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Func.DebugShowInToast(getActivity(), "complete click:" + position);
			// Setting the text fires the text watcher, which asks for new suggestions; the flag
			// set next makes getCount hide them when they arrive.
			et_search_main.setText(completeList.get(position));
			isShowCompleteReslut = false;
			Search(completeList.get(position));
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(et_search_main.getWindowToken(), 0);
		}
	};

	private class CompleteHolderView {
		TextView tv_search_item_content;
	}

	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Blank or whitespace-only text clears the suggestions without sending a request.
			if (et_search_main.getText().toString().trim().length() < 1) {
				completeList.clear();
				lv_search_complete.setVisibility(View.GONE);
			} else {
				AsyncHttpClient client = new AsyncHttpClient();
				String word = et_search_main.getText().toString().trim()
						.replace(" ", "+");
				word = word.replace(" ", "+");
				// Kept final so the reply handler can compare it with the text typed by the time
				// the reply arrives.
				final String sent = word;
				// Every edit sends its own request; a reply replaces the whole list only while the
				// text it was asked for is still the one typed.
				client.get(
						Conf.SERVER + "postcards/completions?keyword=" + word,
						new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									String content) {
								super.onSuccess(statusCode, content);
								try {
									JSONObject json = new JSONObject(content);
									String respCode = json.optString("message");
									// Any message other than "OK", or a reply for older text,
									// leaves the current suggestions as they are.
									if (respCode.equals("OK") && sent.equals(et_search_main.getText()
											.toString().trim().replace(" ", "+"))) {
										// The whole list is cleared and refilled from the reply's
										// completions array in order, each element added as its
										// toString text.
										JSONArray completions = json
												.optJSONArray("completions");
										completeList.clear();
										for (int i = 0; i < completions.length(); i++) {
											completeList.add(completions.get(i)
													.toString());
											Func.Sysout("item:"
													+ completions.get(i).toString());
										}
										completeAdapter.notifyDataSetChanged();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

			}
		}
	};

	private BaseAdapter searchAdapter = new BaseAdapter() {

		// two results per row
		@Override
		public int getCount() {
			// With 5 results this gives 5/2 + 5%2 = 2 + 1 = 3 rows, the last one holding a single
			// card.
			return (searchReslut.size() / 2) + searchReslut.size() % 2;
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
		public View getView(int position, View myview, ViewGroup parent) {
			ResultViewHolder holder;
			if (myview == null) {
				holder = new ResultViewHolder();
				myview = LayoutInflater.from(getActivity()).inflate(
						R.layout.activity_search_resultitem, null);
				holder.tv_search_item_tv1 = (TextView) myview
						.findViewById(R.id.tv_search_item_tv1);
				holder.tv_search_item_tv2 = (TextView) myview
						.findViewById(R.id.tv_search_item_tv2);

				holder.iv_search_item_iv1 = (ImageView) myview.findViewById(R.id.iv_search_item_iv1);
				holder.iv_search_item_iv2 = (ImageView) myview.findViewById(R.id.iv_search_item_iv2);
				
				holder.lay_search_item_first = (LinearLayout) myview.findViewById(R.id.lay_search_item_first);
				holder.lay_search_item_second = (LinearLayout) myview.findViewById(R.id.lay_search_item_second);
				
				// Each image takes half of the screen width less FuncInt.dp(30), at a 3:2 ratio;
				// if screenWidth were 1080 and dp(30) were 90, width is (1080-90)/2 = 495 and
				// height 495*2/3 = 330.
				int width = (FuncInt.screenWidth-FuncInt.dp(30))/2;
				holder.iv_search_item_iv1.setLayoutParams(new LinearLayout.LayoutParams(width, width*2/3));
				holder.iv_search_item_iv2.setLayoutParams(new LinearLayout.LayoutParams(width, width*2/3));
				
				myview.setTag(holder);
			} else {
				holder = (ResultViewHolder) myview.getTag();
			}
			// Listeners are set on every bind because recycled row views show other positions; row
			// 2 maps its two cells to results 4 and 5.
			holder.lay_search_item_first.setOnClickListener(new Lv_click(position*2));
			holder.lay_search_item_second.setOnClickListener(new Lv_click(position*2+1));
			
			PostCardModel modle;
			modle = searchReslut.get(position * 2);
			holder.tv_search_item_tv1.setText(modle.title);
			ImageLoader.getInstance().displayImage(modle.thumbUrl, holder.iv_search_item_iv1);
			
			// The second cell is filled only if result position*2+1 exists: with 5 results, row 2
			// checks 6 <= 5, which fails, so the cell is made invisible while still taking its
			// space, and the first card keeps half the width.
			if ((position+1)*2<= searchReslut.size()) {
				modle = searchReslut.get(position * 2 + 1);
				holder.tv_search_item_tv2.setText(modle.title);
				ImageLoader.getInstance().displayImage(modle.thumbUrl, holder.iv_search_item_iv2);
				holder.lay_search_item_second.setVisibility(View.VISIBLE);
			}else
			{
				holder.lay_search_item_second.setVisibility(View.INVISIBLE);
			}
			return myview;
		}
	};
	
	/**
	 * Click handler bound to one index into searchReslut; the postcard is read from the list when
	 * the click happens.
	 */
	private class Lv_click implements OnClickListener
	{
		int index;
		public Lv_click(int position)
		{
			index = position;
		}
		@Override
		public void onClick(View v)
		{
			// Hides the keyboard, then passes the tapped postcard in a bundle to a new
			// Fragment_SendPostCard, started through AppController with the card's title in the
			// TitleEvent.
			KeyBoard.hide(getActivity());
			Bundle bundle = new Bundle();
			bundle = Base.setBundleWithPostCardModel(bundle, searchReslut.get(index));
			Fragment_SendPostCard fragment_SendPostCard = new Fragment_SendPostCard();
			fragment_SendPostCard.setArguments(bundle);
			TitleEvent titleEvent = new TitleEvent(-1,-2, null, null, 0, searchReslut.get(index).title, false);
			AppController.startFragment(fragment_SendPostCard, titleEvent);
		}
	}

	private class ResultViewHolder {
		TextView tv_search_item_tv1;
		TextView tv_search_item_tv2;
		ImageView iv_search_item_iv1;
		ImageView iv_search_item_iv2;
		LinearLayout lay_search_item_first;
		LinearLayout lay_search_item_second;
	}

	private void initPUllView() {
		searchListView = new PullToRefreshListView(getActivity());
		searchListView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		searchListView.getRefreshableView().setDividerHeight(0);
		searchListView.getRefreshableView().setVerticalFadingEdgeEnabled(false);
		searchListView.getRefreshableView().setSelector(
				getResources().getDrawable(android.R.color.transparent));
		searchListView.getRefreshableView().setCacheColorHint(Color.TRANSPARENT);
		
		// Only pulling from the bottom is enabled, so more results load only from the end; the
		// pull-down callback is left empty.
		searchListView.setMode(Mode.PULL_UP_TO_REFRESH);
		searchListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getNextPageData();
			}
		});
		// Reaching the last row also asks for the next page; loadingNextPage makes this and the
		// pull-up share one request.
		searchListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				getNextPageData();
			}
		});
		searchListView.setPullLabel("上拉加载更多...",Mode.PULL_FROM_END);
		searchListView.setReleaseLabel("放开加载更多...",Mode.PULL_FROM_END); 
		searchListView.setAdapter(searchAdapter);
		// The list is built in code and added to lay_search_main with MATCH_PARENT sizes, so it
		// fills that layout.
		lay_search_main.addView(searchListView);
	}

	private void getNextPageData() {
		Func.DebugShowInToast(getActivity(), "get next page Data nextPage:"
				+ nextPage);
		if (!nextPage.equals("null")) {
			// A second call while a page is loading returns without ending the animation; the
			// pending request's reply ends it.
			if (loadingNextPage) return;
			loadingNextPage = true;
			AsyncHttpClient client = new AsyncHttpClient();
			client.get(nextPage, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					// The flag is cleared before parsing, so a reply with bad JSON does not block
					// later pages.
					loadingNextPage = false;
					Func.Sysout("SearchActivity getNextPageData:" + content);
					try {
						JSONObject json = new JSONObject(content);
						String respCode = json.optString("message");
						if (respCode.equals("OK")) {
							JSONArray postcards = json
									.optJSONArray("postcards");
							JSONObject paging = json.optJSONObject("paging");
							// Replaced by the server's next address; once that is "null", later
							// calls take the no-more-data branch.
							nextPage = paging.optString("next");
							for (int index = 0; index < postcards.length(); index++) {
								PostCardModel modle = new PostCardModel();
								modle.parse(postcards.getJSONObject(index));
								// Cards are appended, so earlier rows stay and the new page
								// follows them.
								searchReslut.add(modle);
							}
							searchAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Ends the animation whether the message was OK or not and whether parsing
					// failed.
					searchListView.onRefreshComplete();
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// A failed request also releases the flag and ends the animation, so the user
					// can pull again.
					loadingNextPage = false;
					searchListView.onRefreshComplete();
				};

			});
		} else {
			// no further page: finish the refresh animation after a short delay
			new AsyncTask()

					{
						@Override
						protected Object doInBackground(Object[] params) {
							try {
								// The sleep runs off the UI thread; onPostExecute then runs on the
								// UI thread about a second later, ends the animation and shows the
								// no-more-data toast.
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
							searchListView.onRefreshComplete();
							Func.toast(getActivity(), "无更多数据");
						}
					}.execute();
		}

	}

	/**
	 * Runs one search: hides the suggestion list through han on a later pass of its queue, then
	 * fetches the first result page; an OK reply replaces the results, while another message, bad
	 * JSON or a failed request leaves the shown results and nextPage as they were.
	 */
	private void Search(String searchString) {
		// hide complete list view
		han.post(new Runnable() {
			@Override
			public void run() {
				lv_search_complete.setVisibility(View.GONE);
			}
		});

		// Shows the nothing-found toast; it is created here, on the thread that runs Search.
		final Handler Handler_toast = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				Func.toast(getActivity(), "搜索不到相关内容！");
			};
		};

		AsyncHttpClient client = new AsyncHttpClient();
		client.get(Conf.SERVER + "postcards/search?keyword=" + searchString,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						try {
							JSONObject json = new JSONObject(content);
							String respCode = json.optString("message");
							if (respCode.equals("OK")) {
								JSONArray postcards = json
										.optJSONArray("postcards");
								JSONObject paging = json.optJSONObject("paging");
								// A new search replaces nextPage and the results, so paging starts
								// over from the server's first page.
								nextPage = paging.optString("next");
								searchReslut.clear();
								for (int index = 0; index < postcards.length(); index++) {
									PostCardModel modle = new PostCardModel();
									modle.parse(postcards.getJSONObject(index));
									searchReslut.add(modle);
								}
								// An empty result set calls the toast handler directly, so the
								// toast appears at once inside this callback.
								if (postcards.length() == 0) {
									Message msg = new Message();
									Handler_toast.handleMessage(msg);
								}
								// The scroll back to the top is posted 200 ms later, after the
								// adapter has been told about the new results below.
								ScrollHan.postDelayed(ScrollRun, 200);
								searchAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}
				});
	}
	

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard when the fragment leaves the screen; onPageEnd here pairs with
		// onPageStart in onResume.
		KeyBoard.hide(getActivity());
		MobclickAgent.onPageEnd(getClass().getName());
	}
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}
}
