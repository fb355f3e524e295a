/*
 * Creates the shared managers once per process in onCreate, before any activity runs.
 * ConfigManager must be built before ForumManager, which keeps its Config for the URL and module
 * id. Screens reach all three by casting getApplicationContext().
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.wellaren.manager.ConfigManager;
import com.wellaren.manager.CredentialStore;
import com.wellaren.manager.forum.ForumManager;

/**
 * The application: initialises Fresco and holds the managers that the screens share.
 */
public class ApplicationContext extends Application {
    public ConfigManager configManager;
    public ForumManager forumManager;
    public CredentialStore credentialStore;

    @Override
    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        configManager = new ConfigManager(this);
        forumManager = new ForumManager(configManager.config);
        credentialStore = new CredentialStore(this);
    }
}
