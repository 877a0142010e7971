/*
 * Runs an endlessly looping, auto-advancing picture carousel inside a header view. The constructor
 * fills the shared DataStorage.pictureBarModels list with four fallback entries when it is empty,
 * then finds the pager, indicator dots and caption in the given view and binds itself as the
 * pager's adapter. Pager positions map onto four reused ImageViews by position % 4, and that same
 * index picks the dot, the caption and the category opened on tap. A Handler runnable advances the
 * page while IsListTitleSwitch is true, and the touch listener clears that flag during a touch and
 * swaps the pager's private scroller to change the animation speed.
 */
package com.cydanix.postcard.Adapters;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.SubCatelogActivity;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.FuncInt;
import com.cydanix.postcard.model.PictureBarModel;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.storage.DataStorage;
import com.cydanix.postcard.widget.ViewPage_Scroll;

import java.lang.reflect.Field;

public class PostCard_Title_Adapter extends PagerAdapter{

	Context context;
	/**
	 * The order matters: initListTitileData must run first so that resId and the model list exist
	 * before initPictureBar reads them. The handler field is already set by its initializer when
	 * the runnable is posted.
	 */
	public PostCard_Title_Adapter(Context context,View index_pictrue_barView)
	{
		this.context=context;
		this.index_pictrue_barView=index_pictrue_barView;
		initListTitileData();
		initPictureBar();
	}

	/**
	 * The indicator dots, one per page view.
	 */
	private ImageView[] tips;
	/**
	 * The four page views that every pager position reuses.
	 */
	private ImageView[] mImageViews;
	/**
	 * Drawable ids for the four pages. This is non-null only when this instance filled the model
	 * list with its fallback entries.
	 */
	int[] resId=null;

	View index_pictrue_barView=null;

	@Override
	public int getCount() {
		// A near-endless count lets the user swipe either way for a long time. The content shown
		// is always position % mImageViews.length, so position 402 shows image 2.
		return Integer.MAX_VALUE;
	}

	/**
	 * 判断出去的view是否等于进来的view 如果为true直接复用
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * 销毁预加载以外的view对象, 会把需要销毁的对象的索引位置传进来就是position
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mImageViews[position
				% mImageViews.length]);
	}

	/**
	 * 创建一个view
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		View view=mImageViews[position % mImageViews.length];
		// The same four views serve every position, so a view can still be attached from an
		// earlier position. Adding it again would throw, so it is added only when it has no
		// parent.
		if(view.getParent()==null)
			((ViewPager) container).addView(view, 0);
		return mImageViews[position % mImageViews.length];
	}

	private void initListTitileData()
	{
		// This runs only while the shared list is empty, so the fallback entries and local
		// drawables are used once. A later adapter finds the list filled, keeps resId null and
		// loads cover URLs instead.
		if(DataStorage.pictureBarModels.size()==0)
		{
			resId = new int[]{R.drawable.item01,R.drawable.item02,R.drawable.item03,R.drawable.item04};

			PictureBarModel model =new PictureBarModel();
			model.setCategory_id(18);
			model.setWording("闺蜜，闺蜜！");
			DataStorage.pictureBarModels.add(model);

			model =new PictureBarModel();
			model.setCategory_id(381);
			model.setWording("哆啦A梦，为你庆生");
			DataStorage.pictureBarModels.add(model);

			model =new PictureBarModel();
			model.setCategory_id(16);
			model.setWording("给你");
			DataStorage.pictureBarModels.add(model);

			model =new PictureBarModel();
			model.setCategory_id(94);
			model.setWording("始终和你牵手旅行");
			DataStorage.pictureBarModels.add(model);
		}

		// Auto-advance: first step after 4000 ms, then every 3000 ms. The runnable reschedules
		// itself even while paused by IsListTitleSwitch, and stops once the pager has left its
		// window, i.e. its screen is destroyed.
		runnable=new Runnable() {

			@Override
			public void run() {
				if(lstViewTitleviewPager.getWindowToken()==null)return;
				if(IsListTitleSwitch){
					int CardIndex=lstViewTitleviewPager.getCurrentItem()+1;
					// 320 and 40 are both multiples of 4, so the jump lands on the same image that
					// 320 would show (320 % 4 = 0 = 40 % 4).
					if(CardIndex==320)CardIndex=40;
					lstViewTitleviewPager.setCurrentItem(CardIndex);
				}
				handler.postDelayed(this, 3000);
			}
		};
		handler.postDelayed(runnable, 4000);

	}

	private void initPictureBar()
	{
		ViewGroup group = (ViewGroup) index_pictrue_barView.findViewById(R.id.list_title_viewGroup);
		tv_index_lvtitle_text = (TextView)index_pictrue_barView.findViewById(R.id.tv_index_lvtitle_text);
		// Shows the caption of entry 0, which matches the start page 400, since 400 % 4 = 0.
		tv_index_lvtitle_text.setText(DataStorage.pictureBarModels.get(0).getWording());
		lstViewTitleviewPager=(ViewPager) index_pictrue_barView.findViewById(R.id.list_title_viewPager);
		try {
			Field mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			//由于ViewPag类未开放，这里需要用到反射来拿到对象,内部来回切换的延时还有动画就由ViewPage_Scroll配置了Interpolator  Duration;
			ViewPage_Scroll mScroller = new ViewPage_Scroll(context, new AccelerateInterpolator(), 500);
			mField.set(lstViewTitleviewPager, mScroller);

		} catch (NoSuchFieldException e) {
			// If the field lookup or set fails, the exception is only printed and the pager keeps
			// its own scroller and default page animation.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		// The pager is full screen width with a 3:2 aspect, so a width of 1080 px gives a height
		// of 720 px.
		RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(FuncInt.screenWidth,FuncInt.screenWidth*2/3);
		lstViewTitleviewPager.setLayoutParams(lp);
		// 初始化轮播图片
		mImageViews=new ImageView[4];
		for (int i = 0; i < mImageViews.length; i++) {
			final ImageView imageView = new ImageView(context);
			mImageViews[i] = imageView;
			imageView.setOnClickListener(new OnLVTitleClickListener());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Four images are built, so whichever source is used must hold at least four entries.
			if(resId!=null)
				imageView.setImageResource(resId[i]);
			else
				ImageLoader.getInstance().displayImage(DataStorage.pictureBarModels.get(i).getCover_url(), imageView);
		}

		//轮播指示圆点初始化
		tips = new ImageView[4];
		for (int i = 0; i < tips.length; i++) {
			ImageView imageView = new ImageView(context);
			LinearLayout.LayoutParams layoutParams;
			// Each dot is 10×10 px with a 10 px gap to its right. Only the first starts focused,
			// to match the start page.
			layoutParams=new LinearLayout.LayoutParams(10, 10);
			layoutParams.setMargins(0, 0, 10, 0);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(10, 10));
			imageView.setLayoutParams(layoutParams);
			tips[i] = imageView;
			if (i == 0) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
			group.addView(imageView);
		}
		// 设置适配器
		lstViewTitleviewPager.setAdapter(this);

		lstViewTitleviewPager.setOnPageChangeListener(new ViewPageChildrentChangeListener());
		lstViewTitleviewPager.setOnTouchListener(new ViewPageChildrentTouchListener());
		// Starting at 400 leaves 400 pages to swipe back through. It also keeps the index a
		// multiple of 4, so image 0, dot 0 and caption 0 line up.
		lstViewTitleviewPager.setCurrentItem(mImageViews.length*100);
		selectIndex =mImageViews.length*50;
	}
	private int selectIndex;
	ViewPage_Scroll mScroller;
	Field mField=null;
	PointF downP = new PointF();
	Handler handler=new Handler();
	Runnable runnable;
	Boolean IsListTitleSwitch=true;
	private ViewPager lstViewTitleviewPager;
	private TextView tv_index_lvtitle_text;
	/**
	 * 设置选中的tip的背景
	 *
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems)
	{
		// Highlights exactly one dot and shows the caption of the model at the same index.
		// selectItems must be within 0..3.
		for (int i = 0; i < tips.length; i++)
		{
			if (i == selectItems)
			{
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			}
			else
			{
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}

		tv_index_lvtitle_text.setText(DataStorage.pictureBarModels.get(selectItems).getWording());
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	private class ViewPageChildrentChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Receives the raw pager position, so the call below reduces it to 0..3 before updating
		 * the dots and caption.
		 */
		@Override
		public void onPageSelected(int arg0) {
			//每次选择具体 position 时改变显示
			setImageBackground(arg0 % mImageViews.length);
		}
	}

	/**
	 * 首页广告位触摸接听
	 */
	private class ViewPageChildrentTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			//首先取出来ViewPage的内部属性mScroller,并设置可获取；
			try {
				// The private scroller field is looked up on every touch event, so mField is set
				// before ACTION_UP writes through it.
				mField = ViewPager.class.getDeclaredField("mScroller");
				mField.setAccessible(true);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Pauses auto-advance for the length of the touch. The runnable keeps rescheduling
				// itself but skips the step.
				IsListTitleSwitch = false;
				downP.x = event.getX();
				downP.y = event.getY();
				break;

			case MotionEvent.ACTION_UP:
				// Movement of less than 10 px on both axes counts as a tap and opens the current
				// entry. A longer drag is left to the pager as a swipe.
				if (Math.abs(downP.x - event.getX()) < 10 && Math.abs(downP.y - event.getY()) < 10) {
					new OnLVTitleClickListener().onClick(null);				}
				// A 100 ms scroller makes the pager settle quickly after the finger lifts. 150 ms
				// later the 500 ms scroller used for auto-advance is put back and auto-advance
				// resumes.
				mScroller = new ViewPage_Scroll(context, new AccelerateInterpolator(), 100);
				try {
					mField.set(lstViewTitleviewPager, mScroller);
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mScroller = new ViewPage_Scroll(context, new AccelerateInterpolator(), 500);
						try {
							mField.set(lstViewTitleviewPager, mScroller);
							IsListTitleSwitch=true;
						} catch (IllegalAccessException e) {
							e.printStackTrace();
						}
					}
				}, 150);
				break;
		}
			// Returning false leaves the event to the ViewPager, so swiping still works.
			return false;
		}
	}


	class  OnLVTitleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v)
		{
			// The entry is chosen from the pager's current position mod 4, so the view argument is
			// not needed, and the touch listener passes null. Tab_Index is 0 here, where
			// CatelogActivity passes 1.
			TitleEvent titleEvent =new TitleEvent(-1, -2, null, null, 0,DataStorage.pictureBarModels.get(lstViewTitleviewPager.getCurrentItem()%mImageViews.length).getWording(), false);
			Bundle bundle=new Bundle();
			bundle.putInt("catelogId",DataStorage.pictureBarModels.get(lstViewTitleviewPager.getCurrentItem()%mImageViews.length).getCategory_id());
			bundle.putString("catelogName",DataStorage.pictureBarModels.get(lstViewTitleviewPager.getCurrentItem()%mImageViews.length).getWording());
			bundle.putInt("Tab_Index",0);
			SubCatelogActivity fragment = new SubCatelogActivity();
			fragment.setArguments(bundle);
			AppController.startFragment(fragment, titleEvent);
		}
	}
}
