package app.resources;

import app.core.registry.ServiceLocator;
import app.weather.ActivityRequest;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.apps.articles.ArticleWebView;

/**
 *
 * Javascript interface used in the popup window
 *
 */
public class PopUpInterface {
    /**
     * Its methods are called by page scripts in the popup. The dialog may be null, and dismissal
     * is then skipped.
     */
    private AlertDialog dialog;
    private Context context;

    public PopUpInterface(Context c, AlertDialog dialog) {
        context = c;
        this.dialog = dialog;
    }
    @JavascriptInterface
    public void closePopUp() {
        if (dialog != null)
            dialog.dismiss();
    }
    /**
     * Unknown function names open nothing but still close the popup. A non-numeric parameter for
     * OPEN_ARTICLE_ACTION throws NumberFormatException before the dialog is dismissed.
     */
    @JavascriptInterface
    public void openAppFunction(String function, String parameter) {
        final ServiceLocator serviceLocator = ServiceLocator.INSTANCE;
        AppSettings controller = serviceLocator.get(WeatherPresenter.class.getName());
        if ("OPEN_ARTICLE_ACTION".equals(function)) {
            Intent articleWeb = new Intent(controller.getMainActivity(), ArticleWebView.class);

            // Only the article id carries a value. The other extras are empty strings.
            articleWeb.putExtra("ARTICLE_TITLE","");
            articleWeb.putExtra("ARTICLE_ID",Integer.parseInt(parameter));
            articleWeb.putExtra("ARTICLE_TEXT","");
            articleWeb.putExtra("ARTICLE_SOURCE","");
            articleWeb.putExtra("ARTICLE_DATE","");
            articleWeb.putExtra("ARTICLE_IMAGE","");
            articleWeb.putExtra("ARTICLE_IMAGE_TEXT","");
            articleWeb.putExtra("ARTICLE_VIDEO","");
            articleWeb.putExtra("ARTICLE_SUBCATEGORY","");
            articleWeb.putExtra("ARTICLE_COUNTRY","");
            articleWeb.putExtra("COMMENTS_NUMBER","");
            articleWeb.putExtra("LIKES_NUMBER","");
            controller.handleNavigation(ActivityRequest.ARTCILE_SELECTION, articleWeb, null);
        } else if ("OPEN_LOCAL_NEWS_FRAGMENT_ACTION".equals(function)) {
            controller.getMainActivity().showMapModeFragment();
        } else if ("OPEN_ALERT_FRAGMENT_ACTION".equals(function)) {
            controller.getMainActivity().showAlertFragment();

        }
        if (dialog != null)
            dialog.dismiss();
    }
}
