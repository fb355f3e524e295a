package com.wellaren.manager.forum;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.wellaren.AppTest;

import org.junit.Test;

public class ForumManagerTest extends AppTest {

    @Test
    public void aStoppedServerOrNoSessionFailsWithoutThrowingExceptFromLoadUser() {
        ForumManager manager = app.forumManager;
        assertFalse(manager.signOut(1));
        server.stop();
        assertFalse(manager.signIn("alice", "wonderland").success);
        assertNull(manager.session);
        try {
            manager.loadUser(1);
            fail();
        } catch (Exception expected) {
        }
    }
}
