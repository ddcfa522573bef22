/*
 * A FrameLayout that inflates a loading layout into itself and plays its frame animation only
 * while visible. Setting VISIBLE starts the AnimationDrawable, and any other visibility stops it.
 */
package com.taldabex.qdingsmart.wxshare;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.taldabex.qdingsmart.R;

public class Loading extends FrameLayout {

	private ImageView imageView;
	private AnimationDrawable animation;
	
	public Loading(Context context) {
		this(context,null);
	}
	
	public Loading(Context context,AttributeSet attrs){
		super(context,attrs);
		LayoutInflater.from(getContext()).inflate(R.layout.car_fragment_loading,this);
		imageView = findViewById(R.id.loading);
		// The loading image's drawable must be an AnimationDrawable, or this cast throws
		// ClassCastException.
		animation = (AnimationDrawable)imageView.getDrawable();
	}

	@Override
	public void setVisibility(int visibility) {
		if(visibility == View.VISIBLE) animation.start();
		else {
			animation.stop();
			imageView.clearAnimation();
		}
		super.setVisibility(visibility);
	}
}
