/*
 * Shows a four-page pager of guide screens, then hands off to the main screen. Each page view is
 * inflated once and kept in pages, and the adapter adds and removes those same views. setPage
 * keeps the dots and the skip button in step with the current page. Every way out goes through
 * goToMain, which starts PostCardProject and finishes this activity. onResume and onPause report
 * the screen to the analytics agent in matching pairs.
 */
package com.cydanix.postcard.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanix.postcard.R;
import com.cydanix.postcard.func.FuncInt;
import com.umeng.analytics.MobclickAgent;

/**
 * First-run guide: four pages with a dot for each. The skip button, and on the last page its text
 * and button, open the main screen and close the guide.
 */
public class Guid_Activity extends Activity implements View.OnClickListener
{
	private ViewPager vp_guild_main;
	private Button btn_guid_gotomain;
	private ImageView[] tips;
	private View[] pages;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guid);

		LayoutInflater inflater = LayoutInflater.from(this);
		int[] layouts = new int[]{R.layout.activity_guid_fram1, R.layout.activity_guid_fram2,
				R.layout.activity_guid_fram3, R.layout.activity_guid_fram4};
		pages = new View[layouts.length];
		for (int i = 0; i < layouts.length; i++) {
			// With a null parent, each page root's own layout_* attributes are dropped. The same
			// view objects are reused for the whole life of the activity.
			pages[i] = inflater.inflate(layouts[i], null);
		}

		// The last page's views exist before the pager shows them, so its text and touch area can
		// be wired up here.
		View last = pages[pages.length - 1];
		TextView tv_activity_guid_fram4_goto = (TextView) last.findViewById(R.id.tv_activity_guid_fram4_goto);
		tv_activity_guid_fram4_goto.setOnClickListener(this);
		initWnButton((LinearLayout) last.findViewById(R.id.lay_guid_fram4_buttom));

		btn_guid_gotomain = (Button) findViewById(R.id.btn_guid_gotomain);
		btn_guid_gotomain.setOnClickListener(this);

		// One dot per page; the dot of the page shown is the focused one.
		ViewGroup vg_guid_main = (ViewGroup) findViewById(R.id.vg_guid_main);
		tips = new ImageView[pages.length];
		// The dot size goes through FuncInt.dp. At density 2.0 this is (int)(8 * 2 + 0.5) = 16 px.
		int size = FuncInt.dp(8);
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(this);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
			// Half a dot of margin on each side puts one full dot width between neighbours. With
			// 16 px dots, 8 + 8 = 16 px apart.
			layoutParams.setMargins(size / 2, 0, size / 2, 0);
			imageView.setLayoutParams(layoutParams);
			tips[i] = imageView;
			vg_guid_main.addView(imageView);
		}

		vp_guild_main = (ViewPager) findViewById(R.id.vp_guild_main);
		vp_guild_main.setAdapter(new PagerAdapter() {

			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself as the key, so an identity check is
				// enough here.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page must be removed in destroyItem before it can come back. Adding a view
				// that still has a parent throws.
				container.addView(pages[position]);
				return pages[position];
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		vp_guild_main.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				setPage(position);
			}
		});
		// The pager does not call onPageSelected for its first page, so the dots and the button
		// are set by hand.
		setPage(0);
	}

	/**
	 * Moves the focused dot to the page shown; the skip button is hidden on the last page, which
	 * has its own way in.
	 */
	private void setPage(int position) {
		for (int i = 0; i < tips.length; i++) {
			tips[i].setBackgroundResource(i == position ? R.drawable.page_indicator_focused
					: R.drawable.page_indicator_unfocused);
		}
		// INVISIBLE keeps the button's space in the layout. With 4 pages, only position 3 hides
		// it.
		btn_guid_gotomain.setVisibility(position == pages.length - 1 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * The last page's button: its pressed face shows while it is held, and releasing it opens the
	 * main screen.
	 */
	private void initWnButton(LinearLayout lay_guid_fram4_buttom) {
		final ImageView up = (ImageView) lay_guid_fram4_buttom.findViewById(R.id.iv_guid_wnbutton_up);
		final ImageView down = (ImageView) lay_guid_fram4_buttom.findViewById(R.id.iv_guid_wnbutton_down);
		lay_guid_fram4_buttom.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					up.setVisibility(View.INVISIBLE);
					down.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					up.setVisibility(View.VISIBLE);
					down.setVisibility(View.INVISIBLE);
					goToMain();
					break;
				case MotionEvent.ACTION_CANCEL:
					up.setVisibility(View.VISIBLE);
					down.setVisibility(View.INVISIBLE);
					break;
				}
				// Returning true for ACTION_DOWN is what makes the UP and CANCEL events of the
				// same touch reach this listener.
				return true;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The skip button and the last page's text share this listener, so there is no id check.
		goToMain();
	}

	private void goToMain() {
		startActivity(new Intent(Guid_Activity.this, PostCardProject.class));
		// Finishing takes the guide off the back stack, so Back from the main screen does not
		// return to it.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
