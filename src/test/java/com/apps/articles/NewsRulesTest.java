package com.apps.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import app.weather.WeatherPresenter;
import app.weather.detail.AdInterleavingAdapter;
import app.weather.detail.Article;
import app.weather.detail.ArticleListAdapter;

import com.apps.comments.CommentsActivity;
import com.apps.comments.CommentsFormActivity;
import com.apps.videos.CustomYouTubeActivity;
import com.google.gson.JsonParser;
import com.seltevex.AppStart;
import com.seltevex.AppTestRunner;
import com.seltevex.MainActivity;
import com.seltevex.MainLooperWait;
import com.seltevex.meteotunisiearabic.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** The rules the news jobs rest on: ad rows, likes the server refuses, comment form fields, the article id of a link. */
@RunWith(AppTestRunner.class)
public class NewsRulesTest {

    /** The list adapter as the news list sets it up, over n articles. */
    private static AdInterleavingAdapter newsAdapter(Activity activity, List<Article> articles) {
        // These values set where ad rows fall. With 12 articles the rows run ".....A...A...A.", so
        // ads sit at rows 5, 9 and 13 and the count is 15.
        AdInterleavingAdapter adapter = new AdInterleavingAdapter(activity);
        adapter.setDelegate(new ArticleListAdapter(activity, articles));
        adapter.setAdSpacing(3);
        adapter.setAdStart(5);
        adapter.setAdInterval(1);
        return adapter;
    }

    private static List<Article> articles(int n) {
        List<Article> articles = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            articles.add(new Article());
        }
        return articles;
    }

    @Test
    public void adRowsComeAfterFiveArticlesThenAfterEveryThree() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // An empty list gives no rows at all, not a lone ad row.
        assertEquals(0, newsAdapter(activity, articles(0)).getCount());
        AdInterleavingAdapter five = newsAdapter(activity, articles(5));
        // Five articles fill the run before the first ad exactly. No ad row trails the last
        // article.
        assertEquals(5, five.getCount());
        assertEquals(0, five.getItemViewType(4));

        List<Article> twelve = articles(12);
        AdInterleavingAdapter adapter = newsAdapter(activity, twelve);
        // 12 articles plus 3 ad rows.
        assertEquals(15, adapter.getCount());
        StringBuilder kinds = new StringBuilder();
        for (int row = 0; row < adapter.getCount(); row++) {
            kinds.append(adapter.getItemViewType(row) == 1 ? 'A' : '.');
        }
        assertEquals(".....A...A...A.", kinds.toString());
        // Row 6 follows one ad row, so it shows article 5. Row 10 follows two ad rows, so it shows
        // article 8.
        assertEquals(5, adapter.getDelegatePosition(6));
        assertEquals(8, adapter.getDelegatePosition(10));
        // The last row resolves to the very article object in the list, not a copy.
        assertSame(twelve.get(11), adapter.getItem(14));
    }

    /**
     * Reads the like count straight from the local server, so the check does not rest on what the
     * screen shows.
     */
    private static int serverLikes(int articleId) throws Exception {
        return JsonParser.parseString(NewsJobsTest.get("http://ar.forecast.example/api/articledetails.php?articleid=" + articleId))
                .getAsJsonArray().get(0).getAsJsonObject().get("likes").getAsInt();
    }

    @Test
    public void likeTheServerRefusesShowsItsMessageAndSendsNothing() throws Exception {
        StubServer.ensureStarted();
        // The count is read before the tap so the later read can show that no like reached the
        // server.
        int before = serverLikes(302);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("ARTICLE_ID", 302);
        ArticleActivity article = (ArticleActivity) AppStart.start(intent).get();
        // Waits for the article's text, so the tap below acts on a loaded article.
        NewsJobsTest.waitForText(article.findViewById(R.id.text), "إعصار");
        // In this activity the view with id comments_button is the one that sends a like: its
        // refusal toast is checked next.
        article.getWindow().getDecorView().findViewById(R.id.comments_button).performClick();
        assertEquals(article.getString(R.string.not_allowed_like), ShadowToast.getTextOfLatestToast());
        // Half a second with the clock moving, long enough for any like request to land before the
        // recount.
        MainLooperWait.runFor(500);
        assertEquals(before, serverLikes(302));
    }

    private static int serverComments(int articleId) throws Exception {
        return JsonParser.parseString(NewsJobsTest.get("http://ar.forecast.example/api/comments/commentslist.php?id=" + articleId))
                .getAsJsonArray().size();
    }

    @Test
    public void commentFormSendsNothingWithAnEmptyFieldOrOnHome() throws Exception {
        StubServer.ensureStarted();
        int before = serverComments(201);
        // The form gets the article id as a String, unlike ArticleActivity's int extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsFormActivity.class).putExtra("ARTICLE_ID", "201");
        CommentsFormActivity form = (CommentsFormActivity) AppStart.start(intent).get();
        EditText title = form.findViewById(R.id.comment_form_title_textfield);
        EditText name = form.findViewById(R.id.comment_form_name_textfield);
        EditText message = form.findViewById(R.id.comment_form_text_textfield);
        // Each row leaves exactly one of title, name and message empty.
        String[][] forms = {{"", "هند", "نص"}, {"عنوان", "", "نص"}, {"عنوان", "هند", ""}};
        for (String[] fields : forms) {
            // Cleared each round, so a toast from the previous round cannot pass the check.
            ShadowToast.reset();
            title.setText(fields[0]);
            name.setText(fields[1]);
            message.setText(fields[2]);
            form.onMenuItemSelected(0, new RoboMenuItem(R.id.add_comment));
            assertEquals(form.getString(R.string.all_fields_required), ShadowToast.getTextOfLatestToast());
            // The form stays open so the missing field can still be filled.
            assertFalse(form.isFinishing());
        }
        title.setText("عنوان");
        name.setText("هند");
        message.setText("نص");
        // Home with every field filled must close the form without sending.
        form.onMenuItemSelected(0, new RoboMenuItem(android.R.id.home));
        assertTrue(form.isFinishing());
        // One second for any stray post to land before the comments are counted again.
        MainLooperWait.runFor(1000);
        assertEquals(before, serverComments(201));
    }

    @Test
    public void commentThatCannotBeSentStaysInTheFormAndSaysSo() throws Exception {
        StubServer.ensureStarted();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsFormActivity.class).putExtra("ARTICLE_ID", "201");
        CommentsFormActivity form = (CommentsFormActivity) AppStart.start(intent).get();
        // Nothing listens on port 9: the post fails as it does without a network.
        ((WeatherPresenter) NewsJobsTest.settings()).addCommentUrl = "http://127.0.0.1:9/api/comments/addcom.php";
        EditText message = form.findViewById(R.id.comment_form_text_textfield);
        ((EditText) form.findViewById(R.id.comment_form_title_textfield)).setText("عنوان");
        ((EditText) form.findViewById(R.id.comment_form_name_textfield)).setText("هند");
        message.setText("نص");
        // The wait below stops on the first toast, so an older toast would end it at once.
        ShadowToast.reset();
        form.onMenuItemSelected(0, new RoboMenuItem(R.id.add_comment));
        // Stops on either outcome, so a form that wrongly finishes fails here at once instead of
        // after the timeout.
        MainLooperWait.runUntil(() -> form.isFinishing() || ShadowToast.getTextOfLatestToast() != null, 10_000);
        assertFalse(form.isFinishing());
        assertEquals(form.getString(R.string.serverproblem_string), ShadowToast.getTextOfLatestToast());
        // The typed text is kept so the comment can be sent again.
        assertEquals("نص", message.getText().toString());
    }

    @Test
    public void closedCommentsOfAVideoOpenNoForm() throws Exception {
        MainActivity main = AppStart.main().get();
        NewsJobsTest.settings().setCityList(null);
        // The third row (index 2) of the local news must open the video screen.
        CustomYouTubeActivity video = NewsJobsTest.tap(main, NewsJobsTest.openNews(main, R.id.drawer_news_local), 2, CustomYouTubeActivity.class);
        NewsJobsTest.waitForText(video.findViewById(R.id.text), "ضباب كثيف");
        video.onOptionsItemSelected(new RoboMenuItem(R.id.comments_list));
        Intent intent = shadowOf(video).getNextStartedActivity();
        // The video hands the id on as a String.
        assertEquals("103", intent.getStringExtra("ARTICLE_ID"));
        CommentsActivity comments = (CommentsActivity) AppStart.start(intent).get();
        // The add button is the menu item's action view, so the click goes to that view and not to
        // the item.
        shadowOf(comments).getOptionsMenu().findItem(R.id.add_comment_action).getActionView().performClick();
        assertEquals(comments.getString(R.string.not_allowed_comment), ShadowToast.getTextOfLatestToast());
        // A refused comment starts no form at all.
        assertNull(shadowOf(comments).getNextStartedActivity());
    }

    @Test
    public void linkWithoutTheFullArticlePathOpensTheDefaultArticle() throws Exception {
        StubServer.ensureStarted();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://android.forecasthost.example/articles/302"))
                .setClassName(RuntimeEnvironment.getApplication(), "com.seltevex.SplashDeep");
        Intent toMain = AppStart.next(AppStart.start(link).get(), 30_000);
        assertEquals("OPEN_ARTICLE_ACTION", toMain.getStringExtra("actionname"));
        // The id in this link is not used. The article opened is the default one.
        assertEquals(11342, toMain.getIntExtra("ARTICLE_ID", 0));
    }
}
