/*
 * Static helpers that hide or show a play button with an animation: each loads an animation
 * resource, attaches it to the view, then sets visibility, so the animation runs as the visibility
 * change takes effect.
 */
package com.cydanix.postcard.activity_card;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.cydanix.postcard.R;

public class PlayButtonAnimate {
	public static void playButtonGoneAniamte(View view,Context context){
		Animation animation= AnimationUtils.loadAnimation(context, R.anim.sendpostcard_playbutton_out);
		view.setAnimation(animation);
		view.setVisibility(View.GONE);
	}
	public static void playButtonVisiableAniamte(View view,Context context){
		Animation animation=AnimationUtils.loadAnimation(context,R.anim.sendpostcard_playbutton_in);
		view.setAnimation(animation);
		view.setVisibility(View.VISIBLE);
	}


}
