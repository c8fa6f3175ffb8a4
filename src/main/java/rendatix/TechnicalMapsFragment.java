/*
 * Shows up to four text blocks with images below a rectangle ad. onCreateView sets up the ad and
 * POSTs a request to the presenter's index URL, and a JSON array reply goes to showArticles. If
 * the request fails, the array cached in host from an earlier success is shown; with none cached,
 * loadFromFirestore fetches the same kind of array from a Firestore document. showArticles caches
 * what it shows and fills the views, and image taps open ImageActivity with the stored URL.
 */
package rendatix;

import app.weather.AdConfig;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import com.koushikdutta.ion.Ion;

import com.google.gson.JsonObject;

import com.koushikdutta.ion.builder.Builders;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.apps.articles.ImageActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import java.util.Arrays;
import java.util.Map;

import app.core.registry.ServiceLocator;

public class TechnicalMapsFragment extends Fragment implements
        SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * URL last loaded into each slot; the click handlers read these fields at tap time.
	 */
	private String image1Url;
	private String image2Url;
	private String image3Url;
	private String image4Url;
	private AdView adView;
	private TextView text1View;
	private TextView text2View;
	private TextView text3View;
	private TextView text4View;

	private boolean initialized = false;

	/**
	 * Runs only when nothing is cached and the host's ad checks pass for the technical-maps key.
	 * The document's "data" field must hold JSON array text, which is parsed with Gson and passed
	 * to showArticles.
	 */
	private void loadFromFirestore() {
		ServiceLocator locator = ServiceLocator.INSTANCE;
		AppSettings host = locator.getService(WeatherPresenter.class.getName());
		if (host.canShowAds() && host.shouldShowAd(
				WeatherPresenter.COUNTRY_TECHNICAL_MAPS_KEY, "-1")) {
			FirebaseFirestore db = FirebaseFirestore.getInstance();

			Task<DocumentSnapshot> call = db.collection(WeatherPresenter.COUNTRY_TECHNICAL_MAPS_KEY)
					.document("TunisiaWeather").get();
			call.addOnCompleteListener(
					new OnCompleteListener<DocumentSnapshot>() {
						@Override
						public void onComplete(Task<DocumentSnapshot> task) {
							if (task.isSuccessful()) {
								DocumentSnapshot document = task.getResult();

								// getData is null for a missing document, which then shows
								// nothing.
								if (document.getData() != null) {
									final String data = (String) document.getData().get("data");
									com.google.gson.JsonArray jsonArt = new com.google.gson.Gson()
											.fromJson(data, com.google.gson.JsonArray.class);
									showArticles(jsonArt);
								}
							} else {
								// Failures are only logged; the caller has already turned the
								// progress indicator off.
								Log.w("", "Error getting documents.", task.getException());
							}
						}
					});

		}
	}

	/**
	 * Caches the array in host for later failed requests, then fills the four slots. Every element
	 * writes to the same slots, so with several elements the last one stays on screen; each
	 * element needs text1 to text4 and image1 to image4 as strings.
	 */
	private void showArticles(com.google.gson.JsonArray jsonArt)
	{
		ServiceLocator locator = ServiceLocator.INSTANCE;
		((AppSettings) locator.getService(WeatherPresenter.class.getName())).setTertiaryCityList(jsonArt);
		final Activity activity = getActivity();
		// Views are found through the activity, so a reply that arrives after detaching changes no
		// views.
		if (activity != null) {
			ImageView img1 = activity.findViewById(R.id.image1);
			ImageView img2 = activity.findViewById(R.id.image2);
			ImageView img3 = activity.findViewById(R.id.image3);
			ImageView img4 = activity.findViewById(R.id.image4);
			for (int i = 0; i < jsonArt.getAsJsonArray().size(); i++) {

				JsonObject mainObj = jsonArt.getAsJsonArray().get(i).getAsJsonObject();

				String str = mainObj.get("text1").getAsString();

				// The text is rendered as HTML markup.
				text1View.setText(Html.fromHtml(str));

				String pict = mainObj.get("image1").getAsString();
				// An empty image string hides the slot; otherwise Ion loads the URL into the view
				// asynchronously.
				if ((pict != null) && !"".equals(pict)) {
					img1.setVisibility(ImageView.VISIBLE);
					image1Url = mainObj.get("image1").getAsString();
					Ion.with(MeteoMaroc.getAppContext())
							.load(image1Url).intoImageView(img1);
					// Opens ImageActivity with the URL held in image1Url at tap time and an empty
					// caption.
					img1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ImageActivity.class);
							intent.putExtra("ARTICLE_IMAGE",
									image1Url);
							intent.putExtra("ARTICLE_IMAGE_TEXT", "");
							startActivity(intent);
						}
					});

				} else
					img1.setVisibility(ImageView.GONE);

				// Slots two to four repeat the same steps with their own keys and URL fields.
				str = mainObj.get("text2").getAsString();
				text2View.setText(Html.fromHtml(str));
				pict = mainObj.get("image2").getAsString();
				if ((pict != null) && !"".equals(pict)) {
					img2.setVisibility(ImageView.VISIBLE);
					image2Url = mainObj.get("image2").getAsString();
					Ion.with(MeteoMaroc.getAppContext())
							.load(image2Url).intoImageView(img2);
					img2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ImageActivity.class);
							intent.putExtra("ARTICLE_IMAGE",
									image2Url);
							intent.putExtra("ARTICLE_IMAGE_TEXT", "");
							startActivity(intent);
						}
					});
				} else
					img2.setVisibility(ImageView.GONE);

				str = mainObj.get("text3").getAsString();
				text3View.setText(Html.fromHtml(str));

				pict = mainObj.get("image3").getAsString();
				if ((pict != null) && !"".equals(pict)) {
					img3.setVisibility(ImageView.VISIBLE);
					image3Url = mainObj.get("image3").getAsString();
					Ion.with(MeteoMaroc.getAppContext())
							.load(image3Url).intoImageView(img3);
					img3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ImageActivity.class);
							intent.putExtra("ARTICLE_IMAGE",
									image3Url);
							intent.putExtra("ARTICLE_IMAGE_TEXT", "");
							startActivity(intent);
						}
					});
				} else
					img3.setVisibility(ImageView.GONE);

				str = mainObj.get("text4").getAsString();
				text4View.setText(Html.fromHtml(str));

				pict = mainObj.get("image4").getAsString();
				if ((pict != null) && !"".equals(pict)) {
					img4.setVisibility(ImageView.VISIBLE);
					image4Url = mainObj.get("image4").getAsString();
					Ion.with(MeteoMaroc.getAppContext())
							.load(image4Url).intoImageView(img4);
					img4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(),
									ImageActivity.class);
							intent.putExtra("ARTICLE_IMAGE",
									image4Url);
							intent.putExtra("ARTICLE_IMAGE_TEXT", "");
							startActivity(intent);
						}
					});
				} else
					img4.setVisibility(ImageView.GONE);

				// Turns off the activity progress indicator that onCreateView turned on.
				if (getActivity() != null)
					getActivity().setProgressBarIndeterminateVisibility(false);
			}
		}
	}

	/**
	 * Returns the view before the request completes; showArticles runs later from the request
	 * callback, on success or on fallback.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.technical_maps_layout,
				container, false);
		getActivity().setProgressBarIndeterminateVisibility(true);

		ServiceLocator locator = ServiceLocator.INSTANCE;
		AppSettings host = locator.getService(WeatherPresenter.class.getName());

		adView = new AdView(
				MeteoMaroc.getAppContext());
		adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);

		// A non-empty ad unit id from the host's ad config wins; with no config or an empty id,
		// the string resource is used.
		AdConfig adConfig = host.getAdConfig();
		if (adConfig != null)
		{
			if (adConfig.getAdUnitId() != null && !"".equals(adConfig.getAdUnitId())) {
				adView.setAdUnitId(adConfig.getAdUnitId());
			}
			else {
				adView.setAdUnitId(getString(R.string.ad_article_top_rectangle_bloc_id_admob));
			}
		}
		else {
			adView.setAdUnitId(getString(R.string.ad_article_top_rectangle_bloc_id_admob));
		}

		((FrameLayout) view.findViewById(R.id.adviewLayout)).addView(adView);

		((FrameLayout) view.findViewById(R.id.adviewLayout)).setBackground(null);
		// With ads disabled the ad view stays in the layout but hidden, and no ad is requested.
		if(!host.isAdsEnabled())
		{
			adView.setVisibility(View.GONE);
		}
		else {
			com.google.android.gms.ads.AdRequest adRequest = host.buildAdRequest();
			adView.loadAd(adRequest);
		}
		text1View = view.findViewById(R.id.text1);
		text2View = view.findViewById(R.id.text2);
		text3View = view.findViewById(R.id.text3);
		text4View = view.findViewById(R.id.text4);

		WeatherPresenter presenter = (WeatherPresenter) host;
		// Host supplies the base form fields; id and api are added as one-element lists, the value
		// shape setBodyParameters takes.
		Map params = host.buildRequestParams();
		params.put("id", Arrays.asList("TunisiaWeather"));
		params.put("api", Arrays.asList(
				WeatherPresenter.COUNTRY_TECHNICAL_MAPS_KEY));
		// POST with a 10 * 1000 ms, i.e. 10-second, timeout, expecting a JSON array reply.
		Builders.Any.B builder = Ion.with(MeteoMaroc.getAppContext()).load("POST",
				presenter.indexUrl);
		(builder
				.setTimeout(10 * 1000).setBodyParameters(params)).asJsonArray()
				.setCallback(new com.koushikdutta.async.future.FutureCallback<com.google.gson.JsonArray>() {
					@Override
					public void onCompleted(Exception e, com.google.gson.JsonArray result) {
						// An error or a missing reply falls back to the cached array, or to
						// Firestore if none is cached; either way the progress indicator stops.
						if (e != null || result == null) {
							ServiceLocator locator = ServiceLocator.INSTANCE;
							if (((AppSettings) locator.getService(WeatherPresenter.class.getName())).getTertiaryCityList() == null)
								loadFromFirestore();
							else {
								showArticles(((AppSettings) locator.getService(WeatherPresenter.class.getName())).getTertiaryCityList());
							}
							if (getActivity() != null)
								getActivity().setProgressBarIndeterminateVisibility(false);
							return;
						}
						showArticles(result);
					}
				});

		return view;
	}

	/**
	 * Only the font-size key matters; its value, 16 if unset, is applied in sp to all four text
	 * views.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences preferences,
			String key) {
		if (key.equals("moobilesoftarticlefontsize")) {
			int fontsize = preferences.getInt("moobilesoftarticlefontsize",
					16);

			text1View.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					fontsize);
			text2View.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					fontsize);
			text3View.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					fontsize);
			text4View.setTextSize(TypedValue.COMPLEX_UNIT_SP,
					fontsize);
		}
	}
}
