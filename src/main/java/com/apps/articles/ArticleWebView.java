/*
 * Shows a single article. It sets up a web view and an ad rectangle, fetches the article's JSON
 * record from the server by id, fills an Article from it, and points the web view at the record's
 * html address. The WebViewClient's two callbacks share a one-element error flag, so a failed page
 * load is swapped for a local error page once it finishes. Ad settings and the article address
 * come from the object the ServiceLocator holds under the WeatherPresenter name, and the user id
 * comes from the default shared preferences. The spinner started in onCreate is stopped at the end
 * of the fetch callback.
 */
package com.apps.articles;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import app.core.registry.ServiceLocator;
import app.weather.AdConfig;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;
import app.weather.detail.AlertType;
import app.weather.detail.Article;
import app.weather.detail.ArticleListener;
import app.weather.detail.ArticleType;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import base.BaseActivity;

import com.koushikdutta.async.future.FutureCallback;

import com.koushikdutta.ion.Ion;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ArticleWebView extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener,ArticleListener {

	/**
	 * Article id from the intent, as a decimal string; it is "0" when the ARTICLE_ID extra is
	 * absent, and the request then asks for article 0.
	 */
	private String articleId;
	private AdView adView;

	/**
	 * Comment and like totals of the last record read from the server; they stay 0 when the record
	 * lacks those keys.
	 */
	private int commentCount = 0;
	private int likeCount = 0;


	/**
	 * The same FrameLayout the AdView is added to; it is collapsed with GONE when ads are off.
	 */
	View adLayout;


	/**
	 * The Article built from the server reply; when the array holds several records, the last one
	 * wins.
	 */
	private Article article;


	/**
	 * Registered in onCreate, but takes no action for any key.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sp, String key) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView or the platform throws; it enables the title-bar spinner
		// that is switched on here and off in the fetch callback.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.article_webview);

		// Set FLAG_SECURE to prevent screen capture
		if (getWindow() != null){
			//FLAG_SECURE
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
	    }
		
		setProgressBarIndeterminateVisibility(true);

		getActionBarHelper().setBackgroundDrawable(getResources().getDrawable(R.drawable.mybackactionbar));
		getActionBarHelper().setHomeButtonEnabled(true);
		// To display the Back button on Actionbar
		getActionBarHelper().setDisplayHomeAsUpEnabled(true);


		WebView webView = (WebView) findViewById(R.id.webview);
		// A one-element array lets the anonymous client change a value the enclosing method can
		// only capture as final; onReceivedError sets it and onPageFinished reads and resets it.
		final boolean[] error = new boolean[1];
		error[0] = false;
		WebSettings webSettings = webView.getSettings();
		// JavaScript is on for the remote article pages loaded from the record's html address.
		webSettings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// onReceivedError runs before onPageFinished for the same load, so a failed load
				// is replaced by the local error page once it finishes. The flag is reset then, so
				// a later page that loads shows itself.
				if (error[0]){
					error[0] = false;
					view.loadDataWithBaseURL(null, "<html><body>" + getString(R.string.error_article) + "</body></html>", "text/html", "utf-8", null);
				}
			}
			
			@Override
		    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError resourceError){
		    	// This overload takes a WebResourceRequest, so it is called only on API 23 and
		    	// later, and for every failed resource of the page, not just the main document.
		    	error[0]=true;
		    }
		});


		// The ad view is built on the application context rather than on this activity.
		adView = new AdView(MeteoMaroc.getAppContext());
		adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
		
		ServiceLocator services = ServiceLocator.INSTANCE;
		// This one object serves as AppSettings for ads and is cast to WeatherPresenter further
		// down for its article address.
		AppSettings prefs = services.lookup(WeatherPresenter.class.getName());


		AdConfig ad_config = prefs.getAdConfig();
		// A null config, a null id or an empty id all fall back to the ad unit id from resources.
		if(ad_config!=null && ad_config.getAdUnitId()!=null && !"".equals(ad_config.getAdUnitId()))
			adView.setAdUnitId(ad_config.getAdUnitId());
		else
			adView.setAdUnitId(getString(R.string.ad_article_top_rectangle_bloc_id_admob));
		
		// Add the AdView to the view hierarchy.
		FrameLayout adFrame = (FrameLayout) findViewById(R.id.adviewLayout);
		adFrame.addView(adView);

		adLayout = (FrameLayout) findViewById(R.id.adviewLayout);


		adLayout.setBackground(null);

		
		// With ads off, the frame is hidden and no ad request is made, although the AdView is
		// still inside the frame.
		if(!prefs.isAdsEnabled()){
				adLayout.setVisibility(View.GONE);
		}
		else{
			// Initiate a generic request to load it with an ad
			
			AdRequest adRequest = prefs.buildAdRequest();

			adView.loadAd(adRequest);
		}


		articleId = String.valueOf(getIntent().getIntExtra("ARTICLE_ID", 0));


		// This setting is static, so it applies to every WebView in the process; it is on only for
		// debuggable builds.
		WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);


		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		sharedPref.registerOnSharedPreferenceChangeListener(this);

		// When no user id has been stored, the key name itself is sent as the id.
		String usrid = sharedPref.getString("tunisiaweatherarabicusrid", "tunisiaweatherarabicusrid");

		// The user id and the display language are URL-encoded, so names with spaces or non-ASCII
		// letters reach the server as they are.
		String articleUrl = ((WeatherPresenter)prefs).articleUrl+"&articleid="+articleId+"&usrid="+Uri.encode(usrid)+"&phonelang="+Uri.encode(java.util.Locale.getDefault().getDisplayLanguage()) + "&lang=AR";


		// Asynchronous GET with a 10-second timeout; the callback gets either an exception or the
		// parsed JSON.
		Ion.with(MeteoMaroc.getAppContext()).
		load(articleUrl).
		setTimeout(10000).
		as(JsonElement.class).
		setCallback(new FutureCallback<JsonElement>() {
			@Override
			public void onCompleted(Exception e, JsonElement result) {
				if (e == null && result != null) {


                    // The reply is read as a JSON array. Each element becomes an Article, and each
                    // later element overwrites article, both counters and the web view's address.
                    if(result.getAsJsonArray()!=null){
                        for(int i=0;i<result.getAsJsonArray().size();i++){

                            if(result.getAsJsonArray().get(i)!=null){
                                JsonObject obj = result.getAsJsonArray().get(i).getAsJsonObject();
                                Article item = new Article();

                                if(obj!=null){

                                    System.out.println("DB:" +obj.get("html"));

                                    if(null!=obj.get("title"))
                                        item.setTitle(obj.get("title").getAsString());

                                    if(null!=obj.get("type"))
                                    {
                                        // HTML and VIDEO match exactly and any other string
                                        // becomes IMAGE; with no type key, the type stays unset.
                                        if(obj.get("type").getAsString().equals("HTML"))
                                            item.setArticleType(ArticleType.HTML);
                                        else if(obj.get("type").getAsString().equals("VIDEO"))
                                            item.setArticleType(ArticleType.VIDEO);
                                        else item.setArticleType(ArticleType.IMAGE);
                                    }

                                    // hasHtml is set only when an html value is present and
                                    // non-empty.
                                    if(null!=obj.get("html"))
                                        if(!"".equals(obj.get("html").getAsString()))
                                            item.setHasHtml(true);
                                }


                                if(null!=obj.get("field")){

                                    // ALERT, DISASTER and NEWS match exactly and any other value
                                    // becomes FORECAST; with no field key, the alert type stays
                                    // unset.
                                    if(obj.get("field").getAsString().equals("ALERT"))
                                        item.setAlertType(AlertType.ALERT);
                                    else if(obj.get("field").getAsString().equals("DISASTER"))
                                        item.setAlertType(AlertType.DISASTER);
                                    else if(obj.get("field").getAsString().equals("NEWS"))
                                        item.setAlertType(AlertType.NEWS);
                                    else item.setAlertType(AlertType.FORECAST);
                                }

                                if(null!=obj.get("smallimage"))
                                    item.setSmallImage(obj.get("smallimage").getAsString());

                                if(null!=obj.get("imagetext"))
                                    item.setImageText(obj.get("imagetext").getAsString());

                                if(null!=obj.get("image"))
                                    item.setImage(obj.get("image").getAsString());

                                if(null!=obj.get("shorttext"))
                                    item.setShortText(obj.get("shorttext").getAsString());

                                if(null!=obj.get("date"))
                                    item.setDate(obj.get("date").getAsString());

                                if(null!=obj.get("source"))
                                    item.setSource(obj.get("source").getAsString());

                                if(null!=obj.get("field"))
                                    item.setArticleId(obj.get("id").getAsInt());

                                if(null!=obj.get("country"))
                                    item.setCountry(obj.get("country").getAsString());

                                if(null!=obj.get("comments"))
                                    item.setCommentsCount(obj.get("comments").getAsInt());

                                if(null!=obj.get("likes"))
                                    item.setLikesCount(obj.get("likes").getAsInt());

                                if(null!=obj.get("subcategory"))
                                    item.setSubcategory(obj.get("subcategory").getAsString());
                                // One string split on semicolons, so "a.jpg;b.jpg" gives two
                                // entries.
                                if(null!=obj.get("secondaryimages"))
                                    item.setSecondaryImages(obj.get("secondaryimages").getAsString().split(";"));

                                if(null!=obj.get("commentallowed"))
                                    if(obj.get("commentallowed").getAsInt()>0)
                                        item.setCommentAllowed(false);

                                if(null!=obj.get("likeallowed"))
                                    if(obj.get("likeallowed").getAsInt()>0)
                                        item.setLikeAllowed(false);
                                if(null!=obj.get("likes"))
                                    item.setLikesCount(obj.get("likes").getAsInt());

                                // Passes this activity, which implements ArticleListener, to the
                                // new item.
                                item.attachTo(ArticleWebView.this);

                                article = item;



                                if(null!=obj.get("comments"))
                                    commentCount = obj.get("comments").getAsInt();
                                if(null!=obj.get("likes"))
                                    likeCount = obj.get("likes").getAsInt();


                                // The html value is loaded as an address, not as markup; if that
                                // load fails, the shared flag swaps in the error page.
                                if(null!=obj.get("html"))
                                    webView.loadUrl(obj.get("html").getAsString());


                                AlertType alertType = AlertType.FORECAST;

                                if(null!=obj.get("field"))

                                {
                                    if(obj.get("field").getAsString().equals("ALERT"))
                                        alertType = AlertType.ALERT;
                                    else if(obj.get("field").getAsString().equals("DISASTER"))
                                        alertType = AlertType.DISASTER;
                                }


                            }

                        }


                    }

				}
				// Outside the success check, so the spinner stops whether the request failed or
				// the array was read.
				ArticleWebView.this.setProgressBarIndeterminateVisibility(false);

			}
			// end onCompleted
		});

	}


	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {

		// The action-bar home item acts as the back button; every other item goes to the base
		// class.
		if (item!=null && item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		} else
			return super.onOptionsItemSelected(item);
	}


	/**
	 * ArticleListener callback; nothing is done when a request starts.
	 */
	@Override
	public void onRequestStarted() {
		
		
		
	}




}
