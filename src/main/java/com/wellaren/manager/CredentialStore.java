/*
 * Keeps each forum's credentials in the private "credentials" preferences under keys built from
 * the module id, so module 1 uses "userName.1" and "password.1". Reads give null when nothing is
 * stored. apply() updates memory at once and writes to disk later, so a read right after a set
 * sees the new value.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.model.forum.ForumInfo;

/**
 * Keeps the user name and password of each forum in SharedPreferences; null clears a value.
 */
public final class CredentialStore {
    private final SharedPreferences prefs;

    public CredentialStore(Context context) {
        prefs = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
    }

    public String getUserName(ForumInfo forum) {
        return prefs.getString("userName." + forum.moduleId, null);
    }

    public String getPassword(ForumInfo forum) {
        return prefs.getString("password." + forum.moduleId, null);
    }

    public void setUserName(ForumInfo forum, String userName) {
        prefs.edit().putString("userName." + forum.moduleId, userName).apply();
    }

    public void setPassword(ForumInfo forum, String password) {
        prefs.edit().putString("password." + forum.moduleId, password).apply();
    }
}
