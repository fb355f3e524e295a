package com.wellaren.activity.forum;

import android.support.v7.app.AppCompatActivity;

/**
 * The forum's member list, started with ARG_MODULE_ID: not part of this code.
 */
public class ForumPeopleActivity extends AppCompatActivity {
}
