package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's profile screen (with ARG_USER_NAME and ARG_USER_ID), started with ARG_MODULE_ID: not part of this code.
 */
public class ForumProfileActivity extends AppCompatActivity {
}
