package com.apps.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.core.registry.ServiceLocator;
import app.resources.PopUpInterface;
import app.weather.AppSettings;
import app.weather.WeatherPresenter;
import app.weather.detail.Article;
import app.weather.detail.NewsFragment;

import com.apps.comments.CommentsActivity;
import com.apps.comments.CommentsFormActivity;
import com.apps.videos.CustomYouTubeActivity;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.seltevex.AppStart;
import com.seltevex.AppTestRunner;
import com.seltevex.MainActivity;
import com.seltevex.MainLooperWait;
import com.seltevex.PostingWebView;
import com.seltevex.meteotunisiearabic.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import uk.co.jasonfry.android.tools.ui.SwipeView;

/** The news jobs from the running app: lists, article screens, likes, comments, text size, the article link. */
@RunWith(AppTestRunner.class)
public class NewsJobsTest {

    /**
     * The registry returns the presenter under its class name; tests cast it to WeatherPresenter
     * where they need its setters.
     */
    static AppSettings settings() {
        return ServiceLocator.get(WeatherPresenter.class.getName());
    }

    /** The shown news list, once it has rows. */
    static ListView shownList(MainActivity main) {
        // Commits the fragment that navigation just queued, so findFragmentById sees it.
        main.getSupportFragmentManager().executePendingTransactions();
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(shown instanceof NewsFragment);
        ListView list = shown.getView().findViewById(R.id.articlesList);
        // The rows arrive asynchronously, hence the long wait.
        MainLooperWait.runUntil(() -> list.getAdapter().getCount() > 0, 30_000);
        return list;
    }

    static ListView openNews(MainActivity main, int drawerItem) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        main.onNavigationItemSelected(nav.getMenu().findItem(drawerItem));
        return shownList(main);
    }

    /** Article ids of the rows, "ad" for an ad row. */
    static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // View type 1 marks an ad row; every other row is read as an Article.
            rows.add(list.getAdapter().getItemViewType(i) == 1 ? "ad" : ((Article) list.getAdapter().getItem(i)).getArticleId());
        }
        return rows;
    }

    /** Taps a row and shows the screen that the app starts for it. */
    static <T> T tap(MainActivity main, ListView list, int row, Class<T> screen) throws Exception {
        // The row is clicked with a null view. The test fails if the screen started within 5 s is
        // not the expected class.
        list.performItemClick(null, row, row);
        Intent next = AppStart.next(main, 5_000);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return screen.cast(AppStart.start(next).get());
    }

    static void waitForText(TextView view, String part) {
        MainLooperWait.runUntil(() -> view.getText().toString().contains(part), 15_000);
    }

    static ArticleActivity openLocalArticle101(MainActivity main) throws Exception {
        ArticleActivity article = tap(main, openNews(main, R.id.drawer_news_local), 0, ArticleActivity.class);
        waitForText(article.findViewById(R.id.text), "رياح قوية");
        return article;
    }

    static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static int serverLikes(int articleId) throws Exception {
        return JsonParser.parseString(get("http://ar.forecast.example/api/articledetails.php?articleid=" + articleId))
                .getAsJsonArray().get(0).getAsJsonObject().get("likes").getAsInt();
    }

    @Test
    public void newsListsShowTheirCategoryWithAdRowsInterleaved() throws Exception {
        MainActivity main = AppStart.main().get();
        // Clears the cached local and secondary lists so the lists below are loaded anew.
        settings().setCityList(null);
        settings().setSecondaryCityList(null);

        assertEquals(Arrays.asList(101, 102, 103), rows(openNews(main, R.id.drawer_news_local)));
        assertEquals(Arrays.asList(201, 202), rows(openNews(main, R.id.drawer_news_regional)));
        assertEquals(Arrays.asList(301, 302), rows(openNews(main, R.id.drawer_news_world)));
        // Going back to a category shows only that category's rows, with none left from the one
        // shown before.
        assertEquals(Arrays.asList(201, 202), rows(openNews(main, R.id.drawer_news_regional)));
        // A server list that names Firestore first: the articles come from there.
        List<String> servers = settings().getServers();
        ((WeatherPresenter) settings()).setServers(Arrays.asList("fst"));
        assertEquals(Arrays.asList(301, 302), rows(openNews(main, R.id.drawer_news_world)));
        ((WeatherPresenter) settings()).setServers(servers);

        // More articles than the first ad slot: an ad row after the fifth, and a tap under it opens its article.
        // The in-app message's local news shows the cached local list.
        JsonArray eight = new JsonArray();
        // 3 local + 2 regional + 3 local = 8 articles. The ad takes adapter position 5, after the
        // fifth article, so position 7 holds the second article of the last group, 102.
        eight.addAll(settings().getCityList());
        eight.addAll(settings().getSecondaryCityList());
        eight.addAll(settings().getCityList());
        settings().setCityList(eight);
        new PopUpInterface(main, null).openAppFunction("OPEN_LOCAL_NEWS_FRAGMENT_ACTION", "");
        ListView list = shownList(main);
        assertEquals(Arrays.asList(101, 102, 103, 201, 202, "ad", 101, 102, 103), rows(list));
        assertTrue(list.getAdapter().getView(5, null, list) instanceof AdView);
        list.performItemClick(null, 7, 7);
        Intent opened = AppStart.next(main, 5_000);
        assertEquals(ArticleWebView.class.getName(), opened.getComponent().getClassName());
        assertEquals(102, opened.getIntExtra("ARTICLE_ID", 0));
        // Resets the list so later tests do not see the eight-item cache.
        settings().setCityList(null);
    }

    @Test
    public void newsListShowsEachArticleOnceWhenItsViewIsMadeAgain() throws Exception {
        MainActivity main = AppStart.main().get();
        settings().setCityList(null);
        openNews(main, R.id.drawer_news_local);
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Detach and attach rebuild the fragment's view. The list must not append its articles a
        // second time.
        main.getSupportFragmentManager().beginTransaction().detach(shown).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(shown).commitNow();
        assertEquals(Arrays.asList(101, 102, 103), rows(shownList(main)));
    }

    @Test
    public void articleOpensInTheScreenOfItsType() throws Exception {
        MainActivity main = AppStart.main().get();
        settings().setCityList(null);
        ListView list = openNews(main, R.id.drawer_news_local);

        ArticleActivity text = tap(main, list, 0, ArticleActivity.class);
        waitForText(text.findViewById(R.id.text), "رياح قوية");
        waitForText(text.findViewById(R.id.text2), "ننصح بالحذر");
        SwipeView gallery = text.findViewById(R.id.real_view_switcher);
        assertEquals(3, gallery.getChildCount());
        // The second gallery image opens the image screen with that image's URL.
        text.findViewById(R.id.articleimage2).performClick();
        Intent image = shadowOf(text).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals("http://ar.weatherhost.example/images/clouds.png", image.getStringExtra("ARTICLE_IMAGE"));

        ArticleWebView page = tap(main, list, 1, ArticleWebView.class);
        WebView web = page.findViewById(R.id.webview);
        MainLooperWait.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 15_000);
        assertEquals("http://ar.weatherhost.example/api/articlepage.php?id=102", shadowOf(web).getLastLoadedUrl());

        CustomYouTubeActivity video = tap(main, list, 2, CustomYouTubeActivity.class);
        waitForText(video.findViewById(R.id.text), "ضباب كثيف");
    }

    @Test
    public void videoArticlePlayerIsCuedWithTheServersVideoId() throws Exception {
        MainActivity main = AppStart.main().get();
        // The player's view is read as a TextView holding the cued video id.
        CustomYouTubeActivity video = tap(main, openNews(main, R.id.drawer_news_local), 2, CustomYouTubeActivity.class);
        String id = JsonParser.parseString(get("http://ar.forecast.example/api/articledetails.php?articleid=103"))
                .getAsJsonArray().get(0).getAsJsonObject().get("video").getAsString();
        TextView player = (TextView) video.getFragmentManager().findFragmentById(R.id.youtube_fragment).getView();
        MainLooperWait.runUntil(() -> player.getText().length() > 0, 5_000);
        // An empty id would let the comparison below pass without a real id.
        assertFalse(id.isEmpty());
        assertEquals(id, player.getText().toString());
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void articlePageIsNotDebuggableAndShowsTheErrorTextOnlyForTheLoadThatFailed() throws Exception {
        MainActivity main = AppStart.main().get();
        settings().setCityList(null);
        ArticleWebView page = tap(main, openNews(main, R.id.drawer_news_local), 1, ArticleWebView.class);
        WebView web = page.findViewById(R.id.webview);
        MainLooperWait.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 15_000);
        // Records that WebView debugging was never switched on for this page.
        assertFalse(PostingWebView.debugging);

        // A load that fails shows the error text; a later page that loads shows itself.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // An error followed by the finish of the same load shows the error data.
        client.onReceivedError(web, null, null);
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        ShadowWebView.LoadDataWithBaseURL errorPage = shadowOf(web).getLastLoadDataWithBaseURL();
        assertTrue(errorPage.data.contains(page.getString(R.string.error_article)));
        // A second finish with no new error must not load the error data again.
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertSame(errorPage, shadowOf(web).getLastLoadDataWithBaseURL());
    }

    @Test
    public void articlesLoadOnADeviceInArabic() throws Exception {
        MainActivity main = AppStart.main().get();
        settings().setCityList(null);
        ListView list = openNews(main, R.id.drawer_news_local);
        // The default locale is process-wide, so it is restored in the finally block for later
        // tests.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            waitForText(tap(main, list, 2, CustomYouTubeActivity.class).findViewById(R.id.text), "ضباب كثيف");
            waitForText(tap(main, list, 0, ArticleActivity.class).findViewById(R.id.text), "رياح قوية");
            WebView web = tap(main, list, 1, ArticleWebView.class).findViewById(R.id.webview);
            MainLooperWait.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 15_000);
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void likeIsSentOnceAndCountedThenRefused() throws Exception {
        MainActivity main = AppStart.main().get();
        settings().setCityList(null);
        ArticleActivity article = openLocalArticle101(main);
        int before = serverLikes(101);
        // The like control is the view with id comments_button.
        View like = article.getWindow().getDecorView().findViewById(R.id.comments_button);
        like.performClick();
        MainLooperWait.runUntil(() -> {
            try {
                return serverLikes(101) == before + 1;
            } catch (Exception e) {
                // Checked exceptions cannot leave the condition lambda, so they are rethrown as a
                // test failure.
                throw new AssertionError(e);
            }
        }, 10_000);
        // Lets the first like settle before the second click.
        MainLooperWait.runFor(300);
        like.performClick();
        assertEquals(article.getString(R.string.not_allowed_like), ShadowToast.getTextOfLatestToast());
        // Waits so a second like, had it been sent, would show up in the server count.
        MainLooperWait.runFor(300);
        assertEquals(before + 1, serverLikes(101));

        // A newly opened article shows the updated like count.
        ArticleActivity again = openLocalArticle101(main);
        TextView count = again.getWindow().getDecorView().findViewById(R.id.comments_count);
        assertEquals(String.valueOf(before + 1), count.getText().toString());
    }

    @Test
    public void commentsOfTheArticleAreListedAndOneIsPosted() throws Exception {
        MainActivity main = AppStart.main().get();
        settings().setCityList(null);
        ArticleActivity article = openLocalArticle101(main);
        article.onOptionsItemSelected(new RoboMenuItem(R.id.comments_list));
        Intent listIntent = shadowOf(article).getNextStartedActivity();
        assertEquals(CommentsActivity.class.getName(), listIntent.getComponent().getClassName());
        CommentsActivity comments = (CommentsActivity) AppStart.start(listIntent).get();
        ListView list = comments.findViewById(R.id.articlesList);
        MainLooperWait.runUntil(() -> list.getCount() >= 2, 10_000);
        List<String> texts = commentTexts(list);
        assertTrue(texts.toString(), texts.contains("شكرا على التنبيه") && texts.contains("الرياح قوية منذ الصباح"));

        shadowOf(comments).getOptionsMenu().findItem(R.id.add_comment_action).getActionView().performClick();
        Intent formIntent = shadowOf(comments).getNextStartedActivity();
        assertEquals(CommentsFormActivity.class.getName(), formIntent.getComponent().getClassName());
        CommentsFormActivity form = (CommentsFormActivity) AppStart.start(formIntent).get();
        // The nano-time suffix keeps the message unique, so the checks find this run's comment and
        // not an earlier one on the server.
        String message = "J10 " + System.nanoTime();
        ((EditText) form.findViewById(R.id.comment_form_title_textfield)).setText("ضباب");
        ((EditText) form.findViewById(R.id.comment_form_name_textfield)).setText("هند");
        ((EditText) form.findViewById(R.id.comment_form_text_textfield)).setText(message);
        form.onMenuItemSelected(0, new RoboMenuItem(R.id.add_comment));
        MainLooperWait.runUntil(form::isFinishing, 10_000);

        comments.onMenuItemSelected(0, new RoboMenuItem(R.id.update_comment_action));
        // Waits until the list has caught up with its adapter and holds the new comment.
        MainLooperWait.runUntil(() -> list.getCount() == list.getAdapter().getCount() && commentTexts(list).contains(message), 10_000);
        // The new comment is expected first, at row 0.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(message, ((TextView) row.findViewById(R.id.comment_text)).getText().toString());
        // The author's name is followed by two spaces and further text.
        assertTrue(((TextView) row.findViewById(R.id.comment_name)).getText().toString().startsWith("هند  "));
    }

    static List<String> commentTexts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.comment_text)).getText().toString());
        }
        return texts;
    }

    @Test
    public void articleTextSizeFollowsTheTextSizeSetting() throws Exception {
        MainActivity main = AppStart.main().get();
        settings().setCityList(null);
        ArticleActivity article = openLocalArticle101(main);
        TextView text = article.findViewById(R.id.text);
        article.onOptionsItemSelected(new RoboMenuItem(R.id.change_text_size));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(30);
        float sp30 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, article.getResources().getDisplayMetrics());
        assertEquals(sp30, text.getTextSize(), 0.01f);
        assertEquals(sp30, ((TextView) article.findViewById(R.id.text2)).getTextSize(), 0.01f);

        // A newly opened article and a video article keep the size, so the setting persists.
        ArticleActivity again = openLocalArticle101(main);
        assertEquals(sp30, ((TextView) again.findViewById(R.id.text)).getTextSize(), 0.01f);
        CustomYouTubeActivity video = tap(main, shownList(main), 2, CustomYouTubeActivity.class);
        assertEquals(sp30, ((TextView) video.findViewById(R.id.text)).getTextSize(), 0.01f);
    }

    @Test
    public void articleLinkOpensTheArticleThroughTheSplash() throws Exception {
        server.StubServer.ensureStarted();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://android.forecasthost.example/ar/news/world/articles/302"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The link must resolve, through the app's intent filters, to the splash activity. The
        // class is then set explicitly so the started intent is unambiguous.
        String splash = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(link, 0).get(0).activityInfo.name;
        assertEquals("com.seltevex.SplashDeep", splash);
        link.setClassName(RuntimeEnvironment.getApplication(), splash);

        // Splash, then main within 30 s, then main starts the article page for id 302.
        Intent toMain = AppStart.next(AppStart.start(link).get(), 30_000);
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        MainActivity main = (MainActivity) AppStart.start(toMain).get();
        Intent toArticle = AppStart.next(main, 10_000);
        assertEquals(ArticleWebView.class.getName(), toArticle.getComponent().getClassName());
        assertEquals(302, toArticle.getIntExtra("ARTICLE_ID", 0));
        WebView web = AppStart.start(toArticle).get().findViewById(R.id.webview);
        MainLooperWait.runUntil(() -> shadowOf(web).getLastLoadedUrl() != null, 15_000);
        assertEquals("http://ar.weatherhost.example/api/articlepage.php?id=302", shadowOf(web).getLastLoadedUrl());
        // Main stays open beneath the article.
        assertFalse(main.isFinishing());

        // an IMAGE article's link opens its page too
        link.setData(Uri.parse("https://android.forecasthost.example/ar/news/local/articles/101"));
        // Article 101 opens in the text screen from the list, but its link opens the web page.
        main = (MainActivity) AppStart.start(AppStart.next(AppStart.start(link).get(), 30_000)).get();
        WebView image = AppStart.start(AppStart.next(main, 10_000)).get().findViewById(R.id.webview);
        MainLooperWait.runUntil(() -> shadowOf(image).getLastLoadedUrl() != null, 15_000);
        assertEquals("http://ar.weatherhost.example/api/articlepage.php?id=101", shadowOf(image).getLastLoadedUrl());
    }
}
