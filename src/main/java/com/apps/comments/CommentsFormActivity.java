/*
 * Collects a name, a title and a message for one article and posts them as a UTF-8 form to the
 * server's add-comment address. send checks that all three fields are non-empty and then starts
 * PostCommentTask. The task builds the form off the main thread from the field text, the article
 * id from the intent, the device's first non-loopback IPv4 address and the stored user id. The add
 * action in the menu and a click on any view that uses this activity as its listener both go
 * through send.
 */
package com.apps.comments;

import com.google.android.gms.ads.AdRequest;
import app.core.registry.ServiceLocator;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.seltevex.meteotunisiearabic.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CommentsFormActivity extends Activity implements View.OnClickListener{
  
 private EditText messageField,nameField,titleField;
 private String articleId;

 /**
  * Runs the form POST off the main thread and closes the screen once the server has answered; when
  * the post fails the screen stays with its text and says the server is not reachable.
  */
 private class PostCommentTask extends AsyncTask<String, String, String> {

 	/**
 	 * Stays null when any step throws, and onPostExecute reads null as a failed post.
 	 */
 	private String response;
 
 	@Override
  	protected String doInBackground(String... uri) {

   		publishProgress("");

   		try {
    			HttpClient httpclient = new DefaultHttpClient();

    			ServiceLocator services = ServiceLocator.INSTANCE;
    			AppSettings prefs = services.lookup(WeatherPresenter.class.getName());
   				// The object found under the WeatherPresenter name supplies the post address.
   				HttpPost httppost = new HttpPost(((WeatherPresenter)prefs).addCommentUrl);

    				  List<NameValuePair> postParameters = new ArrayList<NameValuePair>(2);
    				  
    				  SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(CommentsFormActivity.this);
    				  
    				  postParameters.add(new BasicNameValuePair("articleid",articleId));
    				  postParameters.add(new BasicNameValuePair("name",nameField.getText().toString()));
    				  postParameters.add(new BasicNameValuePair("message",messageField.getText().toString()));
    				  postParameters.add(new BasicNameValuePair("title",titleField.getText().toString()));
    				  // The value can be null when no IPv4 address is found; the pair is added
    				  // anyway.
    				  postParameters.add(new BasicNameValuePair("ipaddress",getLocalIpAddress()));

    				  
              		// Falls back to the key name itself when no user id is stored, as the article
              		// screen does.
              		String id = sharedPref.getString("tunisiaweatherarabicusrid", "tunisiaweatherarabicusrid");
              		postParameters.add(new BasicNameValuePair("usrid",id));
   
    				  httppost.setEntity(new UrlEncodedFormEntity(postParameters,"UTF-8"));
    				 
    				  HttpResponse httpResponse = httpclient.execute(httppost);
    				  
    				  // Any status line counts, so a reply such as one with status 500 still gives
    				  // a non-null result.
    				  response = httpResponse.getStatusLine().toString();
    				  
    				  Toast.makeText(getBaseContext(),"",
    				  Toast.LENGTH_SHORT).show();
    			
   			} catch (Exception e) {
    			e.printStackTrace();
   			}
   
   		return response;
  	}
 
	@Override
  	protected void onPostExecute(String result) {
	  	  if (result == null)
	  		  Toast.makeText(getBaseContext(), getResources().getString(R.string.serverproblem_string), Toast.LENGTH_SHORT).show();
	  	  else
	  		  finish();
  	}
 
	@Override
 	protected void onPreExecute() {
 		
 	}
 
 	@Override
 	protected void onProgressUpdate(String... values) {

 	}
}
  /**
   * Walks every network interface and each of its addresses, and returns the first address that is
   * IPv4 and not loopback, as dotted text. It returns null when none is found or when a
   * SocketException is thrown.
   */
  static public String getLocalIpAddress() {
      try {
          for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
              NetworkInterface intf = (NetworkInterface) en.nextElement();
              for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                  InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                  if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                      return inetAddress.getHostAddress();
                  }
              }
          }
      } catch (SocketException e) {
          e.printStackTrace();
      }
      return null;
  }
  private AdView adView;
 	@Override
 	protected void onCreate(Bundle savedInstanceState) {
  		super.onCreate(savedInstanceState);

  setContentView(R.layout.form);

  adView = (AdView) findViewById(R.id.adarticle);

  
  ServiceLocator services = ServiceLocator.INSTANCE;
  AppSettings prefs = services.lookup(WeatherPresenter.class.getName());
  
			// With ads off, the ad view is hidden and no request is made.
			if(!prefs.isAdsEnabled())
					adView.setVisibility(View.GONE);
			else{

				// Initiate a generic request to load it with an ad
				AdRequest adRequest = prefs.buildAdRequest();

				adView.loadAd(adRequest);
			}
			

  messageField = (EditText)findViewById(R.id.comment_form_text_textfield);
  nameField = (EditText)findViewById(R.id.comment_form_name_textfield);
  titleField = (EditText)findViewById(R.id.comment_form_title_textfield);
  // Null when the extra is absent; the value is posted as it is.
  articleId = getIntent().getStringExtra("ARTICLE_ID");
 	}
 	@Override
 	public boolean onCreateOptionsMenu(Menu menu) {
	 MenuInflater inflater = getMenuInflater();
	  inflater.inflate(R.menu.add_comment_activity_actions, menu);
	  return super.onCreateOptionsMenu(menu);
	 }
 	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) 
	{
	   // Home closes the screen, add_comment leaves the switch and falls through to send, and any
	   // other item is consumed with no action.
	   switch (item.getItemId()) {
	   //app icon in action bar clicked; go home
	   case android.R.id.home:finish();
	    return true;
	   // add_comment goes on to send.
	   case R.id.add_comment:break;
	    
	   default:return true;
	   
	  }
	  
	  // send ignores its View argument, so null is passed.
	  send(null);

	  return true;
	 }
 	/**
 	 * The check uses length only, so text made only of spaces still passes as filled in.
 	 */
 	public void send(View v) {
   		// ensure that the EditTexts are non-empty
   		if(messageField.getText().toString().length()>0 && nameField.getText().toString().length()>0 && titleField.getText().toString().length()>0)
				new PostCommentTask().execute();
    		else
     	 		Toast.makeText(getBaseContext(),getResources().getString(R.string.all_fields_required),
      					Toast.LENGTH_SHORT).show();
 	}
 
 @Override
 public void onClick(View view) {
  // Any view registered with this activity as its listener submits the form.
  send(view);
 }
}
