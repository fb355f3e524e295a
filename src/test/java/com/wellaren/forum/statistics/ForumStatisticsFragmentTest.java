package com.wellaren.forum.statistics;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.wellaren.AppTest;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.StatisticItem;

import iag.group.com.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric tests of the forum statistics screen, with helpers such as server, start, texts,
 * tap, idle and main inherited from AppTest. Each test changes the server data or the app config
 * first and then opens ForumStatisticsActivity, so the screen is built from that state. The tests
 * then check the statistics card's texts, toasts, menu icons and theme colours.
 */
public class ForumStatisticsFragmentTest extends AppTest {
    /**
     * Starts a new activity on each call, with the configured forum module id as the ARG_MODULE_ID
     * extra, so config changes made before the call take effect on that screen.
     */
    private ForumStatisticsActivity statistics() {
        return start(ForumStatisticsActivity.class, new Intent().putExtra("ARG_MODULE_ID", app.configManager.config.ForumModuleId));
    }

    /**
     * Builds a row item by hand, so a card can be filled without going through the server.
     */
    private static StatisticItem item(String label, String value) {
        StatisticItem item = new StatisticItem();
        item.label = label;
        item.value = value;
        return item;
    }

    @Test
    public void showsReturnedFiguresInOrderGrouped() {
        // Adding more than a thousand threads makes the expected thread count "1,236" carry a
        // grouping comma.
        for (int i = 0; i < 1234; i++) {
            server.data.setProperty("thread.x" + i, "alice Topic");
        }
        // Marking activeMembers private takes its row off the card, as the expected texts show:
        // there is no active-members entry between Members and Online.
        server.data.setProperty("private", "activeMembers");
        ForumStatisticsActivity activity = statistics();
        assertEquals(asList("Statistics", "Threads", "1,236", "Posts", "3", "Members", "3", "Online", "1", "Guests online", "1"),
                texts(activity.findViewById(R.id.card_statistics_stats)));
        // Opening the screen leaves the forum's config loaded in forumManager.
        assertNotNull(app.forumManager.getForumInfo(app.configManager.config.ForumModuleId).config);
    }

    @Test
    public void noFiguresOrFailureShowsEmptyView() {
        // With all six figures private the server sends none, so the empty view shows and no toast
        // appears.
        server.data.setProperty("private", "totalThreads,totalPosts,totalMembers,activeMembers,totalOnline,guestOnline");
        assertEquals(asList("No statistics"), texts(statistics().findViewById(android.R.id.content)));
        assertNull(ShadowToast.getTextOfLatestToast());
        // With the server stopped the request fails; the same empty view shows, and a toast
        // carries the connection error.
        server.stop();
        assertEquals(asList("No statistics"), texts(statistics().findViewById(android.R.id.content)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
    }

    @Test
    public void tapToastsFullValueAndLongValuesAreCut() {
        ForumStatisticsActivity activity = statistics();
        ForumStatisticsFragment fragment = (ForumStatisticsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // StatisticsCardList is an inner class, so it needs the live fragment as its outer
        // instance.
        ForumStatisticsFragment.StatisticsCardList list = fragment.new StatisticsCardList(app);
        list.items = asList(item("Long", "123456789012345678901"), item("Twenty", "12345678901234567890"));
        // init fills the header and rows that replaceCard reads, so it has to run first.
        list.init();
        CardViewNative card = activity.findViewById(R.id.card_statistics_stats);
        card.replaceCard(list);
        // The 21-character value becomes its first 19 characters plus "...", but the 20-character
        // one is shown whole, so 20 characters is the longest value left uncut.
        assertEquals(asList("Statistics", "Long", "1234567890123456789...", "Twenty", "12345678901234567890"), texts(card));
        // Tapping the cut row toasts the full 21-character value.
        tap(card, "Long");
        assertEquals("123456789012345678901", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refreshAndRequest111Reload() {
        ForumStatisticsActivity activity = statistics();
        View card = activity.findViewById(R.id.card_statistics_stats);
        server.data.setProperty("thread.3", "bob News");
        shadowOf(activity).clickMenuItem(R.id.menu_refresh);
        idle();
        // Index 2 is the thread count, after the "Statistics" header and the "Threads" label; the
        // refresh item reloads it from 3 to show the added thread.
        assertEquals("3", texts(card).get(2));
        server.data.setProperty("thread.4", "bob More news");
        // A result for request code 111 also reloads the figures, even with result code 0 and null
        // data.
        activity.getSupportFragmentManager().findFragmentById(android.R.id.content).onActivityResult(111, 0, null);
        idle();
        assertEquals("4", texts(card).get(2));
    }

    @Test
    public void iconsContrastWithTheActionBar() {
        assertEquals(R.drawable.ic_refresh_white_24dp, icon(statistics(), R.id.menu_refresh));
        MainActivity main = main();
        assertEquals(R.drawable.ic_refresh_white_24dp, icon(main, R.id.menu_refresh));
        assertEquals(R.drawable.ic_search_white_24dp, icon(main, R.id.menu_search));
        // A yellow action bar switches the icons from white to black. New activities are started
        // after the change, so their menus are built under it.
        app.configManager.config.ActionBarBgColor = "#FFEB3B";
        assertEquals(R.drawable.ic_refresh_black_24dp, icon(statistics(), R.id.menu_refresh));
        main = main();
        assertEquals(R.drawable.ic_refresh_black_24dp, icon(main, R.id.menu_refresh));
        assertEquals(R.drawable.ic_search_black_24dp, icon(main, R.id.menu_search));
    }

    private static int icon(android.app.Activity activity, int item) {
        // Reads the drawable resource id that the menu item's icon was created from.
        return shadowOf(shadowOf(activity).getOptionsMenu().findItem(item).getIcon()).getCreatedFromResId();
    }

    @Test
    public void darkOrLightByPrimaryBgColor() {
        // "DARK" gives a dark background with white text; the other value checked, "BLUE", gives a
        // light background with dark grey text.
        app.configManager.config.PrimaryBgColor = "DARK";
        assertTheme(statistics(), 0xFF303030, Color.WHITE, Color.WHITE);
        app.configManager.config.PrimaryBgColor = "BLUE";
        assertTheme(statistics(), 0xFFFAFAFA, 0xFF212121, 0xFF212121);
    }

    private static void assertTheme(ForumStatisticsActivity activity, int background, int title, int label) {
        // The fragment's root background must be a ColorDrawable, or the cast fails. findViewById
        // returns the first row_label, so only the first row's colour is checked.
        View root = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
        assertEquals(background, ((ColorDrawable) root.getBackground()).getColor());
        assertEquals(title, ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
        assertEquals(label, ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
    }
}
