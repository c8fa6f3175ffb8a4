/*
 * Centered loading indicator: a layout holding a frame-animation image with a text view below it,
 * built in code at construction. The animation starts as soon as the views are added. It stops
 * when the view is set to GONE and restarts for any other visibility.
 */
package com.apps.mainpage;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltevex.meteotunisiearabic.R;

public class CustomLoader extends RelativeLayout
{
	private Context context;
	private AnimationDrawable loaderAnimation;
	
	public CustomLoader(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		setupLayout(context);
	}

	private void setupLayout(Context context)
	{
		this.context = context;  
		
		ImageView iconView = new ImageView(this.context);
		// The fixed id lets the text view's BELOW rule refer to the image.
		iconView.setId(99);
		RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		iconLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		iconView.setLayoutParams(iconLayoutParams);
		loaderAnimation = (AnimationDrawable) context.getResources().getDrawable(com.seltevex.meteotunisiearabic.R.drawable.loader_animation);
		iconView.setBackground(loaderAnimation);
		
		TextView loaderTextView = new TextView(this.context);
		loaderTextView.setGravity(Gravity.CENTER_HORIZONTAL);
		RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textLayoutParams.addRule(RelativeLayout.BELOW, iconView.getId());
		textLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		loaderTextView.setLayoutParams(textLayoutParams);

		this.addView(iconView);
		this.addView(loaderTextView);
		
		// Requests a fixed size of 600 by 342 raw pixels, not scaled by screen density.
		this.setLayoutParams(new RelativeLayout.LayoutParams(600, 342));
		
		loaderAnimation.start();
		
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		
		// Guards calls made before setupLayout has created the animation.
		if (loaderAnimation == null)
			return;
		
		// INVISIBLE keeps the animation running; only GONE stops it.
		if (visibility == View.GONE) {
			loaderAnimation.stop();
		}
		else {
			loaderAnimation.start();
		}
			
	}
	
}
