/*
 * Shows a forum module's statistics as a single list card, loading them off the main thread and
 * falling back to an empty view when nothing usable comes back. onCreate captures the application
 * context, onCreateView picks a dark or light layout from the configured background color, and
 * onActivityCreated reads the module id, finds the card and empty views and starts
 * LoadStatisticsTask. The task fetches statistics through the forum manager, turns each non-null
 * count into a labelled, number-formatted StatisticItem, and hands them to a StatisticsCardList
 * that builds one StatisticRow per item. The refresh menu item and an activity result with request
 * code 111 start further loads, whose card replaces the shown one.
 */
package com.wellaren.forum.statistics;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.forum.ResultWrapper;
import com.wellaren.model.StatisticItem;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import iag.group.com.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.OnItemClickListener;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class ForumStatisticsFragment extends Fragment {
    /**
     * Set in onCreate and read by onCreateView, the inner card classes and the task, so onCreate
     * must run before any of them.
     */
    protected ApplicationContext appContext;
    protected long moduleId;
    /**
     * Looked up once in onActivityCreated; the task checks its statistics field to decide whether
     * the forum config must be loaded first.
     */
    private ForumInfo forumInfo;
    private CardViewNative statisticsCard;
    private TextView emptyView;
    /**
     * The most recently started load; the refresh menu reads its status to avoid starting a second
     * load while one is running.
     */
    private LoadStatisticsTask loadTask;

    /**
     * Card whose rows come from items, which must be assigned before init() because initChildren()
     * iterates it and would fail on null.
     */
    public final class StatisticsCardList extends CardWithList {
        List<StatisticItem> items;
        private List<ListObject> rows;

        public final class StatisticsHeaderCard extends CardHeader {
            /**
             * A null or empty URL hides the thumbnail instead of loading an image.
             */
            public String imageUrl;

            public StatisticsHeaderCard(Context context) {
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            @Override
            public void setupInnerViewElements(View view) {
                // Each lookup is null-checked, so a header layout missing the icon or title view
                // simply skips that part.
                if (view != null) {
                    SimpleDraweeView cardThumbnail = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (cardThumbnail != null) {
                        if (TextUtils.isEmpty(this.imageUrl)) {
                            cardThumbnail.setVisibility(View.GONE);
                        } else {
                            try {
                                // Passing the old controller lets Fresco reuse it for the new
                                // request; a malformed URL or pipeline error is logged and leaves
                                // the thumbnail as it was.
                                cardThumbnail.setController(Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build()).setAutoPlayAnimations(false)
                                        .setOldController(cardThumbnail.getController())
                                        .build());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    TextView titleView = (TextView) view.findViewById(R.id.card_header_title);
                    if (titleView != null) {
                        titleView.setText(mTitle);
                        // Title color follows the configured theme: exactly "DARK" picks the dark
                        // title color, any other value the light one.
                        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                            titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                        }
                    }
                }
            }
        }

        /**
         * value must be non-null, since setupChildView calls value.length() when binding the row.
         */
        public final class StatisticRow extends DefaultListObject {
            public int iconRes;
            public String label;
            public String value;

            public StatisticRow(Card card) {
                super(card);
                // Tapping a row shows its full value, which may be truncated in the list
                setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(ListObject row) {
                        Toast.makeText(appContext, ((StatisticRow) row).value, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        public StatisticsCardList(Context context) {
            super(context);
        }

        @Override
        protected CardHeader initCardHeader() {
            StatisticsHeaderCard header = new StatisticsHeaderCard(mContext);
            header.mTitle = ForumStatisticsFragment.this.getString(R.string.statistics);
            return header;
        }

        @Override
        public View setupChildView(ListObject domainObject, View convertView) {
            TextView lblLabel = (TextView) convertView.findViewById(R.id.row_label);
            TextView lblValue = (TextView) convertView.findViewById(R.id.row_value);
            ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            StatisticRow row = (StatisticRow) domainObject;
            lblLabel.setText(row.label);
            // Long values are cut for the list: a 25-character value shows its first 19 characters
            // plus "...", while a value of 20 characters or fewer is shown whole.
            if (row.value.length() > 20) {
                lblValue.setText(row.value.substring(0, 19) + "...");
            } else {
                lblValue.setText(row.value);
            }
            imgIcon.setImageResource(row.iconRes);

            // Every icon gets the same tint with alpha 200 of 255, whatever the theme.
            imgIcon.setColorFilter(Color.argb(200, 60, 178, 239));
            return convertView;
        }

        @Override
        protected void initCard() {
            // Shadow is off for this card.
            setShadow(false);
        }

        @Override
        protected List<ListObject> initChildren() {
            // Rebuilt on each call from items, so rows always mirror the list assigned before
            // init().
            this.rows = new ArrayList<ListObject>();
            for (StatisticItem i : this.items) {
                StatisticRow row = new StatisticRow(this);
                row.label = i.label;
                row.value = i.value;
                // All rows share one list icon; only label and value differ.
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                this.rows.add(row);
            }
            return this.rows;
        }

        @Override
        public int getChildLayoutId() {
            // Row layout follows the same "DARK" check as the fragment layout, so rows match the
            // screen theme.
            if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
        }
    }

    /**
     * Runs one statistics load: shows the progress bar, fetches in the background, then fills or
     * hides the card on the main thread.
     */
    private final class LoadStatisticsTask extends BaseAsyncTask {
        @Override
        protected void onPreExecute() {
            try {
                // getView() may still be null or lack the progress view; the exception is logged
                // and the load continues without showing progress.
                getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        @Override
        protected void onCancelled() {
        }

        @Override
        protected Object doInBackground() {
            return loadStatistics();
        }

        private ResultWrapper<ForumStatistics> loadStatistics() {
            try {
                // When the cached forum info has no statistics, the forum config is loaded first
                // and then statistics are fetched either way.
                if (forumInfo.statistics == null) {
                    appContext.forumManager.loadForumConfig(moduleId);
                }
                return appContext.forumManager.getStatistics(moduleId);
            } catch (Exception ex) {
                // Any failure is logged and turned into null, which onPostExecute handles like an
                // unsuccessful result.
                ErrorLogger.log(ex);
                return null;
            }
        }

        @Override
        protected void onPostExecute(Object result) {
            ResultWrapper<ForumStatistics> wrapper = (ResultWrapper) result;
            // Results arriving after the fragment is detached are dropped, since getString and
            // getActivity below need an attached fragment.
            if (ForumStatisticsFragment.this.isAdded()) {
                // A null wrapper, a failed call or missing data all hide the card and show the
                // empty view.
                if (wrapper == null || !wrapper.success || wrapper.data == null) {
                    statisticsCard.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    // A toast appears only when the wrapper carries a non-empty message; a null
                    // result from loadStatistics shows the empty view silently.
                    if (!(wrapper == null || wrapper.message == null || wrapper.message.length() <= 0)) {
                        Toast.makeText(getActivity(), wrapper.message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Default DecimalFormat uses the device locale's grouping, so for example
                    // 12345 may display as "12,345".
                    DecimalFormat numberFormat = new DecimalFormat();
                    List<StatisticItem> items = new ArrayList<StatisticItem>();

                    // Each count is added only when present, in the fixed order threads, posts,
                    // members, active members, online, guests; missing counts leave no gap.
                    if (wrapper.data.totalThreads != null) {
                        StatisticItem i = new StatisticItem();
                        i.label = getString(R.string.total_threads);
                        i.value = numberFormat.format(wrapper.data.totalThreads);
                        items.add(i);
                    }

                    if (wrapper.data.totalPosts != null) {
                        StatisticItem i = new StatisticItem();
                        i.label = getString(R.string.total_posts);
                        i.value = numberFormat.format(wrapper.data.totalPosts);
                        items.add(i);
                    }

                    if (wrapper.data.totalMembers != null) {
                        StatisticItem i = new StatisticItem();
                        i.label = getString(R.string.total_members);
                        i.value = numberFormat.format(wrapper.data.totalMembers);
                        items.add(i);
                    }

                    if (wrapper.data.activeMembers != null) {
                        StatisticItem i = new StatisticItem();
                        i.label = getString(R.string.active_members);
                        i.value = numberFormat.format(wrapper.data.activeMembers);
                        items.add(i);
                    }

                    if (wrapper.data.totalOnline != null) {
                        StatisticItem i = new StatisticItem();
                        i.label = getString(R.string.total_online);
                        i.value = numberFormat.format(wrapper.data.totalOnline);
                        items.add(i);
                    }

                    if (wrapper.data.guestOnline != null) {
                        StatisticItem i = new StatisticItem();
                        i.label = getString(R.string.guest_online);
                        i.value = numberFormat.format(wrapper.data.guestOnline);
                        items.add(i);
                    }

                    // A successful response with every count null still ends in the empty view,
                    // like a failure.
                    if (items.size() > 0) {
                        final StatisticsCardList statisticsCardList = new StatisticsCardList(appContext);
                        // items must be set before the list is built, because initChildren() iterates it.
                        statisticsCardList.items = items;
                        statisticsCardList.init();

                        // The first load attaches the card with setCard. Later loads pass the new
                        // list to replaceCard instead.
                        if (statisticsCard.getCard() == null) {
                            statisticsCard.setCard(statisticsCardList);
                        } else {
                            statisticsCard.replaceCard(statisticsCardList);
                        }
                        statisticsCard.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    } else {
                        statisticsCard.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after both success and failure so the progress bar is removed in every
                // attached case.
                try {
                    if (getView() != null) {
                        ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);

                        // The fade-out alone does not change visibility; the listener sets the bar
                        // to GONE when the animation ends.
                        anim.setAnimationListener(new FadeOutListener(progress));
                        progress.startAnimation(anim);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        }
    }

    /**
     * Hides the given progress bar once its fade-out animation finishes; start and repeat events
     * are ignored.
     */
    final class FadeOutListener implements Animation.AnimationListener {
        private ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called and the refresh item to appear.
        setHasOptionsMenu(true);
        // Stored before onCreateView, which needs configManager to choose the layout.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
            // Inflated without a parent, so root layout parameters from the XML are not applied
            // against the container.
            view = inflater.inflate(R.layout.forum_statistics_dark, null);
        } else {
            view = inflater.inflate(R.layout.forum_statistics_light, null);
        }
        return view;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments must be present with the module id; a missing key yields the default long 0.
        moduleId = getArguments().getLong("ARG_MODULE_ID");
        forumInfo = appContext.forumManager.getForumInfo(moduleId);
        // Both views are found through the activity rather than this fragment's view and stay
        // hidden until the first load decides which one to show.
        statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);
        // The first load starts here, so every fragment creation fetches fresh statistics.
        loadTask = new LoadStatisticsTask();
        loadTask.execute();
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);
        try {
            MenuItem menuItemRefresh = menu.findItem(R.id.menu_refresh);
            // An action bar color that Color.parseColor rejects throws, is logged, and leaves the
            // menu's default refresh icon.
            int color = Color.parseColor(appContext.configManager.config.ActionBarBgColor);
            // A tone of -1 selects the white refresh icon; any other tone selects the black one.
            if (ColorUtils.getTone(color) == -1) {
                menuItemRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                menuItemRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The method always returns the superclass result, so handling refresh does not mark the
        // item as consumed.
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Only start a new load when none is running
                if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
                    loadTask = new LoadStatisticsTask();
                    loadTask.execute();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 111 starts a new load directly, without the running-task check used by the
        // refresh menu.
        if (requestCode == 111) {
            loadTask = new LoadStatisticsTask();
            loadTask.execute();
        }
    }
}
