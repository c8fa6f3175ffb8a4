/*
 * Shows one article image with its caption. The image address and caption text come from the
 * intent; Ion loads the image into the ImageView and the caption becomes the action-bar title. A
 * missing or empty address hides the image view instead.
 */
package com.apps.articles;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import com.koushikdutta.ion.Ion;

public class ImageActivity extends Activity{

    private int fontScale = 1;
    private int imageWidth = 0;
    private int imageHeight = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.image_activity_layout);
		
		getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.mybackactionbar));
		getActionBar().setDisplayHomeAsUpEnabled(true);
			
		
		ImageView image = (ImageView) findViewById(R.id.articleimage);

		
		Intent intent = getIntent();

		if (null != intent.getStringExtra("ARTICLE_IMAGE") && !"".equals(intent.getStringExtra("ARTICLE_IMAGE"))) {
			image.setVisibility(View.VISIBLE);
			Ion.with(MeteoMaroc.getAppContext()).
			load(intent.getStringExtra("ARTICLE_IMAGE")).
			intoImageView(image);
		} else {
			image.setVisibility(View.GONE);
		}
		
		// A missing caption extra leaves a null title.
		getActionBar().setTitle(intent.getStringExtra("ARTICLE_IMAGE_TEXT"));
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
		
		switch (item.getItemId()) {
		case R.id.increase_font_action:
		  	 ServiceLocator services = ServiceLocator.INSTANCE;
		  	 AppSettings prefs = services.lookup(WeatherPresenter.class.getName());
			 // The text-size dialog belongs to the main activity reached through the settings
			 // object; this screen is passed in as the context it opens on.
			 prefs.getMainActivity().showTextSizeDialog(ImageActivity.this);
			 break;
		case android.R.id.home:
			 finish();
			 break;
		
		}

		// Every item, handled or not, is reported as consumed.
		return true;
	}
}
