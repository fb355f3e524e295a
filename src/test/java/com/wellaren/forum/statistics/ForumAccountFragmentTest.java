/*
 * Checks what the account screen offers on its two cards and in its menu for each mix of server
 * settings and sign-in state, and which screens its rows start. server.data holds the values the
 * ForumServer answers with, so each test sets them before the screen loads. Calling
 * storeCredentials before main() makes the screen sign in on load. Module 1 is the configured
 * forum module throughout.
 */
package com.wellaren.forum.statistics;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

import com.wellaren.AppTest;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumInfo;

import iag.group.com.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class ForumAccountFragmentTest extends AppTest {

    /**
     * Takes the next started intent and checks its class and ARG_MODULE_ID 1. It then checks
     * extras given as name and value pairs, compared as text, so a long 1 matches "1".
     */
    private void assertStarted(Class<?> screen, String... extras) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], String.valueOf(intent.getExtras().get(extras[i])));
        }
    }

    @Test
    public void signedOutOffersSignInAndSignUp() {
        assertEquals(asList("Account", "Sign in", "Sign up"), texts(main().findViewById(R.id.card_account)));
    }

    @Test
    public void storedCredentialsSignInAndShowTheUser() {
        // With conversations on, the Conversations row is expected after Messages.
        server.data.setProperty("conversations", "1");
        storeCredentials("alice", "wonderland");
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), texts(main().findViewById(R.id.card_account)));
    }

    @Test
    public void forumCardOffersPeopleAndStatistics() {
        assertEquals(asList("Forum", "People", "Statistics"), texts(main().findViewById(R.id.card_forum)));
    }

    @Test
    public void peopleAndSignUpRules() {
        // Both are off before the first load, so a guest sees no Sign up row and no People row.
        server.data.setProperty("registrationEnabled", "0");
        server.data.setProperty("memberListEnabled", "0");
        MainActivity activity = main();
        assertEquals(asList("Account", "Sign in"), texts(activity.findViewById(R.id.card_account)));
        assertEquals(asList("Forum", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
        // signed in, People shows though the list is off, unless it is hidden
        storeCredentials("alice", "wonderland");
        // Request 111 is expected to reload whatever the result code; here it is 0, which is
        // RESULT_CANCELED.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        idle();
        assertEquals(asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
        server.data.setProperty("memberListHidden", "1");
        // Dropping the cached config lets the next screen pick up memberListHidden from the
        // server.
        app.forumManager.getForumInfo(1).config = null;
        assertEquals(asList("Forum", "Statistics"), texts(main().findViewById(R.id.card_forum)));
    }

    @Test
    public void tappingItemsStartsTheirScreens() {
        MainActivity activity = main();
        tap(activity.findViewById(R.id.card_forum), "Statistics");
        assertStarted(ForumStatisticsActivity.class);
        tap(activity.findViewById(R.id.card_account), "Sign in");
        // Sign in and Sign up are started for results with codes 3 and 7, the codes
        // MainActivity.onActivityResult forwards.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        tap(activity.findViewById(R.id.card_account), "Sign up");
        assertEquals(7, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        storeCredentials("alice", "wonderland");
        // A new screen is needed, since the first one loaded before credentials were stored.
        // ARG_USER_ID 1 is the userId the server gives for alice.
        tap(main().findViewById(R.id.card_account), "Profile");
        assertStarted(ForumProfileActivity.class, "ARG_USER_NAME", "alice", "ARG_USER_ID", "1");
    }

    @Test
    public void signOutClearsUserCredentialsAndSession() {
        storeCredentials("alice", "wonderland");
        tap(main().findViewById(R.id.card_account), "Sign out");
        // Sign-out asks for confirmation, and the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ForumInfo forum = app.forumManager.getForumInfo(1);
        assertNull(forum.user);
        assertNull(app.credentialStore.getUserName(forum));
        assertNull(app.credentialStore.getPassword(forum));
        assertNull(app.forumManager.session);
        // the server ended the signed-in session: only the new guest is online
        assertEquals(Long.valueOf(1), app.forumManager.getStatistics(1).data.totalOnline);
        // the same from a host other than MainActivity
        storeCredentials("alice", "wonderland");
        AppCompatActivity other = start(AppCompatActivity.class, null);
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", 1);
        // savedInstanceState null makes host commit the fragment. commit is asynchronous, so
        // idle() applies it and runs the load tasks.
        MainActivity.host(other, new ForumAccountFragment(), args, null);
        idle();
        tap(other.findViewById(R.id.card_account), "Sign out");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(app.credentialStore.getUserName(forum));
    }

    @Test
    public void searchStartsTheSearchScreen() {
        MainActivity activity = main();
        // The search item is visible to a guest while guestSearch is on.
        MenuItem search = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("kind", true);
        assertStarted(ForumSearchActivity.class, "ARG_SEARCH_QUERY", "kind");
        // With guest search off, a fresh screen's guest is expected to get no search item. The
        // cached config is dropped so the new value is fetched.
        server.data.setProperty("guestSearch", "0");
        app.forumManager.getForumInfo(1).config = null;
        assertFalse(shadowOf(main()).getOptionsMenu().findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void refreshAndRequest111ReloadBothCards() {
        // Both are off, so People and search appear below only because the refresh signs alice in.
        server.data.setProperty("memberListEnabled", "0");
        server.data.setProperty("guestSearch", "0");
        MainActivity activity = main();
        View account = activity.findViewById(R.id.card_account);
        storeCredentials("alice", "wonderland");
        // menu_refresh is expected to sign in with the stored credentials and reload both cards.
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        idle();
        assertEquals("alice", texts(account).get(0));
        assertEquals(asList("Forum", "People", "Statistics"), texts(activity.findViewById(R.id.card_forum)));
        assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
        app.forumManager.getForumInfo(1).user = null;
        // signIn uses lastModuleId, which the earlier getForumInfo calls left at 1. The stored
        // credentials still name alice, so seeing bob means the reload follows the current
        // session.
        app.forumManager.signIn("bob", "builder");
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        idle();
        assertEquals("bob", texts(account).get(0));
    }
}
