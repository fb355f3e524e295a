package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's messages screen, started with ARG_MODULE_ID: not part of this code.
 */
public class ForumMessageActivity extends AppCompatActivity {
}
