package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's search results (with ARG_SEARCH_QUERY), started with ARG_MODULE_ID: not part of this code.
 */
public class ForumSearchActivity extends AppCompatActivity {
}
