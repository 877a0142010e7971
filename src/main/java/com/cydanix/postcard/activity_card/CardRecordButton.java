/*
 * Custom record button: a layout built around an ImageButton whose tap, long-press and finger-up
 * events start or stop a recording through an OnRecordListener. Each event also swaps the button's
 * background and icon. While recording is enabled, onDraw redraws itself every frame, easing an
 * outer rim circle toward a target radius set by setTargetRadius and drawing an expanding, fading
 * ripple circle. A static flag shared by all instances blocks new record events after each start
 * or stop until a background thread sets it again about one second later. A tap toggles recording;
 * a long press starts it and the following finger-up ends it.
 */
package com.cydanix.postcard.activity_card;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.cydanix.postcard.R;
import com.cydanix.postcard.func.FuncInt;

/**
 * Acts as the click, long-click and touch listener for the inner button, so all three events share
 * the enable and mIsLongPressed state.
 */
public class CardRecordButton extends RelativeLayout implements View.OnClickListener, View.OnLongClickListener,
        View.OnTouchListener {

    private RelativeLayout rootLayout;
    private ImageButton button;

    private Paint mCirclePaint;
    private Paint mMainColorPaint;
    private Paint mRimColorPaint;
    private Paint mClearPaint; //透明色
    private RectF mOval; //弧形的矩阵区域
    /**
     * Half of FuncInt.dp(180); used as the x of every circle's center and as the radius at which
     * the ripple restarts.
     */
    private int mViewWidth = FuncInt.dp(180) / 2;
    private int mProgressRadius = FuncInt.dp(18);  //进度条大圆的半径，即内圆半径
    private int rimRadius = FuncInt.dp(18);  //外圈圆的半径
    private int mProgressStrokeWidth = FuncInt.dp(4); //进度条宽度
    /**
     * Half the stroke width, the inset that keeps a stroked arc inside the mOval square.
     */
    private int mOvalParam = mProgressStrokeWidth / 2;
    private Paint mWaveColorPaint;
    private int mWaveRadius = FuncInt.dp(18);
    /**
     * Ripple alpha, lowered by 3 each frame and set back to 255 when the ripple restarts.
     */
    private int mWaveAlpha = 255;
    /**
     * Radius the rim eases toward; set by setTargetRadius and reset by setEnable(false).
     */
    private int mRimTargetRadius;
    private int progress = 0;
    /**
     * True while the animation loop runs; onDraw draws nothing when it is false.
     */
    private boolean enable = false;

    private OnRecordListener mOnRecordListener = null;
    /**
     * Set when a long press starts recording, so that the next ACTION_UP in onTouch finishes it.
     */
    private boolean mIsLongPressed = false;
    /**
     * Static and volatile: shared by every instance and written from the cooldown thread, so the
     * UI thread sees the change; while it is false, onClick and onLongClick do nothing.
     */
    private static volatile boolean isRcordEventEnable = false;


    public CardRecordButton(Context context) {
        super(context);
        init();
    }


    public CardRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CardRecordButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        // Inflates the layout into this view itself, so the findViewById calls below find its
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_record_button, this);

        rootLayout = (RelativeLayout) findViewById(R.id.record_button_rootlayout);
        button = (ImageButton) findViewById(R.id.record_button_button);

        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true); //抗锯齿
        mCirclePaint.setColor(Color.parseColor("#FFFFFF")); //画笔初始颜色

        mMainColorPaint = new Paint();
        mMainColorPaint.setAntiAlias(true);
        mMainColorPaint.setColor(getResources().getColor(R.color.main_color));
        mMainColorPaint.setStrokeWidth(mProgressStrokeWidth);
        mMainColorPaint.setStyle(Paint.Style.STROKE);

        mRimColorPaint = new Paint();
        mRimColorPaint.setAntiAlias(true);
        mRimColorPaint.setColor(Color.parseColor("#FFFFFF"));
        mRimColorPaint.setStrokeWidth(mProgressStrokeWidth);
        mRimColorPaint.setStyle(Paint.Style.STROKE);

        mWaveColorPaint = new Paint();
        mWaveColorPaint.setAntiAlias(true);
        mWaveColorPaint.setColor(Color.parseColor("#FFFFFF"));
        mWaveColorPaint.setStrokeWidth(FuncInt.dp(1)); //录音波纹的线宽
        mWaveColorPaint.setStyle(Paint.Style.STROKE);

        mClearPaint = new Paint();
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mClearPaint.setColor(Color.TRANSPARENT);

        mOval = new RectF(mOvalParam, mOvalParam, //左上角距离x,y
                mProgressRadius * 2 - mOvalParam, //右下角距离x,y
                mProgressRadius * 2 - mOvalParam); //减去stroke的一半宽度

        button.setOnClickListener(this);
        button.setOnLongClickListener(this);
        button.setOnTouchListener(this);

        setWillNotDraw(false); //重写onDraw时必须

        // Creating any instance re-opens record events for all instances, because the flag is
        // static.
        isRcordEventEnable = true;
    }

    //获得文本的宽度（像素）
    public int getTextWidth(Paint paint, String str) {
        // Each character width is rounded up before summing, so widths 3.2 and 4.1 give 4 + 5 = 9;
        // null or empty text gives 0.
        int iRet = 0;
        if (str != null && str.length() > 0) {
            int len = str.length();
            float[] widths = new float[len];
            paint.getTextWidths(str, widths); //测量字符串中各个字符的宽度,widths表示对应字符的宽度
            for (int j = 0; j < len; j++) {
                iRet += (int) Math.ceil(widths[j]); //上舍入
            }
        }
        return iRet; //返回字符串的宽度
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The invalidate() at the end of this block schedules the next frame, so the loop keeps
        // running until enable turns false.
        if(enable){

            // The rim moves one FuncInt.dp(3) step per frame toward mRimTargetRadius and stays put
            // when it is equal; setTargetRadius rounds in-range targets down to a multiple of that
            // step.
            if(rimRadius < mRimTargetRadius){
                rimRadius += FuncInt.dp(3);
            }
            else if(rimRadius > mRimTargetRadius){
                rimRadius -= FuncInt.dp(3);
            }

            // 由外到内依次绘制的


            // 外圈圆
            canvas.drawCircle(mViewWidth, mViewWidth + FuncInt.dp(30), rimRadius - mProgressStrokeWidth, mRimColorPaint);

            // 录音动画效果
            mWaveColorPaint.setAlpha(mWaveAlpha);
            // Both circles share the center (mViewWidth, mViewWidth + FuncInt.dp(30)); the rim is
            // drawn at rimRadius minus the stroke width.
            canvas.drawCircle(mViewWidth, mViewWidth + FuncInt.dp(30), mWaveRadius, mWaveColorPaint);

            // 录音动画效果参数修改
            mWaveRadius += FuncInt.dp(1);
            // Each frame the ripple grows by FuncInt.dp(1) and fades by 3 alpha.
            mWaveAlpha -= 3;

            // Once the ripple reaches mViewWidth it restarts small and fully opaque, which gives a
            // repeating pulse.
            if(mWaveRadius >= mViewWidth){
                mWaveRadius = FuncInt.dp(18);
                mWaveAlpha = 255;
            }

            // 进度条
            float sweepAngle = ((float)progress / 1000) * 360;

            // 循环调用
            invalidate();
        }
    }


    //---------------------------------------------------------------------------
    // 设置播放进度
    public void setProgress(int nProgress) {
        // onDraw reads progress on a 0–1000 scale where 1000 is a full circle, so 250 gives a
        // 90-degree sweep.
        progress = nProgress;
    }

    // 开启或关闭录音动画
    public void setEnable(boolean flag){
        // Turning on only triggers the first frame; after that, onDraw keeps invalidating itself
        // as long as enable is true.
        if(flag){
            invalidate();
        }else{
            // rimRadius itself is not reset and onDraw stops once enable is false, so the next
            // recording eases the rim back from wherever it stopped.
            mRimTargetRadius = FuncInt.dp(18);
        }
        enable = flag;
    }

    // 设置target值
    public void setTargetRadius(int radius){
        // Below FuncInt.dp(36) snaps to FuncInt.dp(18), above FuncInt.dp(84) becomes
        // FuncInt.dp(86), and anything between is rounded down to a multiple of FuncInt.dp(3); if
        // FuncInt.dp(3) were 9, a radius of 100 would become 100 - 1 = 99.
        if(radius < FuncInt.dp(36)){
            radius = FuncInt.dp(18);
        }
        else if(radius > FuncInt.dp(84)){
            radius = FuncInt.dp(86);
        }
        else{
            radius = radius - radius % FuncInt.dp(3);
        }

        mRimTargetRadius = radius;
    }



    /**
     * Callbacks fired from the button's event handlers when recording begins (onStart) and ends
     * (onFinish).
     */
    public interface OnRecordListener { //录音操作监听类

        void onStart();

        void onFinish();
    }

    //---------------------------------------------------------------------------
    // 设置录音监听
    public void setOnRecordListener(OnRecordListener mOnRecordListener) {
        this.mOnRecordListener = mOnRecordListener;
    }

    @Override
    public void onClick(View v) {
        // While the cooldown flag is false, the tap is ignored entirely.
        if(isRcordEventEnable) {
            // When Fragment_SendPostCard.ClearIsRecorded() returns true, the tap only shows the
            // recording look, without calling the listener or changing enable.
            if (Fragment_SendPostCard.ClearIsRecorded()) {
                button.setBackgroundResource(R.drawable.record_recording);
                button.setImageResource(R.drawable.record_btn_mic);
            } else {
                // enable is flipped here and setEnable then writes the same value, so one tap
                // starts recording and the next stops it.
                enable = !enable;
                if (enable) {

                    button.setBackgroundResource(R.drawable.record_recording);
                    button.setImageResource(R.drawable.record_btn_mic);
                    mOnRecordListener.onStart();
                    setEnable(true);
                    // Clearing the flag before starting the cooldown thread blocks another event
                    // for about a second after each start or stop.
                    isRcordEventEnable = false;
                    setIsRcordEventEnable();
                } else {
                    button.setBackgroundResource(R.drawable.record_reset);
                    button.setImageResource(R.drawable.record_btn_reset);
                    mOnRecordListener.onFinish();
                    setEnable(false);
                    isRcordEventEnable = false;
                    setIsRcordEventEnable();
                }
            }
        }
    }

    /**
     * Runs the one-second wait on a new thread so the UI thread isn't blocked; if the sleep is
     * interrupted, the trace is printed and the flag is set at once.
     */
    private static void setIsRcordEventEnable(){
        Thread t = new Thread(){
            @Override
            public void run(){
                super.run();
                try{
                    sleep(1000);
                } catch (Exception e){
                    e.printStackTrace();
                }

                isRcordEventEnable = true;
            }
        };

        t.start();
    }

    @Override
    public boolean onLongClick(View v) {
        if(isRcordEventEnable){
            if(Fragment_SendPostCard.ClearIsRecorded()){
                button.setBackgroundResource(R.drawable.record_recording);
                button.setImageResource(R.drawable.record_btn_mic);
            }
            else
            {
                // A long press while recording stops it the same way a tap does; returning true
                // consumes the press, so no click follows it.
                if (enable) {
                    isRcordEventEnable = false;
                    enable = false;
                    // 停止
                    button.setBackgroundResource(R.drawable.record_reset);
                    button.setImageResource(R.drawable.record_btn_reset);
                    mOnRecordListener.onFinish();
                    setEnable(false);
                    setIsRcordEventEnable();
                    return true;
                } else {
                    // mIsLongPressed blocks a second start before the release; unlike a tap,
                    // starting here leaves isRcordEventEnable true, and the cooldown only begins
                    // at finger-up.
                    if (!mIsLongPressed) {
                        mIsLongPressed = true; //记录LongPress事件触发了
                        button.setBackgroundResource(R.drawable.record_recording);
                        button.setImageResource(R.drawable.record_btn_mic);
                        mOnRecordListener.onStart();
                        setEnable(true);
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only a finger-up after a long-press start is handled here; other events return false, so
        // the button's own click and long-click handling still runs.
        if (event.getAction() == MotionEvent.ACTION_UP //松开
                && mIsLongPressed) {//而且onLongClick里面设置了isLongPressed的值为true
            isRcordEventEnable = false;
            mIsLongPressed = false; //重置长按的属性
            button.setBackgroundResource(R.drawable.record_reset);
            button.setImageResource(R.drawable.record_btn_reset);
            mOnRecordListener.onFinish();
            // Returning true consumes the ACTION_UP, which would leave the button drawn as
            // pressed, so the pressed state is cleared by hand here.
            button.setPressed(false); //重置Pressed,让Button有松开的效果
            setEnable(false);
            setIsRcordEventEnable();
            return true;
        }
        return false;
    }

}
