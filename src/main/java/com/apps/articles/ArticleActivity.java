/*
 * Shows one article on its own screen. onCreate reads image URLs, counts and labels from the
 * starting Intent, builds the image pager and the ad views, and applies the saved font size. It
 * then fetches the article as a JSON array with Ion and fills the two text views from it. The
 * parsed Article is kept in a field that is shared by the like button, the comments menu item and
 * updateCommentsCount; until the request finishes, these ignore the tap, fall back to the default
 * handler, or show the Intent's counts. The action-bar view that updateCommentsCount writes to
 * exists only after onCreateOptionsMenu, so the request callback calls it only once menu is set.
 */
package com.apps.articles;

import app.weather.AdConfig;
import app.weather.AdProvider;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;
import app.weather.detail.AlertType;
import app.weather.detail.Article;
import app.weather.detail.LinkMovement;
import app.weather.detail.ArticleType;
import app.weather.detail.ArticleSubmitTask;
import app.weather.detail.ArticleListener;
import app.weather.detail.UrlImageGetter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import base.BaseActivity;

import app.core.registry.ServiceLocator;
import app.core.registry.WeatherText;

import com.koushikdutta.async.future.FutureCallback;

import java.util.Locale;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;

import uk.co.jasonfry.android.tools.ui.PageControl;
import uk.co.jasonfry.android.tools.ui.SwipeView;

import com.koushikdutta.ion.Ion;

import androidx.core.view.MenuItemCompat;

/**
 * Registers as a preference listener so font-size changes apply while the screen is open, as an
 * ArticleListener so a fetched Article can report request progress, and as a click listener for
 * the action-bar like button.
 */
public class ArticleActivity extends BaseActivity implements SharedPreferences.OnSharedPreferenceChangeListener, ArticleListener,
		View.OnClickListener {

	/**
	 * Caption from the ARTICLE_IMAGE_TEXT extra, sent along with whichever image is tapped.
	 */
	private String articleImageText;
	/**
	 * Kept as a string because it may come from a deep link path segment or from the int extra; it
	 * is forwarded to CommentsActivity.
	 */
	private String articleId;
	/**
	 * Null until the request callback parses an element; if the array holds several elements, the
	 * last one parsed is kept.
	 */
	private Article article;
	/**
	 * Set in onCreateOptionsMenu; a non-null value means commentsButton has also been set.
	 */
	private Menu menu;
	private View commentsButton;
	private int defaultPage = 1;
	private String articleImage;
	/**
	 * Both counts start from Intent extras and are replaced by server values once the article
	 * arrives.
	 */
	private int commentsCount = 0;
	private int likesCount = 0;
	/**
	 * Used raw as the pixel bounds of the dot drawables, and scaled by display density for
	 * PageControl: at density 2.0 that is 18.
	 */
	private int indicatorSize = 9;
	private boolean bannerShown = false;
	private LinearLayout bannerContainer;
	private LinearLayout rectangleBannerContainer;
	private boolean adLoaded = false;
	private AdView topAdView;
	View adViewLayout;
	private TextView mainText;
	private TextView secondaryText;

	private boolean hideRectangleBanner = false;
	private AdView bigAdView;
	private String articleImage3;
	private boolean pendingFlag = false;
	private boolean topAdLoaded = false;
	private boolean bigAdLoaded = false;
	private TextView categoryView;
	/**
	 * Called from both ad listeners. Whichever load finishes later calls this again, so once the
	 * top rectangle has loaded, the big view ends up hidden in either order.
	 */
	private void updateAdVisibility() {
		if (hideRectangleBanner) {
			rectangleBannerContainer.setVisibility(View.GONE);

		}
		if (topAdLoaded) {
			bigAdView.setVisibility(View.GONE);
		} 
	}
	/**
	 * Both views share one AdRequest built by the settings service. They load only when the ADMOB
	 * type value is below the FACEBOOK one: with 1 and 2 both load, while with 2 and 1, or a tie,
	 * neither does. Each listener is attached before loadAd so that no load callback can be
	 * missed.
	 */
	private void loadAds() {

		 AppSettings settings =
		 ServiceLocator.instance
		 .getService(WeatherPresenter.class.getName());
		 AdRequest adRequest = settings.buildAdRequest();
		
		 if (settings.getAdType(AdProvider.ADMOB) < settings.getAdType(AdProvider.FACEBOOK)) {
			 topAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adLoaded = true;
					topAdLoaded = true;
					updateAdVisibility();

				}
			});
			 topAdView.loadAd(adRequest);
		 }

		 if (settings.getAdType(AdProvider.ADMOB) < settings.getAdType(AdProvider.FACEBOOK)) {
			 bigAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adLoaded = true;
					bigAdLoaded = true;
					updateAdVisibility();

				}
			});
			 bigAdView.loadAd(adRequest);
		 }
		
		
	}

	/**
	 * Needs commentsButton, so it must only run after onCreateOptionsMenu. It refreshes both
	 * counts from the article when one is loaded and otherwise keeps the Intent values; the badge
	 * shows the likes count.
	 */
	private void updateCommentsCount() {
		

		TextView countView = (TextView) commentsButton.findViewById(R.id.comments_count);
		if (article != null) {
			commentsCount = article.getCommentsCount();
			likesCount = article.getLikesCount();
		}
		countView.setText(String.valueOf(likesCount));
		countView.setVisibility(View.VISIBLE);
	}

	/**
	 * Only the action-bar button is handled, and taps before the article loads do nothing. An
	 * allowed like starts ArticleSubmitTask; otherwise a short toast is shown.
	 */
	@Override
	public void onClick(View v) {
		if (v == commentsButton) {
			if (article != null) {
				if (article.isLikeAllowed()) {
					new ArticleSubmitTask(article).execute();
				} else {
					Toast toast = Toast.makeText(getBaseContext(), getResources().getString(R.string.not_allowed_like),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	}


	private String articleImage1;
	private String articleImage2;
	private String articleImage4;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView adds content, which is why this
		// call comes first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.article_layout);

		if (getWindow() != null) {
			// Prevent screenshots of the article
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
					WindowManager.LayoutParams.FLAG_SECURE);
		}

		setProgressBarIndeterminateVisibility(true);
		getActionBarHelper().setBackgroundDrawable(
				getResources().getDrawable(R.drawable.mybackactionbar));

		this.getActionBarHelper().setDisplayShowTitleEnabled(false);
		this.getActionBarHelper().setTitle("");

		AppSettings settings = ServiceLocator.instance
				.getService(WeatherPresenter.class.getName());
		bigAdView = (AdView) findViewById(R.id.adbig);

		// The top rectangle is built in code with the application context and then added to the
		// adviewLayout frame below.
		topAdView = new AdView(MeteoMaroc.getAppContext());
		topAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);

		AdConfig adConfig = settings.getAdConfig();

		// A non-empty unit id from AdConfig is used. A null config, a null id or an empty id all
		// fall back to the string resource.
		if (adConfig != null && adConfig.getAdUnitId() != null
				&& (adConfig.getAdUnitId() == null || !"".equals(adConfig.getAdUnitId()))) {
			topAdView.setAdUnitId(adConfig.getAdUnitId());
		} else {
			topAdView.setAdUnitId(getString(
					R.string.ad_article_top_rectangle_bloc_id_admob));
		}
		((FrameLayout) findViewById(R.id.adviewLayout)).addView(topAdView);

		// This is the same frame that holds topAdView, so hiding it when ads are off also hides
		// the top rectangle.
		adViewLayout = (FrameLayout) findViewById(R.id.adviewLayout);
		adViewLayout.setBackground(null);
		 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		 // After this registration, onSharedPreferenceChanged resizes both text views whenever the
		 // font-size key changes.
		 prefs.registerOnSharedPreferenceChangeListener(this);

		bannerContainer = (LinearLayout) findViewById(R.id.banner_container);
		rectangleBannerContainer = (LinearLayout) findViewById(R.id.rectangle_banner_container);

		// When ads are off, loadAds never runs and neither ad view requests anything.
		if(!settings.isAdsEnabled()){
			adViewLayout.setVisibility(View.GONE);
		}else {
			loadAds();
		}

		getActionBarHelper().setDisplayHomeAsUpEnabled(true);
		
		getActionBarHelper().setTitle("");

		final ImageView imageView = (ImageView) findViewById(R.id.articleimage);

		Intent intent = getIntent();
		articleImage = intent.getStringExtra("ARTICLE_IMAGE");

		Ion.with(getBaseContext()).load(articleImage).intoImageView(imageView);

		articleImageText = intent.getStringExtra("ARTICLE_IMAGE_TEXT");
		// The main image's visibility depends only on whether its URL is non-empty.
		if (articleImage != null && !"".equals(articleImage)) {
			imageView.setVisibility(View.VISIBLE);

		} else {
			imageView.setVisibility(View.GONE);
		}

		PageControl pageControl = (PageControl) findViewById(R.id.page_control);
		final SwipeView viewSwitcher = (SwipeView) findViewById(R.id.real_view_switcher);

		// Each drawable gets its own shape and paint, so the active and inactive dots can be
		// coloured separately.
		Shape shape = new OvalShape();
		shape.resize(indicatorSize, indicatorSize);

		Shape shape1 = new OvalShape();
		shape1.resize(indicatorSize, indicatorSize);

		ShapeDrawable active = new ShapeDrawable(shape);
		ShapeDrawable inactive = new ShapeDrawable(shape1);

		active.setBounds(0, 0, indicatorSize, indicatorSize);
		inactive.setBounds(0, 0, indicatorSize, indicatorSize);

		active.setShape(shape);
		inactive.setShape(shape1);

		active.getPaint().setColor(Color.rgb(255, 141, 0));

		inactive.getPaint().setColor(Color.rgb(11, 36, 97));

		pageControl.setIndicatorSize((int) (indicatorSize * getResources().getDisplayMetrics().density));

		this.articleImage1 = intent.getStringExtra("ARTICLE_IMAGE0");

		// The secondary images fill pages 1 to 4 of the swipe view, in order, out of the five
		// pages the removal counts expect. Each later branch checks getChildCount, so it skips
		// removal once fewer pages remain. Example: images 0 and 1 present and image 2 missing
		// gives removeViews(3, 2), which leaves three pages; image 3's check then sees 3, not more
		// than 4, and removes nothing.
		if (articleImage1 != null && !"".equals(articleImage1)) {
			((ImageView)findViewById(R.id.articleimage1)).setVisibility(View.VISIBLE);
			Ion.with(MeteoMaroc.getAppContext()).load(articleImage1).intoImageView(
					((ImageView)findViewById(R.id.articleimage1)));
			((ImageView)findViewById(R.id.articleimage1)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Every image tap, here and on the other pages, opens ImageActivity with that
					// page's URL and the single shared caption.
					Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);

					intent.putExtra("ARTICLE_IMAGE", articleImage1);
					intent.putExtra("ARTICLE_IMAGE_TEXT", articleImageText);
					startActivity(intent);
				}
			});
		}
		else {
			((ImageView)findViewById(R.id.articleimage1)).setVisibility(View.GONE);
			// Removing from index 1 keeps the main image page. With a single page left, the dots
			// are hidden.
			viewSwitcher.removeViews(1, 4);
			pageControl.setVisibility(View.GONE);
		}

		this.articleImage2 = intent.getStringExtra("ARTICLE_IMAGE1");

		if (articleImage2 != null && !"".equals(articleImage2)) {
			((ImageView)findViewById(R.id.articleimage2)).setVisibility(View.VISIBLE);
			Ion.with(MeteoMaroc.getAppContext()).load(articleImage2).intoImageView((ImageView)findViewById(R.id.articleimage2));
			((ImageView)findViewById(R.id.articleimage2)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);

					intent.putExtra("ARTICLE_IMAGE", articleImage2);
					intent.putExtra("ARTICLE_IMAGE_TEXT", articleImageText);
					startActivity(intent);
				}
			});
		} else if (viewSwitcher.getChildCount() > 2) {
			viewSwitcher.removeViews(2, 3);
		}

		this.articleImage3 = intent.getStringExtra("ARTICLE_IMAGE2");
		if (articleImage3 != null && !"".equals(articleImage3)) {
			((ImageView)findViewById(R.id.articleimage3)).setVisibility(View.VISIBLE);
			Ion.with(MeteoMaroc.getAppContext()).load(articleImage3).intoImageView(
					((ImageView)findViewById(R.id.articleimage3)));
			((ImageView)findViewById(R.id.articleimage3)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);

					intent.putExtra("ARTICLE_IMAGE", articleImage3);
					intent.putExtra("ARTICLE_IMAGE_TEXT", articleImageText);
					startActivity(intent);
				}
			});
		} else if (viewSwitcher.getChildCount() > 3) {
			viewSwitcher.removeViews(3, 2);
		}

		this.articleImage4 = intent.getStringExtra("ARTICLE_IMAGE3");
		if (articleImage4 != null && !"".equals(articleImage4)) {
			((ImageView)findViewById(R.id.articleimage4)).setVisibility(View.VISIBLE);
			Ion.with(MeteoMaroc.getAppContext()).load(articleImage4).intoImageView(
					((ImageView)findViewById(R.id.articleimage4)));
			((ImageView)findViewById(R.id.articleimage4)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);

					intent.putExtra("ARTICLE_IMAGE", articleImage4);
					intent.putExtra("ARTICLE_IMAGE_TEXT", articleImageText);
					startActivity(intent);
				}
			});
		} else if (viewSwitcher.getChildCount() > 4) {
			viewSwitcher.removeViews(4, 1);
		}

		viewSwitcher.setPageControl(pageControl);

		pageControl.setActiveDrawable(active);
		pageControl.setInactiveDrawable(inactive);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ArticleActivity.this, ImageActivity.class);

				intent.putExtra("ARTICLE_IMAGE", articleImage);
				intent.putExtra("ARTICLE_IMAGE_TEXT", articleImageText);
				startActivity(intent);
			}
		});

		// Loaded from the app's assets and applied to the country and category labels.
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "KHALAAD_AL-ARABEH_2.TTF");

		TextView countryView = (TextView) findViewById(R.id.artcile_country);
		countryView.setTypeface(typeFace);
		countryView.setText(intent.getStringExtra("ARTICLE_COUNTRY"));

		categoryView = (TextView) findViewById(R.id.artcile_category);
		categoryView.setText(intent.getStringExtra("ARTICLE_SUBCATEGORY"));
		categoryView.setTypeface(typeFace);

		// These extras are shown until the fetched article supplies its own counts.
		commentsCount = intent.getIntExtra("COMMENTS_NUMBER", 0);
		likesCount = intent.getIntExtra("LIKES_NUMBER", 0);

		mainText = ((TextView) findViewById(R.id.text));
		Typeface type = Typeface.createFromAsset(getAssets(), "Midan.ttf");
		mainText.setTypeface(type);
		// Size in sp from the same key and default of 16 that onSharedPreferenceChanged uses.
		mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("moobilesoftarticlefontsize",
				16));

		secondaryText = ((TextView) findViewById(R.id.text2));
		secondaryText.setTypeface(type);
		secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, prefs.getInt("moobilesoftarticlefontsize",
				16));
		

		intent.getIntExtra("ARTICLE_ID", 0);

		// A missing ARTICLE_ID extra yields the id "0"; a deep link URI's last path segment takes
		// the place of the extra.
		this.articleId = getIntent().getData() != null ? String.valueOf(getIntent().getData().getLastPathSegment())
				: String.valueOf(getIntent().getIntExtra("ARTICLE_ID", 0));

		// When no id is stored, the key string itself is sent as the user id.
		String prefsUserIdKey = "tunisiaweatherarabicusrid";
		String userId = prefs.getString(prefsUserIdKey, prefsUserIdKey);

		// With articleId 12 the query ends in "&articleid=12&usrid=<id>&phonelang=<display
		// language>&lang=AR"; the phone language is the display name of the default locale. The
		// user id and the language are URL-encoded.
		String articleUrl = ((WeatherPresenter) settings).articleUrl + "&articleid=" + this.articleId
				+ "&usrid=" + Uri.encode(userId) + "&phonelang=" + Uri.encode(Locale.getDefault().getDisplayLanguage()) + "&lang=AR";

		// The request gives up after 10 seconds. The callback updates views directly and turns off
		// the spinner started at the top of onCreate.
		Ion.with(MeteoMaroc.getAppContext()).load(articleUrl).setTimeout(10000).asJsonArray()
				.setCallback(new FutureCallback<JsonArray>() {

					@Override
					public void onCompleted(Exception error, JsonArray jsonArray) {
						// A failed request or a null array puts the problem message in mainText,
						// stops the spinner and parses nothing.
						if ((error != null) || (jsonArray == null)) {
							mainText.setText(getResources().getString(R.string.problem_with_article));
							setProgressBarIndeterminateVisibility(false);
							return;
						}

						// Each non-null element is parsed into a new Article. Each one overwrites
						// the article field and the counts, and overwrites each text view only
						// when that element has the matching key.
						if (jsonArray.asList() != null) {
							for (int i = 0; i < jsonArray.asList().size(); i++) {
								if (jsonArray.asList().get(i) != null) {
									JsonObject json = jsonArray.asList().get(i).getAsJsonObject();

									if (json != null) {

										Article articleToDisplay = new Article();
										if (json.get("title") != null)
											articleToDisplay.setTitle(json.get("title").getAsString());

										// VIDEO and HTML map to their types and any other string
										// maps to IMAGE; without the key, the Article keeps its
										// own default.
										if (json.get("type") != null) {
											if (json.get("type").getAsString().equals("VIDEO"))
												articleToDisplay.setArticleType(ArticleType.VIDEO);
											else if (json.get("type").getAsString().equals("HTML")) {
												articleToDisplay.setArticleType(ArticleType.HTML);
											} else
												articleToDisplay.setArticleType(ArticleType.IMAGE);
										}

										// ALERT, DISASTER and NEWS map directly; any other string
										// maps to FORECAST.
										if (json.get("field") != null) {
											if (json.get("field").getAsString().equals("ALERT"))
												articleToDisplay.setAlertType(AlertType.ALERT);
											else if (json.get("field").getAsString().equals("DISASTER"))
												articleToDisplay.setAlertType(AlertType.DISASTER);
											else if (json.get("field").getAsString().equals("NEWS")) {
												articleToDisplay.setAlertType(AlertType.NEWS);
											} else
												articleToDisplay.setAlertType(AlertType.FORECAST);
										}

										if (json.get("smallimage") != null) {
											articleToDisplay.setSmallImage(json.get("smallimage").getAsString());
										}

										if (json.get("imagetext") != null) {
											articleToDisplay.setImageText(json.get("imagetext").getAsString());
										}

										if (json.get("image") != null)
											articleToDisplay.setImage(json.get("image").getAsString());

										if (json.get("shorttext") != null)
											articleToDisplay.setShortText(json.get("shorttext").getAsString());

										if (json.get("date") != null)
											articleToDisplay.setDate(json.get("date").getAsString());

										if (json.get("source") != null)
											articleToDisplay.setSource(json.get("source").getAsString());

										if (json.get("id") != null) {
											articleToDisplay.setArticleId(json.get("id").getAsInt());
										}

										if (json.get("country") != null)
											articleToDisplay.setCountry(json.get("country").getAsString());

										if (json.get("comments") != null) {
											articleToDisplay.setCommentsCount(json.get("comments").getAsInt());
										}
										if (json.get("likes") != null) {
											articleToDisplay.setLikesCount(json.get("likes").getAsInt());
										}

										if (json.get("subcategory") != null) {
											articleToDisplay.setSubcategory(json.get("subcategory").getAsString());
										}

										// A value such as "a.jpg;b.jpg" becomes two entries.
										if (json.get("secondaryimages") != null) {
											articleToDisplay.setSecondaryImages(json.get("secondaryimages")
													.getAsString().split(";"));
										}

										// A positive value turns the permission off. Zero, a
										// negative value or a missing key leaves the Article's
										// default in place.
										if (json.get("commentallowed") != null) {
											if (json.get("commentallowed").getAsInt() > 0) {
												articleToDisplay.setCommentAllowed(false);
											}
										}

										if (json.get("likeallowed") != null) {
											if (json.get("likeallowed").getAsInt() > 0) {
												articleToDisplay.setLikeAllowed(false);
											}
										}

										if (json.get("likes") != null) {
											articleToDisplay.setLikesCount(json.get("likes").getAsInt());
										}

										// The article reports back through this activity as its
										// ArticleListener, for example via onRequestStarted.
										articleToDisplay.attachTo(ArticleActivity.this);
										// Publishing the article here makes the like button and
										// the comments menu item act on it from now on.
										article = articleToDisplay;
										if (json.get("comments") != null)
											commentsCount = json.get("comments").getAsInt();
										if (json.get("likes") != null)
											likesCount = json.get("likes").getAsInt();
										// Links in the HTML are handled through LinkMovement.
										// Inline images are supplied by a UrlImageGetter bound to
										// the same text view.
										mainText.setMovementMethod(LinkMovement.create(ArticleActivity.this));
										if (json.get("text") != null) {
											mainText.setText(Html.fromHtml(json.get("text").getAsString(),
													new UrlImageGetter(ArticleActivity.this, mainText), null));
										}
										
										secondaryText.setMovementMethod(LinkMovement.create(ArticleActivity.this));
										if (json.get("text2") != null) {
											secondaryText.setText(Html.fromHtml(json.get("text2").getAsString(),
													new UrlImageGetter(ArticleActivity.this, secondaryText), null));
										}

										// The label background only tells ALERT and DISASTER
										// apart. NEWS, any other value or a missing field all use
										// the FORECAST background, even though the article's own
										// alert type maps NEWS separately.
										AlertType alertType = AlertType.FORECAST;
										if (json.get("field") != null) {
											if (json.get("field").getAsString().equals("ALERT"))
												alertType = AlertType.ALERT;
											else if (json.get("field").getAsString().equals("DISASTER"))
												alertType = AlertType.DISASTER;

										}

										categoryView.setBackgroundResource(WeatherText.alertBackgroundRes(alertType));

										// If the menu is not built yet, onCreateOptionsMenu will
										// call updateCommentsCount itself and read the article
										// then.
										if (menu != null) {
											updateCommentsCount();
										}
									}
								}
							}
							}

						// Also reached when the array is empty, so the spinner always stops on
						// success.
						setProgressBarIndeterminateVisibility(false);
					}
				});

		// The article id may also come from a deep link URI

		Intent startingIntent = getIntent();

		startingIntent.getAction();

		Uri data = startingIntent.getData();
		// A deep link URI's last path segment is the id, as taken before the request was built.
		if (data != null) {
			this.articleId = String.valueOf(data.getLastPathSegment());
			System.out.println("INTENT BIG :" + data.getLastPathSegment());
			Toast.makeText(this, data.getLastPathSegment(), Toast.LENGTH_LONG);
		}

	}

	/**
	 * Sets menu and commentsButton, which allows the request callback to update the badge. It then
	 * shows the counts as currently known, and returning true displays the menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.article_activity_actions, menu);
		this.menu = menu;

		MenuItem comments = menu.findItem(R.id.com_actions);
		commentsButton = MenuItemCompat.getActionView(comments).findViewById(R.id.comments_button);

		commentsButton.setVisibility(View.VISIBLE);

		commentsButton.setOnClickListener(this);

		updateCommentsCount();

		return true;
	}

	/**
	 * Only the top rectangle, which was created in code, is destroyed, and this happens before the
	 * superclass teardown.
	 */
	@Override
	protected void onDestroy() {

		if (topAdView != null) {
			topAdView.destroy();
		}

		super.onDestroy();
	}

	/**
	 * Home acts as back. The comments list opens only once an article has loaded, and passes the
	 * string id and the article's comment permission. Unmatched items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item != null) {
			int id = item.getItemId();
			if (id == android.R.id.home) {
				onBackPressed();
				return true;
			}
			if (id == R.id.comments_list && article != null) {
				startActivity(new Intent(this, com.apps.comments.CommentsActivity.class).putExtra("ARTICLE_ID", articleId)
						.putExtra("COMMENT_ALLOWED", article.isCommentAllowed()));
				return true;
			}
			if (id == R.id.change_text_size) {
				AppSettings settings = ServiceLocator.instance.getService(WeatherPresenter.class.getName());
				// If no settings service or main screen is available, the item is consumed
				// without doing anything.
				if (settings != null && settings.getMainActivity() != null) {
					settings.getMainActivity().showTextSizeDialog(this);
				}
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Applies the same key and default of 16 as onCreate to both text views.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals("moobilesoftarticlefontsize")) {
			int fontSize = sharedPreferences.getInt("moobilesoftarticlefontsize", 16);
			mainText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
			secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		}
	}

	/**
	 * Turns the spinner back on; in this class, only the article request callback in onCreate
	 * turns it off.
	 */
	@Override
	public void onRequestStarted() {
		setProgressBarIndeterminateVisibility(true);
	}

}
