/*
 * ScrollView that intercepts every touch. When its single child is scrolled to the top or bottom,
 * it drags the child by half the finger movement and animates it back on release. It reports a tap
 * to onPicClickListener when the finger lifts within 300ms of going down, without having moved
 * more than 5px in either direction. Gesture state lives in y, downX/downY and isClick. normal
 * holds the child's resting bounds while the child is displaced.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;

public class SendPostCard_PicViewScrollView extends ScrollView {
	/**
	 * Set in onFinishInflate from the first child. It stays null when the view is built in code,
	 * and then touches fall through to plain ScrollView handling.
	 */
	private View inner;// 孩子view

	/**
	 * Last Y position seen. 0 means none, so a MOVE with no earlier point gives a zero delta.
	 */
	private float y;// 纪录Y

	/**
	 * Empty means the child is at rest. It is filled on the first displaced move.
	 */
	private Rect normal = new Rect();// 纪录孩子view矩形

	/**
	 * While false, commOnTouchEvent ignores every event, including normal scrolling.
	 */
	private boolean animationFinish = true;// 是否完成动画

	private onPicClickListener mPicclickListener = null;

	public void setmPicclickListener(onPicClickListener mPicclickListener) {
		this.mPicclickListener = mPicclickListener;
	}

	public SendPostCard_PicViewScrollView(Context context) {
		super(context);
	}

	public SendPostCard_PicViewScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private boolean isClick = false;
	private float downX, downY;

	/**
	 * 根据 XML 生成视图工作完成.该函数在生成视图的最后调用，在所有子视图添加完之后.
	 */

	@Override
	protected void onFinishInflate() {
		if (getChildCount() > 0) {

			inner = getChildAt(0);

		}

	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Taking every event away from the children means they never receive touches; taps reach
		// callers only through onPicClickListener.
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (inner == null) {

			return super.onTouchEvent(ev);

		}

		else {

			commOnTouchEvent(ev);

			// commOnTouchEvent has already passed the event to ScrollView where it should go.
			return true;

		}

	}

	public void commOnTouchEvent(MotionEvent ev) {

		if (animationFinish) {

			//不调用的话，使用ScrollView将失效

			int action = ev.getAction();

			switch (action) {

			case MotionEvent.ACTION_MOVE:

				if (Math.abs(downX - ev.getX()) > 5
						|| Math.abs(downY - ev.getY()) > 5) {

					isClick = false;

				}

				float preY = y;// 上一次记录的Y坐标

				if (preY == 0) {

					preY = ev.getY();

				}

				float nowY = ev.getY();// 时时记录新的Y坐标

				// For example, a finger moving from y=400 to y=380 gives deltaY = 20, which shifts
				// the child up 10px.
				int deltaY = (int) (preY - nowY);// 滚动偏移量

				y = nowY;

				if (isNeedMove()) {

					// Captured once per drag, so later moves keep the original bounds for the
					// return animation.
					if (normal.isEmpty()) {

						normal.set(inner.getLeft(), inner.getTop(), inner
								.getRight(), inner.getBottom());

					}

					inner.layout(inner.getLeft(), inner.getTop() - deltaY / 2,
							inner.getRight(), inner.getBottom() - deltaY / 2);
				} else {

					super.onTouchEvent(ev);

				}

				break;
			case MotionEvent.ACTION_DOWN:

				downX = ev.getX();

				downY = ev.getY();

				isClick = true;

				// isClick expires after 300ms, so a slow press does not count as a tap. Each DOWN
				// creates a new Handler bound to the current thread's looper.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run()

					{

						isClick = false;

					}

				}, 300);

				Func.DebugShowInToast(Base.context, "Action_down");

				y = ev.getY();
				super.onTouchEvent(ev);
				break;

			case MotionEvent.ACTION_UP:

				Func.DebugShowInToast(Base.context, "Actino_up");

				if (mPicclickListener != null && isClick) {

					isClick = false;

					mPicclickListener.Click();

				}

				y = 0;// 设置成0,防止出现较大幅度的偏移。

				if (isNeedAnimation()) {

					animation();

				}

				super.onTouchEvent(ev);

				break;

			default:

				break;

			}

		}

	}

	/**
	 * 回缩动画
	 */

	public void animation() {

		// Animates from the child's current offset back to its resting top. A resting top of 0 and
		// a current top of 30 give a toYDelta of -30. Only the drawing moves; onAnimationEnd does
		// the real layout.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 0, normal.top
				- inner.getTop());

		ta.setDuration(200);

		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation)

			{

				animationFinish = false;

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// clearAnimation()是View的方法，作用是清除动画. 用该方法去清除做过的动画，可以清除动画执行后留下的痕迹.
				inner.clearAnimation();

				// The animation is cleared first, so its final translation is not applied on top
				// of the restored position.
				inner.layout(normal.left, normal.top, normal.right,
						normal.bottom);

				normal.setEmpty();

				animationFinish = true;
			}

		});

		inner.startAnimation(ta);

	}

	/**
	 * 是否需要回缩动画
	 * 
	 * @return
	 */

	public boolean isNeedAnimation() {

		// 当Rect normal里是空的，表示没有执行滚动操作，那么就不需要撤回动画。

		return !normal.isEmpty();

	}

	/**
	 * 判断是否需要移动
	 * 
	 * @return
	 */

	public boolean isNeedMove()

	{

		// offset就是个ScrollView可滚动的高度

		int offset = inner.getMeasuredHeight() - getHeight();

		int scrollY = getScrollY();

		// offset is the maximum scroll, and reaching either end enables dragging. When the child
		// is shorter than the view, offset is negative and only scrollY 0 matches.
		if (scrollY == 0 || scrollY == offset) {

			return true;

		}

		return false;

	}

	public interface onPicClickListener

	{

		void Click();

	}

}
