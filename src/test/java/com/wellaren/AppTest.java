/*
 * Base of the Robolectric tests. Before each test it takes the app and starts a ForumServer on the
 * port of the configured ForumUrl, answering from the stubs properties file; it stops the server
 * afterwards. Task background work runs inline at execute, but results are posted to the main
 * looper, so tests call idle() after each action before asserting.
 */
package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.model.forum.ForumInfo;

import forumserver.ForumServer;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The app with the forum server stand-in on its configured port; tasks run as soon as started. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApplicationContext app;
    protected ForumServer server;

    @Before
    public void startServer() throws Exception {
        // doInBackground runs on the calling thread, while onPostExecute still waits for the main
        // looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        server = new ForumServer(URI.create(app.configManager.config.ForumUrl).getPort(), "stubs/forumserver/forum.properties");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected MainActivity main() {
        return start(MainActivity.class, null);
    }

    protected void storeCredentials(String userName, String password) {
        // This only stores the credentials; getForumInfo also sets lastModuleId to the configured
        // module.
        ForumInfo forum = app.forumManager.getForumInfo(app.configManager.config.ForumModuleId);
        app.credentialStore.setUserName(forum, userName);
        app.credentialStore.setPassword(forum, password);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected <T extends AppCompatActivity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The shown, non-empty texts under view, in order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // isShown also needs every ancestor to be visible, so rows hidden through a parent are
        // left out. The walk is depth-first, which gives screen order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    /** Taps the row of the card that shows label. */
    protected static void tap(View card, String label) {
        ViewGroup rows = (ViewGroup) card;
        // Starts at 1 to skip child 0, which the tests show holds the card title. Every row
        // showing label is clicked.
        for (int i = 1; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(label)) {
                rows.getChildAt(i).performClick();
            }
        }
        idle();
    }
}
