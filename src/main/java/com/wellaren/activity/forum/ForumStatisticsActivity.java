/*
 * Shows a ForumStatisticsFragment through MainActivity.host, passing the intent's extras unchanged
 * as its arguments so that ARG_MODULE_ID reaches the fragment, and paints the action bar in the
 * configured colour.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.statistics.ForumStatisticsFragment;

/**
 * Shows the statistics of the forum given by ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.host(this, new ForumStatisticsFragment(), getIntent().getExtras(), savedInstanceState);
    }
}
