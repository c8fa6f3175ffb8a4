/*
 * Shows a single article that carries a YouTube video. onCreate sets up the action bar,
 * initializes the player fragment, which cues the article's video once ready, and loads or hides
 * the ad area depending on the night mode setting. It then reads the article id, counts, video id,
 * country and subcategory from the intent and fetches the article's JSON with Ion. The response
 * fills the stored Article, the counts, the HTML text and the category background. The action
 * bar's comments button shows the like count and submits a like when the article allows it, and
 * the text size follows a shared preference.
 */
package com.apps.videos;

import app.weather.AdProvider;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import androidx.appcompat.app.AppCompatActivity;

import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import app.weather.detail.AlertType;
import app.weather.detail.Article;
import app.weather.detail.ArticleSubmitTask;
import app.weather.detail.ArticleListener;
import app.weather.detail.UrlImageGetter;
import app.weather.detail.LinkMovement;
import app.weather.detail.ArticleType;

import java.util.Locale;

public class CustomYouTubeActivity extends AppCompatActivity implements com.google.android.youtube.player.YouTubePlayer.OnInitializedListener, ArticleListener, SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener
{
	private AdView bigAdView;
	private AdView smallAdView;
	private LinearLayout bannerContainer;
	private LinearLayout rectangleBannerContainer;

	/**
	 * These counts start from the intent extras and are replaced by the server values once the
	 * article loads.
	 */
	private int textSizeIndex = 1;
	private Menu optionsMenu;
	private Article article;
	private String videoId = "";
	private int commentsCount = 0;
	private int likesCount = 0;

	@Override
	public void onInitializationFailure( com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubeInitializationResult result )
	{

	}

	/**
	 * cueVideo loads the video without starting playback. It is skipped for a restored player so
	 * that its restored state stays as it is.
	 */
	@Override
	public void onInitializationSuccess( com.google.android.youtube.player.YouTubePlayer.Provider provider, com.google.android.youtube.player.YouTubePlayer player, boolean wasRestored )
	{
		if( !wasRestored )
		{
			player.cueVideo( videoId );
		}
	}

	/**
	 * Both banners load only when the ADMOB ad type value is lower than the FACEBOOK one, and they
	 * share a single request. Their listeners only record that an ad has arrived.
	 */
	private void loadAds()
	{
		// Load local data
		ServiceLocator locator = ServiceLocator.instance;
		AppSettings settings = locator.getService( WeatherPresenter.class.getName() );

		com.google.android.gms.ads.AdRequest request = settings.buildAdRequest();
		if( settings.getAdType( AdProvider.ADMOB ) < settings.getAdType( AdProvider.FACEBOOK ) )
		{

			smallAdView.setAdListener( new com.google.android.gms.ads.AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					adLoaded = true;
				}
			} );
			smallAdView.loadAd( request );
		}
		if( settings.getAdType( AdProvider.ADMOB ) < settings.getAdType( AdProvider.FACEBOOK ) )
		{

			bigAdView.setAdListener( new com.google.android.gms.ads.AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					adLoaded = true;
				}
			} );
			bigAdView.loadAd( request );
		}
	}

	/**
	 * Requires commentsButton, which is set in onCreateOptionsMenu. It prefers the loaded
	 * article's counts over the intent values and shows the like count, not the comment count.
	 */
	private void updateCommentsCount()
	{
		
	      TextView count = (TextView)commentsButton.findViewById(R.id.comments_count);
	     
	     
	     if (article!=null) {commentsCount = article.getCommentsCount();likesCount=article.getLikesCount();}
	     count.setText(String.valueOf(likesCount));
	     count.setVisibility(View.VISIBLE);

	}

	private TextView categoryView;
	private TextView textView;
	private String articleId;
	private View commentsButton;

	private boolean adsPending = false;

	private boolean adLoaded = false;
	View adLayout;

	/**
	 * Only the comments button is handled: it submits a like when the loaded article allows one,
	 * and otherwise shows a toast. Before the article has loaded, a click does nothing.
	 */
	@Override
	public void onClick( View v )
	{
		if (v==commentsButton)
		{
        if( article != null )
        {
            // Check allowed
            if( article.isLikeAllowed() )
            {
                new ArticleSubmitTask( article ).execute();
            }
            else
            {
                Toast.makeText( getBaseContext(), getResources().getString( R.string.not_allowed_like ), Toast.LENGTH_SHORT ).show();
            }
        }
    }
	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_INDETERMINATE_PROGRESS );
		setContentView( R.layout.fragments_demo );
		setProgressBarIndeterminateVisibility( true );

		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.mybackactionbar));
		getSupportActionBar().setDisplayShowTitleEnabled( false );
		getSupportActionBar().setTitle( "" );
		getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		((YouTubePlayerFragment) getFragmentManager().findFragmentById(R.id.youtube_fragment)).initialize( "", this );
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this );
		pref.registerOnSharedPreferenceChangeListener( this );

		setProgressBarIndeterminateVisibility( true );

		// Load local data
		ServiceLocator locator = ServiceLocator.instance;
		AppSettings settings = locator.getService( WeatherPresenter.class.getName() );

		bigAdView = ( AdView ) findViewById( R.id.adbig );
		smallAdView = ( AdView ) findViewById( R.id.ad );
		
		adLayout  = (RelativeLayout)findViewById(R.id.adviewLayout);
		adLayout.setBackground(null);
		pref.registerOnSharedPreferenceChangeListener( this );
		bannerContainer = ( LinearLayout ) findViewById( R.id.banner_container );
		rectangleBannerContainer = ( LinearLayout ) findViewById( R.id.rectangle_banner_container );
		// Ads load only in night mode; otherwise the whole ad layout is hidden.
		if( !settings.isNightMode() )
		{
			
				adLayout.setVisibility(View.GONE);
				
			
		}
		else
		{
			loadAds();
		}
		Intent intent = getIntent();
		// A missing extra gives 0, so the id becomes the string "0".
		articleId = String.valueOf( intent.getIntExtra( "ARTICLE_ID", 0 ) );
		commentsCount = intent.getIntExtra( "COMMENTS_NUMBER", 0 );
		likesCount = intent.getIntExtra( "LIKES_NUMBER", 0 );
		textView = ( TextView ) findViewById( R.id.text );
		// The article text size comes from the preference in sp, defaulting to 16;
		// onSharedPreferenceChanged applies later changes.
		textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, pref.getInt( "moobilesoftarticlefontsize", 16 ) );
		Typeface font = Typeface.createFromAsset(getAssets(), "Midan.ttf");
		textView.setTypeface(font);
		videoId = intent.getStringExtra( "ARTICLE_VIDEO" );
		Typeface font1 = Typeface.createFromAsset(getAssets(), "KHALAAD_AL-ARABEH_2.TTF");
		TextView countryview = (TextView) findViewById(R.id.artcile_country);
		countryview.setTypeface(font1);
        countryview.setText(intent.getStringExtra("ARTICLE_COUNTRY"));
        categoryView = (TextView) findViewById(R.id.artcile_category);
        categoryView.setText(intent.getStringExtra("ARTICLE_SUBCATEGORY"));
        categoryView.setTypeface(font1);
		String usrid = pref.getString( "tunisiaweatherarabicusrid", "tunisiaweatherarabicusrid" );
		// The language sent is the device language's display name, while lang is always AR. The user
		// id and the language are URL-encoded.
		String request = ( ( WeatherPresenter )settings ).articleUrl + "&articleid=" + articleId + "&usrid=" + Uri.encode( usrid ) + "&phonelang=" + Uri.encode( Locale.getDefault().getDisplayLanguage() ) + "&lang=" + "AR";

		// The request times out after 10 seconds. A failure or a null response shows the error
		// text instead, and either way the progress indicator is turned off.
		Ion.with(MeteoMaroc.getAppContext()).load( request ).setTimeout(10000).asJsonArray().setCallback( new FutureCallback<JsonArray>()
		{

			@Override
			public void onCompleted( Exception ex, JsonArray response )
			{

				if( ex == null && response != null )
				{
					// Each array element overwrites the same fields, so with several elements the
					// last one decides the article, the counts and the text.
					for( int i = 0; i < response.size(); i++ )
					{

						JsonObject json = response.get( i ).getAsJsonObject();
						Article article = new Article();
						article.setTitle( json.get( "title" ).getAsString() );
						if( json.get( "type" ).getAsString().equals( "IMAGE" ) )
						{
							article.setArticleType( ArticleType.IMAGE );
						}
						else
						{
							article.setArticleType( ArticleType.VIDEO );

						}

						if( json.get( "field" ).getAsString().equals( "ALERT" ) )
						{
							article.setAlertType( AlertType.ALERT );
						}
						else if( json.get( "field" ).getAsString().equals( "DISASTER" ) )
						{
							article.setAlertType( AlertType.DISASTER );
						}
						else if( json.get( "field" ).getAsString().equals( "NEWS" ) )
						{
							article.setAlertType( AlertType.NEWS );

						}
						else
						{
							article.setAlertType( AlertType.FORECAST );
						}
						article.setSmallImage( json.get( "smallimage" ).getAsString() );
						article.setImageText( json.get( "imagetext" ).getAsString() );
						article.setImage( json.get( "image" ).getAsString() );
						article.setShortText( json.get( "shorttext" ).getAsString() );
						article.setDate( json.get( "date" ).getAsString() );
						article.setSource( json.get( "source" ).getAsString() );
						article.setArticleId( json.get( "id" ).getAsInt() );
						article.setCountry( json.get( "country" ).getAsString() );
						article.setCommentsCount( json.get( "comments" ).getAsInt() );
						article.setLikesCount( json.get( "likes" ).getAsInt() );
						article.setSubcategory( json.get( "subcategory" ).getAsString() );

						// The secondary images come as one string split on ';', so "a.jpg;b.jpg"
						// gives two entries.
						String[] secondaryImages = json.get( "secondaryimages" ).getAsString().split( ";" );
						article.setSecondaryImages( secondaryImages );

						// A positive value turns commenting off; any other value leaves the
						// Article's own default.
						if( json.get( "commentallowed" ).getAsInt() > 0 )
							article.setCommentAllowed( false );
						if( json.get( "likeallowed" ).getAsInt() > 0 )
							article.setLikeAllowed( false );
						article.setLikesCount( json.get( "likes" ).getAsInt() );

						article.attachTo( CustomYouTubeActivity.this );
						CustomYouTubeActivity.this.article = article;
						CustomYouTubeActivity.this.commentsCount = json.get( "comments" ).getAsInt();
						CustomYouTubeActivity.this.likesCount = json.get( "likes" ).getAsInt();
						// This type only drives the category background: "ALERT" and "DISASTER"
						// map to themselves and everything else, including "NEWS", maps to
						// FORECAST.
						AlertType type = AlertType.FORECAST;
						if( json.get( "field" ).getAsString().equals( "ALERT" ) )
							type = AlertType.ALERT;
						else if( json.get( "field" ).getAsString().equals( "DISASTER" ) )
							type = AlertType.DISASTER;
						
						textView.setMovementMethod( LinkMovement.create( CustomYouTubeActivity.this ) );
						// The HTML is rendered with a getter that loads inline images into
						// textView, and the movement method makes links in it respond to taps.
						textView.setText( Html.fromHtml( json.get( "text" ).getAsString(),
								new UrlImageGetter( CustomYouTubeActivity.this, textView ), null ) );
						categoryView.setBackgroundResource( WeatherText.alertBackgroundRes( type ) );
						article.setLikesCount( json.get( "likes" ).getAsInt() );
						article.attachTo( CustomYouTubeActivity.this );
						CustomYouTubeActivity.this.article = article;
						CustomYouTubeActivity.this.commentsCount = json.get( "comments" ).getAsInt();
						CustomYouTubeActivity.this.likesCount = json.get( "likes" ).getAsInt();
						// The text is set again with the same image getter as above.
						textView.setText( Html.fromHtml( json.get( "text" ).getAsString(),
								new UrlImageGetter( CustomYouTubeActivity.this, textView ), null ) );
						// Before the menu exists there is no comments button; onCreateOptionsMenu
						// updates the count itself once it runs.
						if( optionsMenu != null )
							updateCommentsCount();
					}
					setProgressBarIndeterminateVisibility( false );

				}
				else
				{

					textView.setText( getResources().getString( R.string.problem_with_article ) );
					setProgressBarIndeterminateVisibility( false );
				}
			}
		} );
	}

	/**
	 * The comments button lives in the action view of the com_actions item. It is wired to onClick
	 * and filled with the current count right away.
	 */
	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		getMenuInflater().inflate( R.menu.article_activity_actions, menu );
		optionsMenu = menu;
		MenuItem item = menu.findItem( R.id.com_actions );
		View view = androidx.core.view.MenuItemCompat.getActionView( item );
		
		commentsButton = view.findViewById( R.id.comments_button );
		commentsButton.setVisibility( View.VISIBLE );
		commentsButton.setOnClickListener( this );

		updateCommentsCount();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{

		// Handle presses on the action bar items
		switch( item.getItemId() )
		{
			// Opening the comments needs a loaded article, since the comment permission comes from
			// it; the article id is passed on as a string.
			case R.id.comments_list:
				if( article != null )
					startActivity( new Intent( this, com.apps.comments.CommentsActivity.class ).putExtra( "ARTICLE_ID", articleId ).putExtra( "COMMENT_ALLOWED", article.isCommentAllowed() ) );
				return true;
			case R.id.change_text_size:
				// The text size dialog is shown by the main activity obtained from the settings.
				ServiceLocator locator = ServiceLocator.instance;
				AppSettings settings = locator.getService( WeatherPresenter.class.getName() );
				settings.getMainActivity().showTextSizeDialog( this );
				
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected( item );

		}

	}

	@Override
	public void onSharedPreferenceChanged( SharedPreferences sharedPreferences, String key )
	{
		// Only the article font size key is handled, with the same 16 sp default as in onCreate.
		if( key.equals( "moobilesoftarticlefontsize" ) )
		{
			int textSize = sharedPreferences.getInt( "moobilesoftarticlefontsize", 16 );
			textView.setTextSize( TypedValue.COMPLEX_UNIT_SP, textSize );
		}

	}

	/**
	 * Called through ArticleListener when an article request starts; it turns the progress
	 * indicator back on.
	 */
	@Override
	public void onRequestStarted()
	{
		setProgressBarIndeterminateVisibility( true );
	}
}
