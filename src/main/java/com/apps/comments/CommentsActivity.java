/*
 * Lists the comments of one article and lets the user open a form to add one. The article id and a
 * comment-allowed flag come from the intent. loadComments clears the shared list, fetches a JSON
 * array of comments and appends one CommentItem per element, and the CommentAdapter is told to
 * redraw after each change. The menu has an add action whose custom view either opens
 * CommentsFormActivity with the same id or shows a toast, and a refresh action that reloads the
 * list.
 */
package com.apps.comments;

import com.google.android.gms.ads.AdRequest;
import app.comments.CommentAdapter;
import comments.CommentItem;
import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.seltevex.MeteoMaroc;
import com.seltevex.meteotunisiearabic.R;

import com.koushikdutta.async.future.FutureCallback;

import java.util.ArrayList;
import java.util.List;

import com.koushikdutta.ion.Ion;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CommentsActivity extends Activity{
	
	  /**
	   * Kept from onCreateOptionsMenu so markCommentAdded can reach the action view; it is null
	   * until the menu is created.
	   */
	  private Menu menu;
	  private AdView adView;
	  private CommentAdapter commentsAdapter;
	  private int page = 1;
	  /**
	   * The adapter holds this same list, so clearing it or adding to it and then calling
	   * notifyDataSetChanged updates the screen.
	   */
	  private List<CommentItem> comments = new ArrayList<CommentItem>();
	  private String source = "local";
	  private String articleId = "";
	  private boolean commentAllowed = true;
	  
	  @Override
		protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  articleId = getIntent().getStringExtra("ARTICLE_ID");
		  // Defaults to true when the extra is missing.
		  commentAllowed = getIntent().getBooleanExtra("COMMENT_ALLOWED",true);
		  requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		  setContentView(R.layout.comments_listview);
		  setProgressBarIndeterminateVisibility(true);

		// Set custom background in the Action bar
		if (getActionBar() != null){
		  getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.mybackactionbar));
		  getActionBar().setDisplayHomeAsUpEnabled(true);
		}

		adView = (AdView) findViewById(R.id.adarticle);

		
		ServiceLocator services = ServiceLocator.INSTANCE;
		AppSettings prefs = services.lookup(WeatherPresenter.class.getName());
		
		if(!prefs.isAdsEnabled())
				adView.setVisibility(View.GONE);
		else{


			// Initiate a generic request to load it with an ad
			AdRequest adRequest = prefs.buildAdRequest();

			adView.loadAd(adRequest);
		}
		  
		  ListView listView = (ListView) findViewById(R.id.articlesList);

		  // The adapter must exist before loadComments runs, because loadComments notifies it
		  // straight away.
		  commentsAdapter = new CommentAdapter(this, comments);

		  listView.setAdapter(commentsAdapter);
		  loadComments();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	  this.menu = menu;
	  MenuInflater menuInflater = getMenuInflater();

	  menuInflater.inflate(R.menu.comments_actions, menu);

	  // The action view shows a toast when comments are disallowed; when allowed it opens the form.
	  View view = menu.findItem(R.id.add_comment_action).getActionView();



	  view.setOnClickListener(new View.OnClickListener() {
	   @Override
	   public void onClick(View view) {
		    if(!commentAllowed)
		    Toast.makeText(getBaseContext(), getResources().getString(R.string.not_allowed_comment),
		     Toast.LENGTH_SHORT).show();
		    else
		    startActivity(new android.content.Intent(CommentsActivity.this, CommentsFormActivity.class).putExtra("ARTICLE_ID", articleId));
	   }
	  });
	  // Runs after inflation, since it looks up the add item's action view; it sets that view's
	  // badge text to "++".
	  markCommentAdded();
	  return super.onCreateOptionsMenu(menu);
	 }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handle item selection
		
		switch (item.getItemId()) {
		 				 			
			case R.id.update_comment_action:
				 // Comments are loaded when the screen opens and again on this action.
				 loadComments();
							 
			 
			 break;
		 
		 case android.R.id.home:
			 finish();
			 break;
		
		}

		return true;
	}
	/**
	 * Reads the menu field, so it works only after onCreateOptionsMenu has stored the menu.
	 */
	private void markCommentAdded()
	 {
	  MenuItem menuItem = menu.findItem(R.id.add_comment_action);
	  View view = menuItem.getActionView();
	  TextView weatherBadgeCountTextView = (TextView) view.findViewById(R.id.likes_notification_text);
	        weatherBadgeCountTextView.setText("++");
	 }
	 


	private void loadComments(){
		
		setProgressBarIndeterminateVisibility(false);
		// The list empties before the request, so it shows nothing until the reply arrives and
		// stays empty if the request fails.
		comments.clear();
		commentsAdapter.notifyDataSetChanged();

		ServiceLocator services = ServiceLocator.INSTANCE;
		AppSettings prefs = services.lookup(WeatherPresenter.class.getName());
			
		// The display language is URL-encoded.
		String commentsUrl = ((WeatherPresenter)prefs).commentsUrl+"&id="+articleId+"&phonelang="+android.net.Uri.encode(java.util.Locale.getDefault().getDisplayLanguage()) + "&lang=AR";

		Ion.with(MeteoMaroc.getAppContext()).
		load(commentsUrl).
			setTimeout(10000).
			as(JsonElement.class).
			setCallback(new FutureCallback<JsonElement>() {
				@Override
				public void onCompleted(Exception e, JsonElement result) {
					if (e == null && result != null) {
						// Each element is expected to be an object carrying title, name, comment,
						// date and an integer id.
						for(int i=0;i<result.getAsJsonArray().size();i++){
				            JsonObject obj = result.getAsJsonArray().get(i).getAsJsonObject();

				            CommentItem item = new CommentItem();
				            item.setTitle(obj.get("title").getAsString());
				            item.setName(obj.get("name").getAsString());
				            item.setComment(obj.get("comment").getAsString());

				            item.setDate(obj.get("date").getAsString());

				            item.setId(obj.get("id").getAsInt());

				            // Items are added to the list the adapter holds.
				            comments.add(item);
				        }
						// Redraws once, after the whole array has been appended.
						commentsAdapter.notifyDataSetChanged();
						return;

					}
					CommentsActivity.this.setProgressBarIndeterminateVisibility(false);
				}
				// end onCompleted
			});
	}
}
