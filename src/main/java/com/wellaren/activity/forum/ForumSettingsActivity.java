package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's forum settings, started with ARG_MODULE_ID: not part of this code.
 */
public class ForumSettingsActivity extends AppCompatActivity {
}
