/*
 * Two-button playback control inflated from a layout. The left button shows a seconds label and a
 * play or pause icon, and callers attach separate click listeners to each button. The view also
 * listens to both buttons' touches and gives a pressed look by swapping in a larger top margin,
 * which shifts the touched button 3dp lower. Once the touch ends it restores the button's position
 * and still lets the button deliver its click.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cydanix.postcard.R;
import com.cydanix.postcard.func.FuncInt;

public class PlayButton extends LinearLayout implements View.OnTouchListener {

	private Button leftButton;
	private Button rightButton;
	
	/**
	 * Both params are 75x45dp and differ only in top margin (1dp normal, 4dp pressed). The same
	 * two instances are shared by both buttons.
	 */
	private LinearLayout.LayoutParams normalLayoutParams;
	private LinearLayout.LayoutParams pressedLayoutParams;

	public PlayButton(Context context) {
		super(context);
		init();
	}

	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_playbutton, this);

		leftButton = (Button) findViewById(R.id.playbutton_left);
		rightButton = (Button) findViewById(R.id.playbutton_right);

		leftButton.setOnTouchListener(this);
		rightButton.setOnTouchListener(this);
		
		normalLayoutParams = new LinearLayout.LayoutParams(FuncInt.dp(75), FuncInt.dp(45));
		normalLayoutParams.setMargins(0, FuncInt.dp(1), 0, 0);
		pressedLayoutParams = new LinearLayout.LayoutParams(FuncInt.dp(75), FuncInt.dp(45));
		pressedLayoutParams.setMargins(0, FuncInt.dp(4), 0, 0);
	}

	public void setLeftButtonOnClickListener(OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public void setRightButtonOnClickListener(OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	public void setTime(int second) {
		// Appends a double prime mark, so 12 is shown as 12″.
		leftButton.setText(second + "″");
	}

	public void setPlayIcon() {
		// Passing 0 for the top, right and bottom positions removes any drawable there.
		// setPlayIcon and setPauseIcon each replace only the left icon.
		leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_icon_play, 0, 0, 0);
	}
	
	public void setPauseIcon() {
		leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.detail_icon_pause, 0, 0, 0);
	}

	/**
	 * ACTION_DOWN swaps in the pressed margin, ACTION_UP and ACTION_CANCEL the normal one.
	 * Returning false lets the Button keep handling the touch and fire its click listener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Dispatches by view id. A touch from any other view changes nothing and still returns
		// false.
		switch (v.getId()) {
		case R.id.playbutton_left:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				leftButton.setLayoutParams(pressedLayoutParams);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				leftButton.setLayoutParams(normalLayoutParams);
				break;
			}
			break;
		case R.id.playbutton_right:
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rightButton.setLayoutParams(pressedLayoutParams);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				rightButton.setLayoutParams(normalLayoutParams);
				break;
			}
			break;
		}
		return false;
	}

}
