/*
 * Shows the article list for one category, LOCAL, ARABWORLD or WORLD, with ad rows mixed in.
 * onCreateView builds an ArticleListAdapter over the shared articles list, wraps it in an
 * AdInterleavingAdapter and then calls loadArticles. loadArticles reuses JSON cached in
 * AppSettings or fetches it through requestArticles, from HTTP POST hosts or Firestore, and tries
 * a second source when the first fails. Both parse methods cache the JSON per category, clear
 * articles and rebuild it. The callbacks then notify the adapter and hide the activity's progress
 * indicator. Tapping a row maps its list position back to an article and passes an intent with its
 * fields to the app's navigation handler.
 */
package app.weather.detail;

import com.google.android.gms.ads.AdSize;
import app.core.registry.ServiceLocator;
import app.weather.ActivityRequest;
import app.weather.AdConfig;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.apps.articles.ArticleActivity;
import com.apps.articles.ArticleWebView;
import com.apps.videos.CustomYouTubeActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Fragment showing the articles of a category
 *
 */
public class NewsFragment extends Fragment {

	private ArticleListAdapter adapter;
	private AdInterleavingAdapter adManager;
	/**
	 * Shared with ArticleListAdapter by reference. The parse methods refill it in place, so the
	 * adapter sees new data once notified.
	 */
	private List<Article> articles = new ArrayList<Article>();
	View rootView;
	/**
	 * Default when no argument is given. ARABWORLD and WORLD pick other collection keys; any other
	 * string falls back to the local key.
	 */
	private String category = "LOCAL";

	public NewsFragment() {

	}

	/**
	 * Category is also stored in the arguments bundle, so a fragment recreated through the empty
	 * constructor gets it back in onCreateView.
	 */
	public NewsFragment(String category) {
		this.category = category;
		Bundle arguments = new Bundle();
		arguments.putString("category", category);
		setArguments(arguments);
	}

	@SuppressWarnings("unused")
	private void requestArticles(Map<String, List<String>> requestParamsMap,
			String primaryUrl, String secondaryUrl, String tertiaryUrl) {
		final ServiceLocator s = ServiceLocator.instance;
		final AppSettings appSettings = s.get(WeatherPresenter.class.getName());
		
		if ("fst".equals(primaryUrl)) {
			// Firestore is read only when canShowAds is true; otherwise this path fetches nothing.
			if (appSettings.canShowAds()) {
				FirebaseFirestore db = FirebaseFirestore.getInstance();
				String key = WeatherPresenter.COUNTRY_LOCAL_ARTICLES_KEY;
				if ("ARABWORLD".equals(category)) {
					key = WeatherPresenter.COUNTRY_REGION_ARTICLES_KEY;
				} else if ("WORLD".equals(category)) {
					key = WeatherPresenter.COUNTRY_WORLD_ARTICLES_KEY;
				}

				// The document TunisiaWeather in the category's collection holds the article JSON
				// as one string in its data field.
				db.collection(key).document("TunisiaWeather").get()
						.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
							@Override
							public void onComplete(Task<DocumentSnapshot> task) {
								if (task.isSuccessful()) {
									DocumentSnapshot document = task.getResult();
									// A document with no data leaves articles unchanged, yet the
									// adapter is still notified and the indicator hidden.
									if (document.getData() != null) {
										String firestoreArticles = parseFirestoreArticles(document);
										Log.d("Firestore", document.getId() + " Firestore=> " + firestoreArticles);
									}

									adapter.notifyDataSetChanged();
									// Dismiss loading dialog
									if (getActivity() != null) {
										getActivity().setProgressBarIndeterminateVisibility(false);
									}
								} else {
									// If the Firestore read fails, the same parameters are POSTed
									// to the secondary host with a 10000 ms timeout.
									Ion
											.with(MeteoMaroc.getAppContext())
											.load("POST",
													"https://"
															+ secondaryUrl
															+ "/api/indexstore.php")
											.setTimeout(10000)
											.setBodyParameters(requestParamsMap).asJsonArray()
											.setCallback(new FutureCallback<JsonArray>() {
												@Override
												public void onCompleted(
														Exception e,
														JsonArray result) {
													// On an error or a null body this branch does
													// nothing, so the list keeps its earlier contents.
													if (e == null && result != null) {
														// Save the cities articles
														parseArticles(result);
														adapter.notifyDataSetChanged();
														// Dismiss loading dialog
														if (getActivity() != null) {
															getActivity().setProgressBarIndeterminateVisibility(false);
														}
													}
												}
											});

								}
							}
						});
			}

		} else {
			// Non-Firestore primary: a POST to the primary host with the request map as form body,
			// 10000 ms timeout, answer expected as a JSON array.
			Ion
					.with(MeteoMaroc.getAppContext())
					.load("POST", "https://" + primaryUrl + "/api/indexstore.php")
					.setTimeout(10000).setBodyParameters(requestParamsMap).asJsonArray()
					.setCallback(new FutureCallback<JsonArray>() {
						@Override
						public void onCompleted(Exception e, JsonArray result) {
							// Success needs no exception and a non-null array; any other outcome
							// moves on to the secondary source.
							if (e == null && result != null) {
								// Save the cities articles
								parseArticles(result);
								adapter.notifyDataSetChanged();
								// Dismiss loading dialog
								if (getActivity() != null) {
									getActivity()
											.setProgressBarIndeterminateVisibility(
													false);
								}
							} else {
								final ServiceLocator s = ServiceLocator.instance;
								final AppSettings appSettings = s.get(WeatherPresenter.class.getName());

								// The secondary source follows the same rule as the primary: fst
								// means Firestore, and anything else is used as a host. That
								// includes the empty string loadArticles passes when only one
								// server is known.
								if ("fst"
										.equals(secondaryUrl)) {
									if (appSettings.canShowAds()) {
										FirebaseFirestore db = FirebaseFirestore.getInstance();
										String key = WeatherPresenter.COUNTRY_LOCAL_ARTICLES_KEY;
										if ("ARABWORLD"
												.equals(category)) {
											key = WeatherPresenter.COUNTRY_REGION_ARTICLES_KEY;
										} else if ("WORLD"
												.equals(category)) {
											key = WeatherPresenter.COUNTRY_WORLD_ARTICLES_KEY;
										}

										db.collection(key)
												.document("TunisiaWeather")
												.get()
												.addOnCompleteListener(
														new OnCompleteListener<DocumentSnapshot>() {
															@Override
															public void onComplete(
																	Task<DocumentSnapshot> task) {
																if (task.isSuccessful()) {
																	DocumentSnapshot document = task
																			.getResult();
																	if (document
																			.getData() != null) {
																		String firestoreArticles = parseFirestoreArticles(document);
																		Log.d("Firestore",
																				document.getId()
																						+ " Firestore=> "
																						+ firestoreArticles);
																	}

																	adapter.notifyDataSetChanged();
																	// Dismiss loading dialog
																	if (getActivity() != null) {
																		getActivity()
																				.setProgressBarIndeterminateVisibility(
																						false);
																	}
																} else {
																	// If Firestore fails as the secondary source, the
																	// error is logged and the indicator hidden; no
																	// further source is tried.
																	Log.w("",
																			"Error getting documents.",
																			task.getException());
																	if (getActivity() != null) {
																		getActivity()
																				.setProgressBarIndeterminateVisibility(
																						false);
																	}
																}
															}
														});
									}
								} else {
									Ion
											.with(MeteoMaroc.getAppContext())
											.load("POST",
													"https://"
															+ secondaryUrl
															+ "/api/indexstore.php")
											.setTimeout(10000)
											.setBodyParameters(requestParamsMap).asJsonArray()
											.setCallback(new FutureCallback<JsonArray>() {
												@Override
												public void onCompleted(
														Exception e,
														JsonArray result) {
													if (e == null
															&& result != null) {
														// Save the cities
														// articles
														parseArticles(result);
														adapter.notifyDataSetChanged();
														// Dismiss loading
														// dialog
														if (getActivity() != null) {
															getActivity()
																	.setProgressBarIndeterminateVisibility(
																			false);
														}
													} else {
														// When the last source fails, the indicator is
														// hidden and whatever articles were already shown
														// stay.
														if (getActivity() != null) {
															getActivity()
																	.setProgressBarIndeterminateVisibility(
																			false);
														}
													}
												}
											});
								}

							}
						}
					});
		}

	}

	// Helper methods
	private void loadArticles(final List<String> servers) {
		MeteoMaroc.getAppContext();
		final ServiceLocator s = ServiceLocator.instance;
		final AppSettings appSettings = s.get(WeatherPresenter.class.getName());
		
		
		// The request fields are the base parameters from AppSettings plus id, api and category.
		// api is the collection key chosen by category. Each value is a one-element list, matching
		// the map type Ion's body parameters take.
		Map<String, List<String>> requestParamsMap = appSettings.buildRequestParams();
		String key = WeatherPresenter.COUNTRY_LOCAL_ARTICLES_KEY;
		if ("ARABWORLD".equals(category)) {
			key = WeatherPresenter.COUNTRY_REGION_ARTICLES_KEY;
		} else if ("WORLD".equals(category)) {
			key = WeatherPresenter.COUNTRY_WORLD_ARTICLES_KEY;
		}
		requestParamsMap.put("id",
				Arrays.asList(new String[] { "TunisiaWeather" }));
		requestParamsMap.put("api", Arrays.asList(new String[] { key }));
		requestParamsMap.put("category",
				Arrays.asList(new String[] { category }));

		// LOCAL and ARABWORLD reuse an array cached by an earlier parse and return without any
		// network call; WORLD always fetches. This runs inside onCreateView, before the list first
		// lays out, so no change notification is sent here.
		if ("LOCAL".equals(category)) {
			// If cities already saved dont load from server
			if (appSettings.getCityList() != null) {
				parseArticles(appSettings.getCityList());
				return;
			}
		} else if ("ARABWORLD".equals(category)) {
			// Saved secondary
			if (appSettings.getSecondaryCityList() != null) {
				parseArticles(appSettings.getSecondaryCityList());
				return;
			}
		}

		// At least one server is needed; with none, nothing is loaded. Missing second and third
		// entries stay empty strings, so a one-host list gives an empty secondary.
		if (!(servers == null || servers.size() < 1)) {
			String primaryUrl = servers.get(0);
			String secondaryUrl = "";
			String tertiaryUrl = "";
			if (servers.size() >= 2) {
				secondaryUrl = servers.get(1);
			}
			if (servers.size() >= 3) {
				tertiaryUrl = servers.get(2);
			}
			requestArticles(requestParamsMap, primaryUrl, secondaryUrl,
					tertiaryUrl);
		}
	}

	private String parseFirestoreArticles(DocumentSnapshot documentSnapshot) {
		// The data field must be a string holding a JSON array; the cast throws for any other
		// type.
		String results = (String) documentSnapshot.getData().get("data");

		JsonArray articlesJson = new Gson().fromJson(results,
				JsonArray.class);
		final ServiceLocator s = ServiceLocator.instance;
		final AppSettings appSettings = s.get(WeatherPresenter.class.getName());
		
		// The parsed array is cached per category so loadArticles can skip the network next time;
		// WORLD is not cached.
		if ("LOCAL".equals(category)) {
			appSettings.setCityList(articlesJson);
		} else if ("ARABWORLD".equals(category)) {
			appSettings.setSecondaryCityList(articlesJson);
		}
		// Clearing and refilling the same list keeps the adapter's reference valid.
		articles.clear();
        for( JsonElement element : articlesJson ) {
        	JsonObject obj = element.getAsJsonObject();
        	Article article = new Article();
			// Every key read below must be present: JsonObject.get returns null for an absent key,
			// and the next call on it then throws.
			article.setTitle(obj.get("title").getAsString());
			// hasHtml is set only for a present, non-empty html value; taps later open such
			// articles in the web view.
			if (obj.get("html")!= null && !"".equals(obj.get("html").getAsString())){
				article.setHasHtml(true);
			}
			// type VIDEO or HTML maps directly; any other value becomes IMAGE.
			if (obj.get("type").getAsString().equals("VIDEO")){
				article.setArticleType(ArticleType.VIDEO);
			}else if (obj.get("type").getAsString().equals("HTML")) {
				article.setArticleType(ArticleType.HTML);
			}else{
				article.setArticleType(ArticleType.IMAGE);
			}
			// field ALERT, DISASTER or NEWS maps directly; any other value becomes FORECAST.
			if (obj.get("field").getAsString().equals("ALERT")){
				article.setAlertType(AlertType.ALERT);
			}else if (obj.get("field").getAsString().equals("DISASTER")){
				article.setAlertType(AlertType.DISASTER);
			}else if (obj.get("field").getAsString().equals("NEWS")){
				article.setAlertType(AlertType.NEWS);
			}else{
				article.setAlertType(AlertType.FORECAST);
			}
			article.setSmallImage(obj.get("smallimage").getAsString());
			article.setImageText(obj.get("imagetext").getAsString());
			article.setImage(obj.get("image").getAsString());
			article.setVideo(obj.get("video").getAsString());
			article.setShortText(obj.get("shorttext").getAsString());
			article.setDate(obj.get("date").getAsString());
			article.setSource(obj.get("source").getAsString());
			article.setArticleId(obj.get("id").getAsInt());
			article.setCountry(obj.get("country").getAsString());
			article.setCommentsCount(obj.get("comments").getAsInt());
			article.setLikesCount(obj.get("likes").getAsInt());
			article.setSubcategory(obj.get("subcategory").getAsString());
			// Secondary images arrive as one semicolon-separated string: a.jpg;b.jpg gives two
			// entries, and an empty string gives one empty entry.
			article.setSecondaryImages(obj.get("secondaryimages").getAsString().split(";"));
			articles.add(article);
        }
        // The raw JSON string is returned only so the caller can log it.
        return results;		
	}
	
	/**
	 * Builds articles from an already parsed array, delivered by Ion or taken from the cache. The
	 * caching and field mapping are the same as parseFirestoreArticles.
	 */
	private void parseArticles(JsonArray articlesJson) {
		final ServiceLocator s = ServiceLocator.instance;
		final AppSettings appSettings = s.get(WeatherPresenter.class.getName());
		
		if ("LOCAL".equals(category)) {
			appSettings.setCityList(articlesJson);
		} else if ("ARABWORLD".equals(category)) {
			appSettings.setSecondaryCityList(articlesJson);
		}
		articles.clear();
		for (int i = 0; i < articlesJson.asList().size(); i++) {
			JsonObject obj = articlesJson.asList().get(i).getAsJsonObject();
			Article article = new Article();
			// Avoid null objects
			if (obj != null && obj.get("title") != null) {
				article.setTitle(obj.get("title").getAsString());
			}
			if (obj.get("type").getAsString().equals("VIDEO")){
				article.setArticleType(ArticleType.VIDEO);
			}else if (obj.get("type").getAsString().equals("HTML")) {
				article.setArticleType(ArticleType.HTML);
			}else{
				article.setArticleType(ArticleType.IMAGE);
			}
			if (obj.get("field").getAsString().equals("ALERT")){
				article.setAlertType(AlertType.ALERT);
			}else if (obj.get("field").getAsString().equals("DISASTER")){
				article.setAlertType(AlertType.DISASTER);
			}else if (obj.get("field").getAsString().equals("NEWS")){
				article.setAlertType(AlertType.NEWS);
			}else{
				article.setAlertType(AlertType.FORECAST);
			}
			if (obj.get("html")!= null && !"".equals(obj.get("html").getAsString())){
				article.setHasHtml(true);
			}
			article.setSmallImage(obj.get("smallimage").getAsString());
			article.setImageText(obj.get("imagetext").getAsString());
			article.setImage(obj.get("image").getAsString());
			article.setVideo(obj.get("video").getAsString());
			article.setShortText(obj.get("shorttext").getAsString());
			article.setDate(obj.get("date").getAsString());
			article.setSource(obj.get("source").getAsString());
			article.setArticleId(obj.get("id").getAsInt());
			article.setCountry(obj.get("country").getAsString());
			article.setCommentsCount(obj.get("comments").getAsInt());
			article.setLikesCount(obj.get("likes").getAsInt());
			article.setSubcategory(obj.get("subcategory").getAsString());
			article.setSecondaryImages(obj.get("secondaryimages").getAsString().split(";"));
			articles.add(article);


		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_listview, container,
				false);
		if (getArguments() != null) {
			// The argument value takes priority, and the field's current value is the fallback.
			category = getArguments().getString("category", category);
		}

		// Start loading dialog
		if (getActivity() != null) {
			// The load callbacks turn this indicator off again.
			getActivity().setProgressBarIndeterminateVisibility(true);
		}

		final ServiceLocator s = ServiceLocator.instance;
		final AppSettings appSettings = s.get(WeatherPresenter.class.getName());

		// parse and save the articles before listview
		final ListView listView = (ListView) rootView
				.findViewById(R.id.articlesList);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent(getActivity(), ArticleActivity.class);
				// List positions include ad rows, so the tap is translated to an index into
				// articles. The size checks skip lookups past the end of the current list.
				int realPosition = adManager.getDelegatePosition(position);
				// Start video player
				if (articles.size() > realPosition && articles.get(realPosition) != null && articles.get(realPosition).getArticleType().equals(ArticleType.VIDEO)){
					intent = new Intent(getActivity(), CustomYouTubeActivity.class);
				}
				// Start in webview
				if (articles.size() > realPosition && articles.get(realPosition) != null && articles.get(realPosition).hasHtml()){
					intent = new Intent(getActivity(), ArticleWebView.class);
				}

				// Prepare info for the detailed article
				if (articles.size() > realPosition) {
					Article a = articles.get(realPosition);
					if (a != null) {
						intent.putExtra("ARTICLE_TITLE", a.getTitle());
						intent.putExtra("ARTICLE_ID", a.getArticleId());
						intent.putExtra("ARTICLE_TEXT", a.getText());
						intent.putExtra("ARTICLE_SOURCE", a.getSource());
						intent.putExtra("ARTICLE_DATE", a.getDate());
						intent.putExtra("ARTICLE_IMAGE", a.getSmallImage());
						// Secondary images are sent as ARTICLE_IMAGE0, ARTICLE_IMAGE1 and so on,
						// alongside the plain ARTICLE_IMAGE thumbnail.
						for (int img = 0 ; img < articles.get(realPosition).getSecondaryImages().length;img++){
							intent.putExtra("ARTICLE_IMAGE"+img, a.getSecondaryImages()[img]);
						}
						intent.putExtra("ARTICLE_IMAGE_TEXT", a.getImageText());
						intent.putExtra("ARTICLE_VIDEO", a.getVideo());
						intent.putExtra("ARTICLE_SUBCATEGORY", a.getSubcategory());
						intent.putExtra("ARTICLE_COUNTRY", a.getCountry());
						intent.putExtra("COMMENTS_NUMBER", a.getCommentsCount());
						intent.putExtra("LIKES_NUMBER", a.getLikesCount());
					}
				}
				// The intent is passed to the settings object's navigation handler instead of
				// being started here.
				final ServiceLocator s = ServiceLocator.instance;
				((AppSettings) s.get(WeatherPresenter.class.getName())).handleNavigation(ActivityRequest.ARTCILE_SELECTION, intent, null);
			}
		});

		List<Article> internalArticles = new ArrayList<Article>();
		adManager = new AdInterleavingAdapter(getActivity());
		// A medium rectangle replaces the adapter's default ad size.
		adManager.setAdSize(AdSize.MEDIUM_RECTANGLE);

		AdConfig adConf = appSettings.getAdConfig();
		// A non-empty block id from the ad config takes priority; otherwise the id from string
		// resources is used.
		if (adConf != null && adConf.getBlockId() != null && !"".equals(adConf.getBlockId()) ){
			adManager.setAdUnitId(adConf.getBlockId());
		}else{
			adManager.setAdUnitId(getString(R.string.ad_articles_list_rectangle_bloc_id_admob));
		}

		// The adapter and this fragment share one articles list, so later parsing shows up after
		// notifyDataSetChanged.
		adapter = new ArticleListAdapter(getActivity(), articles);
		adManager.setDelegate(adapter);
		// Ads start at 5 with spacing 3 and interval 1; these values are passed on to the wrapping
		// adapter's helper.
		adManager.setAdSpacing(3);
		adManager.setAdStart(5);
		adManager.setAdInterval(1);

		// The adapter is set before loading starts, because the load callbacks call
		// adapter.notifyDataSetChanged, and the cache path fills articles right away.
		listView.setAdapter(adManager);
		
		// Start loading new articles
		Map<String, List<String>> requestParamsMap = appSettings.buildRequestParams();
		String key = WeatherPresenter.COUNTRY_LOCAL_ARTICLES_KEY;
		if ("ARABWORLD".equals(category)) {
			key = WeatherPresenter.COUNTRY_REGION_ARTICLES_KEY;
		} else if ("WORLD".equals(category)) {
			key = WeatherPresenter.COUNTRY_WORLD_ARTICLES_KEY;
		}
		requestParamsMap.put("id",
				Arrays.asList(new String[] { "TunisiaWeather" }));
		requestParamsMap.put("api", Arrays.asList(new String[] { key }));
		requestParamsMap.put("category",
				Arrays.asList(new String[] { category }));
		List<String> servers = appSettings.getServers();

		loadArticles(servers);


		return rootView;
	}

}
