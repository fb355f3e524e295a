package com.wellaren.manager;

import android.content.Context;

import com.wellaren.util.ErrorLogger;

import iag.group.com.R;

import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings from res/raw/config.properties.
 */
public final class ConfigManager {
    public final Config config = new Config();

    public static final class Config {
        /** "DARK" for the dark layouts, anything else for the light ones. */
        public String PrimaryBgColor;
        /** The action bar colour, "#RRGGBB". */
        public String ActionBarBgColor;
        /** The app's forum module and the URL of its forum server. */
        public long ForumModuleId;
        public String ForumUrl;
    }

    public ConfigManager(Context context) {
        Properties p = new Properties();
        try (InputStream in = context.getResources().openRawResource(R.raw.config)) {
            p.load(in);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        config.PrimaryBgColor = p.getProperty("PrimaryBgColor");
        config.ActionBarBgColor = p.getProperty("ActionBarBgColor");
        config.ForumModuleId = Long.parseLong(p.getProperty("ForumModuleId"));
        config.ForumUrl = p.getProperty("ForumUrl");
    }
}
