/*
 * Round record control drawn over an inflated image button. onDraw always paints a white circle
 * with a microphone. While recording is on, it also animates a rim that steps toward a target
 * radius, a fading ripple and a progress arc, and requests the next frame each time. Recording
 * toggles on a tap, or runs while the button is held and stops on release. Every path sets the
 * button background, calls the OnRecordListener and updates enable. A static flag shared by all
 * instances blocks taps and long presses for a second after each tap and after each stop.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cydanix.postcard.R;
import com.cydanix.postcard.func.FuncInt;

public class RecordButton extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener {

	public interface OnRecordListener {
		public void onStart();

		public void onFinish();
	}

	/**
	 * Written both from the UI thread and from the reset thread, hence volatile. init sets it
	 * true, so constructing any RecordButton reopens events.
	 */
	private static volatile boolean isRcordEventEnable = false;	//录音按钮只能在1秒之后再次点击

	private RelativeLayout rootLayout;
	private ImageButton button;

	private Paint mCirclePaint;
	private Paint mMainColorPaint;
	private Paint mRimColorPaint;
	private Paint mWaveColorPaint;
	private Paint mClearPaint;

	private RectF mOval;

	private Bitmap mMicrophoneBitmap;

	/**
	 * All drawing coordinates assume a 235dp square area whose circle center is (mViewWidth/2,
	 * mViewWidth/2 + 5dp).
	 */
	private int mViewWidth = FuncInt.dp(235);
	private int mCircleRadius = FuncInt.dp(36);
	private int mProgressRadius = FuncInt.dp(32);
	private int mRimTargetRadius;
	private int rimRadius = FuncInt.dp(36);
	private int mProgressStrokeWidth = FuncInt.dp(4);
	/**
	 * Half the stroke width. It insets the oval so the arc's stroke stays inside the
	 * 2*mProgressRadius box.
	 */
	private int mOvalParam = mProgressStrokeWidth / 2;

	private int mWaveRadius = FuncInt.dp(36);
	private int mWaveAlpha = 255;

	private int progress = 0;
	private boolean enable = false;

	// 录音回调
	private OnRecordListener mOnRecordListener = null;

	// 是否处于长按模式
	private boolean mIsLongPressed = false;

	public RecordButton(Context context) {
		super(context);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_record_button, this);

		rootLayout = (RelativeLayout) findViewById(R.id.record_button_rootlayout);
		button = (ImageButton) findViewById(R.id.record_button_button);

		mCirclePaint = new Paint();
		mCirclePaint.setAntiAlias(true);
		mCirclePaint.setColor(Color.WHITE);

		mMainColorPaint = new Paint();
		mMainColorPaint.setAntiAlias(true);
		mMainColorPaint.setColor(getResources().getColor(R.color.main_color));
		mMainColorPaint.setStrokeWidth(mProgressStrokeWidth);
		mMainColorPaint.setStyle(Paint.Style.STROKE); // 不填充

		mRimColorPaint = new Paint();
		mRimColorPaint.setAntiAlias(true);
		mRimColorPaint.setColor(Color.parseColor("#CCFFFFFF"));
		mRimColorPaint.setStrokeWidth(mProgressStrokeWidth);
		mRimColorPaint.setStyle(Paint.Style.STROKE);

		mWaveColorPaint = new Paint();
		mWaveColorPaint.setAntiAlias(true);
		mWaveColorPaint.setColor(Color.WHITE);
		mWaveColorPaint.setStrokeWidth(FuncInt.dp(1));
		mWaveColorPaint.setStyle(Paint.Style.STROKE);

		mClearPaint = new Paint();

		// Built at the origin; onDraw translates the canvas to move it onto the circle center.
		mOval = new RectF(mOvalParam, mOvalParam, mProgressRadius * 2 - mOvalParam, mProgressRadius * 2 - mOvalParam);

		mMicrophoneBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.microphone);

		// 监听摁键事件
		button.setOnClickListener(this);
		button.setOnLongClickListener(this);
		button.setOnTouchListener(this);

		// A ViewGroup skips onDraw by default, so this is needed for any of the circles to appear.
		setWillNotDraw(false);

		isRcordEventEnable = true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawCircle(mViewWidth / 2, mViewWidth / 2 + FuncInt.dp(5), mCircleRadius, mCirclePaint);
		canvas.drawBitmap(mMicrophoneBitmap, (mViewWidth - FuncInt.dp(20)) / 2,
				(mViewWidth - FuncInt.dp(32)) / 2 + FuncInt.dp(5), mCirclePaint);

		if (enable) {

			// The rim moves 3dp per frame toward mRimTargetRadius, which setTargetRadius snaps to
			// a multiple of dp(3).
			if (rimRadius < mRimTargetRadius) {
				rimRadius += FuncInt.dp(3);
			} else if (rimRadius > mRimTargetRadius) {
				rimRadius -= FuncInt.dp(3);
			}

			canvas.drawCircle(mViewWidth / 2, mViewWidth / 2 + FuncInt.dp(5), rimRadius - mProgressStrokeWidth,
					mRimColorPaint);

			// 逐渐散开的圆圈
			mWaveColorPaint.setAlpha(mWaveAlpha);
			canvas.drawCircle(mViewWidth / 2, mViewWidth / 2 + FuncInt.dp(5), mWaveRadius, mWaveColorPaint);

			// Each frame the ripple grows by 1dp and loses 3 alpha. At density 1 it takes 81
			// frames to grow from 36 to 117, leaving alpha at 255 - 243 = 12, and then it resets.
			mWaveRadius += FuncInt.dp(1);
			mWaveAlpha -= 3;

			if (mWaveRadius >= mViewWidth / 2) { // 超出最大半径后
				mWaveRadius = FuncInt.dp(36);
				mWaveAlpha = 255;
			}

			// progress is on a 0–1000 scale, so 250 gives 250/1000*360 = 90 degrees. The arc
			// starts at -90, twelve o'clock, and sweeps clockwise.
			float angle = ((float) progress) / 1000 * 360;

			// Moves the origin to the progress box's corner so mOval, built at the origin, sits on
			// the circle center. It comes last so earlier draws are unaffected, and is undone so the
			// child button is drawn in place.
			canvas.save();
			canvas.translate(mViewWidth / 2 - mProgressRadius, mViewWidth / 2 - mProgressRadius + FuncInt.dp(5));
			canvas.drawArc(mOval, -90, angle, false, mMainColorPaint);
			canvas.restore();

			// Requesting the next frame here drives every animation above. Once enable is false,
			// the loop stops after this frame.
			invalidate();
		}
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Enabling only schedules a redraw to start the frame loop. Disabling resets the rim target to
	 * 36dp, and rimRadius itself is kept as it was.
	 */
	public void setEnable(boolean enable) {
		if (enable) {
			invalidate();
		} else {
			mRimTargetRadius = FuncInt.dp(36);
		}

		this.enable = enable;
	}

	public void setTargetRadius(int targetRadius) {
		// Values below 55dp snap to the resting 36dp, and values above 110dp go to 111dp. Anything
		// else rounds down to a multiple of dp(3); at density 1, 80 becomes 78.
		if (targetRadius < FuncInt.dp(55)) {
			mRimTargetRadius = FuncInt.dp(36);
		} else if (targetRadius > FuncInt.dp(110)) {
			mRimTargetRadius = FuncInt.dp(111);
		} else {
			mRimTargetRadius = targetRadius - targetRadius % FuncInt.dp(3);
		}
	}

	public void setOnRecordListener(OnRecordListener onRecordListener) {
		mOnRecordListener = onRecordListener;
	}

	@Override
	public void onClick(View v) {
		if (isRcordEventEnable) {
			// enable is flipped here and then set to the same value again inside setEnable, which
			// also resets the rim target when recording stops.
			enable = !enable;
			if (enable) {
				button.setBackgroundResource(R.drawable.record_btn_transparent);
				mOnRecordListener.onStart();
				setEnable(true);

				// Locks clicks and long presses until the reset thread reopens them a second
				// later.
				isRcordEventEnable = false;
				setIsRcordEventEnable();
			} else {
				button.setBackgroundResource(R.drawable.record_button_background);
				mOnRecordListener.onFinish();
				setEnable(false);

				isRcordEventEnable = false;
				setIsRcordEventEnable();
			}
		}
	}

	/**
	 * 1秒后重新开放录音点击事件
	 */
	private static void setIsRcordEventEnable() {
		// Each call starts its own thread. When calls come close together, the first thread to
		// wake reopens events, one second after the earliest call.
		Thread t = new Thread() {
			public void run() {
				super.run();
				try {
					sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				isRcordEventEnable = true;
			};
		};
		t.start();
	}

	@Override
	public boolean onLongClick(View v) {
		if (isRcordEventEnable) {
			// A long press during tap-started recording stops it, just as a second tap would.
			if (enable) {
				isRcordEventEnable = false;
				enable = false;
				button.setBackgroundResource(R.drawable.record_button_background);
				mOnRecordListener.onFinish();
				setEnable(false);
				setIsRcordEventEnable();

				return true;
			}
			// Otherwise this starts hold-to-record. mIsLongPressed makes the next ACTION_UP in
			// onTouch finish it, and the one-second lock begins only at that release.
			if (!mIsLongPressed) {
				mIsLongPressed = true;

				button.setBackgroundResource(R.drawable.record_btn_transparent);
				mOnRecordListener.onStart();
				setEnable(true);

				return true;
			}
		}
		// Returning false leaves the press to be handled as a normal click.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning true keeps the ImageButton from processing this ACTION_UP itself, so it
		// neither clears its pressed state nor clicks. setPressed(false) clears the pressed state
		// by hand.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mIsLongPressed) {
				// 在长按模式中松手 录音完成
				isRcordEventEnable = false;
				mIsLongPressed = false;

				button.setBackgroundResource(R.drawable.record_button_background);
				mOnRecordListener.onFinish();
				button.setPressed(false);
				setEnable(false);
				setIsRcordEventEnable();

				return true;
			}
		}
		return false;
	}

}
