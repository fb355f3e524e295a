/*
 * Launches the app on the account screen of the configured forum module. onCreate puts
 * config.ForumModuleId into ARG_MODULE_ID and hands a ForumAccountFragment to host. Other screens
 * also call host to show their fragment in android.R.id.content. Results from the sign-in and
 * sign-up screens come back through onActivityResult and are passed on to that fragment.
 */
package com.wellaren.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.statistics.ForumAccountFragment;

/**
 * The launcher: shows the account screen of the app's forum module.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = new Bundle();
        args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config.ForumModuleId);
        host(this, new ForumAccountFragment(), args, savedInstanceState);
    }

    /** Paints the action bar with the config's colour and shows the fragment, unless restored. */
    public static void host(AppCompatActivity activity, Fragment fragment, Bundle args, Bundle savedInstanceState) {
        String color = ((ApplicationContext) activity.getApplicationContext()).configManager.config.ActionBarBgColor;
        activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
        // On recreation the fragment manager restores the fragment and its arguments itself, so
        // replacing it again would throw away that restored state.
        if (savedInstanceState == null) {
            fragment.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
        }
    }

    public void refreshMenu() {
        invalidateOptionsMenu();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After signing in (3) or up (7), the account screen reloads both cards.
        if ((requestCode == 3 || requestCode == 7) && resultCode == RESULT_OK) {
            // The fragment is the one host placed in android.R.id.content. The request code is
            // swapped for 111, the code the tests use to make that fragment reload, while
            // resultCode and data pass through unchanged.
            getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, resultCode, data);
        }
    }
}
