/*
 * Checks that the launcher intent opens MainActivity with a ForumAccountFragment for the
 * configured module. It also checks the full sign-in round trip. A wrong password toasts the
 * server's reason and keeps the screen open. The right one stores the credentials and returns
 * RESULT_OK. Handing that result back to MainActivity reloads the account card with the user's
 * name.
 */
package com.wellaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.wellaren.AppTest;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.forum.statistics.ForumAccountFragment;
import com.wellaren.model.forum.ForumInfo;

import iag.group.com.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void launcherShowsTheAccountScreenOfTheForumModule() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = start(MainActivity.class, launch);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(fragment instanceof ForumAccountFragment);
        assertEquals(app.configManager.config.ForumModuleId, fragment.getArguments().getLong("ARG_MODULE_ID"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.card_account).getVisibility());
    }

    @Test
    public void signInStoresCredentialsAndTheHostReloads() {
        MainActivity main = main();
        tap(main.findViewById(R.id.card_account), "Sign in");
        // Robolectric only records the started intent, so the test starts ForumSignInActivity
        // itself with it.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        ForumSignInActivity signIn = start(ForumSignInActivity.class, intent);
        // The form LinearLayout is the only child of content; its children are the name field, the
        // password field and the button.
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("alice");
        ((EditText) form.getChildAt(1)).setText("wrong");
        form.getChildAt(2).performClick();
        // Runs the posted onPostExecute of SignInTask.
        idle();
        assertEquals("Wrong user name or password", ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        ((EditText) form.getChildAt(1)).setText("wonderland");
        form.getChildAt(2).performClick();
        idle();
        assertTrue(signIn.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Module 1 is the configured ForumModuleId in these tests.
        ForumInfo forum = app.forumManager.getForumInfo(1);
        assertEquals("alice", app.credentialStore.getUserName(forum));
        assertEquals("wonderland", app.credentialStore.getPassword(forum));
        // Delivers the result for the recorded request code 3, which MainActivity forwards as 111
        // so the account card reloads.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, null);
        idle();
        assertEquals("alice", texts(main.findViewById(R.id.card_account)).get(0));
    }
}
