package com.wellaren.model.forum;

/**
 * What the app knows of one forum module: its server, its config, the signed-in user and its figures.
 */
public final class ForumInfo {
    public long moduleId;
    public String url;
    public Config config;
    public User user;
    public ForumStatistics statistics;

    /** The forum's settings, each "1" when on. */
    public static final class Config {
        public String registrationEnabled;
        public String memberListEnabled;
        public String memberListHidden;
        public String guestSearch;
        public String messages;
        public String conversations;
    }

    public static final class User {
        public long userId;
        public String userName;
        public String avatarUrl;
    }

    public boolean isSignedIn() {
        return user != null;
    }

    public boolean isGuestSearchAllowed() {
        return config != null && "1".equals(config.guestSearch);
    }

    public boolean supportsMessages() {
        return config != null && "1".equals(config.messages);
    }

    public boolean supportsConversations() {
        return config != null && "1".equals(config.conversations);
    }

    public boolean isMemberListHidden() {
        return config != null && "1".equals(config.memberListHidden);
    }
}
