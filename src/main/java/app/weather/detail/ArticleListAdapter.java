/*
 * Renders each Article as a list row. A recycled or newly inflated list_row view gets a font
 * loaded from assets on its title, country and category. It also gets colours chosen by alert
 * type, a thumbnail that Ion loads asynchronously, and the article's text fields. The list is held
 * by reference, so code that refills it must call notifyDataSetChanged afterwards.
 */
package app.weather.detail;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.core.registry.WeatherText;

import com.seltevex.meteotunisiearabic.R;

import java.util.List;

import com.koushikdutta.ion.Ion;

/**
 * Display articles in a list view
 * 
 */
public class ArticleListAdapter extends BaseAdapter {
	
	private Activity activity;
	private List<Article> articles;
	private LayoutInflater inflater;

	public ArticleListAdapter(Activity activity, List<Article> list) {
		this.activity = activity;
		articles = list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View vi = convertView;
		// The inflater is fetched from the activity on the first call and kept for later rows.
		if (inflater == null)
			inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A recycled row already has the list_row structure, so only a null convertView is
		// inflated.
		if (convertView == null)
			vi = inflater.inflate(R.layout.list_row, null);

		ImageView thumbNail = (ImageView) vi.findViewById(R.id.thumbnail);
		TextView articleTitle = (TextView) vi.findViewById(R.id.title);
		TextView articleCountry = (TextView) vi.findViewById(R.id.artcile_country);
		Typeface tf = Typeface.createFromAsset(activity.getAssets(),
				"KHALAAD_AL-ARABEH_2.TTF");
		TextView articleType = (TextView) vi.findViewById(R.id.artcile_category);
		articleTitle.setTypeface(tf);
		articleCountry.setTypeface(tf);
		articleType.setTypeface(tf);
		Typeface.createFromAsset(activity.getAssets(),
				"Midan.ttf");
		TextView articleDate = (TextView) vi.findViewById(R.id.article_date);

		// position must lie inside the list; List.get throws otherwise.
		Article article = articles.get(position);
		
		// Background color for article type and alert type
		articleType.setBackgroundResource(WeatherText.alertBackgroundRes(article.getAlertType()));
		
		// The thumbnail's background colour follows the alert type and stays visible until Ion
		// puts the downloaded image into the view.
		thumbNail.setBackgroundResource(WeatherText.alertColorRes(article.getAlertType()));

		// thumbnail image
		
		Ion.with(activity).load(article.getSmallImage()).intoImageView(thumbNail);
		
		articleDate.setText(article.getDate());
		articleCountry.setText(article.getCountry());
		articleType.setText(article.getSubcategory());
		articleTitle.setText(article.getTitle());
		return vi;
	}

	@Override
	public int getCount() {
		return articles.size();
	}

	@Override
	public Object getItem(int position) {
		return articles.get(position);
	}

	@Override
	public long getItemId(int position) {
		// IDs are plain positions, so they do not stay with an article when the list changes.
		return position;
	}
}
