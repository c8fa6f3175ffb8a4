/*
 * Sends a like for one article in the background. A form POST carrying the article id and the user
 * id goes to the like URL held by the registered WeatherPresenter. When the task ends, the article
 * is told through onLikeSent.
 */
package app.weather.detail;

import android.os.AsyncTask;

import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Add like 
 *
 */
public class ArticleSubmitTask extends AsyncTask<String, String, String> {
	private String result;
	private Article article;

	public ArticleSubmitTask(Article article) {
		this.article = article;
	}

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected String doInBackground(String... params) {
		this.publishProgress("");
		try {
			HttpClient httpClient = new DefaultHttpClient();
			final ServiceLocator s = ServiceLocator.instance;
			// The settings object registered under this name must be a WeatherPresenter, because
			// it is cast below to read addLikeUrl.
			final AppSettings appSettings = s.get(WeatherPresenter.class.getName());
			
			HttpPost httpPost = new HttpPost(((WeatherPresenter)appSettings).addLikeUrl);

			List nameValuePairs = new ArrayList(2);
			nameValuePairs.add(new BasicNameValuePair("articleid", String
					.valueOf(article.getArticleId())));
			nameValuePairs.add(new BasicNameValuePair("userid",
					appSettings.getUserRid()));

			// Both fields are form-encoded as UTF-8 in the request body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));

			HttpResponse response = httpClient.execute(httpPost);
			// The status line text, a code and reason phrase, becomes the result. On any exception
			// result stays null.
			result = response.getStatusLine().toString();

		} catch (Exception e) {
			// display error
			e.printStackTrace();

		}
		return result;

	}

	@Override
	protected void onPostExecute(String result) {
		// Runs when the task finishes, whether the post succeeded or not; the result is not
		// examined.
		article.onLikeSent();
	}

	@Override
	protected void onProgressUpdate(String... text) {

	}

}
