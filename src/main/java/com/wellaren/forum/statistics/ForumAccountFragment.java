/*
 * Shows a forum module's account screen as two cards: one lists sign-in and sign-up or messages,
 * conversations, profile and sign-out rows depending on session state, and the other lists people
 * and statistics links. onActivityCreated reads the module id, fetches the module's ForumInfo,
 * hides both cards and starts LoadAccountTask. In the background that task asks forumManager to
 * load the forum config and user, signing in with stored credentials when there is no session. On
 * the UI thread it then builds fresh cards, shows them, rebuilds the options menu and fades out
 * the progress bar. The nested cards, click listeners and tasks all read the fragment's shared
 * account, moduleId and appContext. The menu's search field sends queries to the search activity,
 * and a refresh tap or request code 111 starts a new load.
 */
package com.wellaren.forum.statistics;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.BaseFragment;
import com.wellaren.model.forum.ForumInfo;
import com.wellaren.task.BaseAsyncTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import iag.group.com.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.prototypes.CardWithList.DefaultListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject;
import it.gmariotti.cardslib.library.prototypes.CardWithList.OnItemClickListener;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * Also listens to its own SearchView, so query submission and close events come back to the
 * methods below.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {

	/**
	 * Read from the "ARG_MODULE_ID" argument and passed to every forumManager call and every
	 * launched activity.
	 */
	protected long moduleId;
	/**
	 * Stays null until onCreateOptionsMenu finds the menu item; onQueryTextSubmit collapses it
	 * after a search.
	 */
	protected MenuItem searchItem = null;
	protected ApplicationContext appContext;

	/**
	 * The most recent load; the refresh item starts a new one only when this is null or FINISHED.
	 */
	private LoadAccountTask loadTask;
	/**
	 * The card builders read isSignedIn, user and config from this object at the moment each card
	 * is built.
	 */
	private ForumInfo account;
	private CardViewNative accountCard;
	private CardViewNative forumCard;

	private SearchView searchView;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		appContext = (ApplicationContext) getActivity().getApplicationContext();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View v;
		// Only an exact "DARK" value picks the dark layout; any other value gets the light one.
		if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
			v = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			v = inflater.inflate(R.layout.forum_account_light, null);
		}

		return v;
	}

	@Override
	public final void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Bundle.getLong returns 0 when the key is absent, so the fragment needs this argument to
		// target a real module.
		moduleId = getArguments().getLong("ARG_MODULE_ID");
		account = appContext.forumManager.getForumInfo(moduleId);

		// Both cards are found through the activity's view tree and stay hidden until
		// LoadAccountTask.onPostExecute gives them content.
		accountCard = (CardViewNative) getActivity().findViewById(R.id.card_account);
		accountCard.setVisibility(View.GONE);

		forumCard = (CardViewNative) getActivity().findViewById(R.id.card_forum);
		forumCard.setVisibility(View.GONE);

		// Every time the activity is created, a fresh load starts, even if an earlier task is
		// still running.
		loadTask = new LoadAccountTask();
		loadTask.execute();

	}

	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		menuInflater.inflate(R.menu.forum_browse_option_menu, menu);
		// Any exception while configuring items is logged, and the menu keeps the items as
		// inflated.
		try {
			MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);

			searchItem = menu.findItem(R.id.menu_search);

			// The item is hidden when neither guest search is allowed nor the user is signed in,
			// or when the host is not MainActivity. For example, with guest search allowed, signed
			// out and hosted by MainActivity, the item shows.
			if (!account.isGuestSearchAllowed() && !account.isSignedIn() || !(getActivity() instanceof MainActivity)) {
				searchItem.setVisible(false);
			} else {
				// Get the SearchView and set the searchable configuration
				searchItem.setVisible(true);
				searchView = (SearchView) searchItem.getActionView();
				try {
					searchView.setIconifiedByDefault(true);
					searchView.setQueryHint(getString(R.string.search_hint));
					// If the service is unavailable, no searchable info is attached, but the
					// listeners below are still set, so submissions still reach onQueryTextSubmit.
					final SearchManager searchManager = (SearchManager) appContext.getSystemService(Context.SEARCH_SERVICE);
					if (searchManager != null) {
						SearchableInfo info = searchManager.getSearchableInfo(getActivity().getComponentName());
						searchView.setSearchableInfo(info);
					}
					searchView.setOnQueryTextListener(this);
					searchView.setOnCloseListener(this);

				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				// Icons are matched to the action bar colour: a white contrast colour gives white
				// icons, and anything else gives black. An unparsable colour string throws and is
				// logged by the outer catch. The refresh icon is only changed when the search item
				// is visible.
				if (ColorUtils.getContrastColor(Color.parseColor(appContext.configManager.config.ActionBarBgColor)) == Color.WHITE) {
					refreshMenu.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshMenu.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_refresh:
			// This keeps loads from overlapping: a tap while a load is running does nothing.
			if (loadTask == null || loadTask.status == BaseAsyncTask.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
			break;
		default:
			break;
		}
		// Returns the superclass result even for refresh, so the tap is not reported as consumed
		// here.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request code 111 reloads, whatever the resultCode.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();
			loadTask.execute();
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false leaves the SearchView's default close behaviour in place.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// The query goes to the search activity together with the module id, and returning true
		// tells the SearchView the submission was handled.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);

		searchItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's own handling.
		return false;
	}

	/**
	 * Runs its hooks in this order: onPreExecute shows the progress bar, doInBackground loads
	 * config and user, and onPostExecute rebuilds both cards.
	 */
	private final class LoadAccountTask extends BaseAsyncTask {

		@Override
		protected final void onPostExecute(Object result) {

			// Once the fragment is detached there is no activity or view to update, so nothing
			// below runs.
			if (!isAdded()) return;

			// New card objects are built on every run, so the rows reflect the current account
			// state. The first run calls setCard and later runs call replaceCard.
			AccountCard accountCardData = new AccountCard(appContext);
			accountCardData.init();

			if (accountCard.getCard() == null) {
				accountCard.setCard(accountCardData);
			} else {
				accountCard.replaceCard(accountCardData);
			}
			accountCard.setVisibility(View.VISIBLE);
			
			ForumCommunityCard forumCardData = new ForumCommunityCard(appContext);
			forumCardData.init();

			if (forumCard.getCard() == null) {
				forumCard.setCard(forumCardData);
			} else {
				forumCard.replaceCard(forumCardData);
			}
			forumCard.setVisibility(View.VISIBLE);
			// The search item depends on the loaded config and user, so the menu is built again.
			getActivity().invalidateOptionsMenu();

			// fade out the progress bar
			try {
				// getView is null once the fragment's view is destroyed; then the fade is skipped.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation mFadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					// The listener sets the bar to GONE when the fade ends, so it stops taking
					// space instead of just turning transparent.
					mFadeOutAnimation.setAnimationListener(new HideProgressListener(progressBar));
					progressBar.startAnimation(mFadeOutAnimation);
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final Object doInBackground() {
			// onPostExecute does not read this Boolean, so the cards are rebuilt whether or not
			// loading succeeded.
			return  loadAccount();
		}

		@Override
		protected final void onPreExecute() {
			try {
				// If the view is not there yet, the resulting exception is logged and the bar
				// keeps its layout visibility.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}

		@Override
		protected final void onCancelled() {
			
		}

		/**
		 * Each step runs only if its data is missing: the config when account.config is null, and
		 * the user when account.user is null. A stored sign-in is tried only when forumManager
		 * reports no session. For example, on a first open with no session, this calls
		 * loadForumConfig, then signIn, then loadUser. Any exception is logged and the method
		 * returns false.
		 */
		private Boolean loadAccount() {
			try {
				// load forum configuration
				if (account.config == null) {
					appContext.forumManager.loadForumConfig(moduleId);
				}

				// get user
				if (account.user == null) {
					if (!appContext.forumManager.hasSession()) {
						String username = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.signIn(username, password);
					}
					appContext.forumManager.loadUser(moduleId);
				}

				return true;
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return false;
		}
	}

	/**
	 * Keeps a reference to the bar that the fade animation runs on, so it can be hidden when the
	 * animation ends.
	 */
	final class HideProgressListener implements Animation.AnimationListener {
		private ProgressBar bar;

		public HideProgressListener(ProgressBar progressBar) {
			this.bar = progressBar;
		}

		@Override
		public final void onAnimationStart(Animation animation) {
		}

		@Override
		public final void onAnimationRepeat(Animation animation) {
		}

		@Override
		public final void onAnimationEnd(Animation animation) {
			bar.setVisibility(View.GONE);
		}
	}

	/**
	 * Header and rows are computed once, when init runs in LoadAccountTask.onPostExecute, from the
	 * account state at that moment.
	 */
	public final class AccountCard extends CardWithList {

		private List<ListObject> items;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			AccountHeader header = new AccountHeader(mContext);

			
			// A name and avatar are used only when signed in with a non-empty user name. Otherwise
			// the title is the generic account string and avatarUrl stays null, so the header
			// falls back to a default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				// title
				header.mTitle = account.user.userName;
				// avatar
				header.avatarUrl = account.user.avatarUrl;
			} else {
				header.mTitle = getString(R.string.account);
			}

			return header;
		}

		@Override
		protected final void initCard() {
			setShadow(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			// Rows are added in a fixed order. Signed out, the card shows sign-in, plus sign-up
			// when registration is enabled. Signed in, it shows messages and conversations when
			// the forum supports them, then profile and sign-out.
			items = new ArrayList<ListObject>();

			if (!account.isSignedIn()) {
				// sign-in
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.sign_in);
				item.key = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}
			// registrationEnabled is compared as the string "1"; a missing config or flag hides
			// sign-up.
			if (!account.isSignedIn() && account.config != null && account.config.registrationEnabled != null
					&& account.config.registrationEnabled.equals("1")) {
				// sign-up
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.sign_up);
				item.key = "SIGNUP";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}
			if (account.isSignedIn() && account.supportsMessages()) {
				// message
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.messages);
				item.key = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}
			if (account.isSignedIn() && account.supportsConversations()) {
				// conversation
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.conversations);
				item.key = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				items.add(item);
			}
			if (account.isSignedIn()) {
				// profile
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.profile);
				item.key = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				items.add(item);
			}
			if (account.isSignedIn()) {
				// signout
				AccountItem item = new AccountItem(this);
				item.title = getString(R.string.sign_out);
				item.key = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				items.add(item);
			}
			return items;
		}
		

		@Override
		public final int getChildLayoutId() {
			int resources;
			// Uses the same "DARK" test as onCreateView, so the rows match the screen layout.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				resources = R.layout.forum_account_cardwithlist_item_dark;
			} else {
				resources = R.layout.forum_account_cardwithlist_item_light;
			}

			return resources;
		}

		@Override
		public final View setupChildView(final ListObject cardItem, View view) {
			final TextView tvLabel = (TextView) view.findViewById(R.id.row_label);
			final TextView tvValue = (TextView) view.findViewById(R.id.row_value);
			final ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			// initChildren adds only AccountItem instances, so this cast holds for every row of
			// this card.
			AccountItem item = (AccountItem) cardItem;

			tvLabel.setText(item.title);
			// initChildren never sets value, so the value column shows no text for these rows.
			tvValue.setText(item.value);
			iconView.setImageResource(item.iconRes);
			// Every icon gets the same tint: alpha 200 with RGB 60, 178, 239.
			int color = Color.argb(200, 60, 178, 239);
			iconView.setColorFilter(color);

			return view;
		}

		public final class AccountHeader extends CardHeader {

			/**
			 * Filled by initCardHeader only for a signed-in user with a user name.
			 */
			public String avatarUrl;

			public AccountHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {

					SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (avatar != null) {
						try {
							// A null or empty URL shows the bundled default avatar for the current
							// theme; otherwise the image is loaded from the URL. Passing the
							// current controller lets Fresco reuse it instead of starting from
							// scratch.
							if (TextUtils.isEmpty(avatarUrl)) {
								if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
									avatar.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_dark).build())
											.setAutoPlayAnimations(false).setOldController(avatar.getController()).build());
								} else {
									avatar.setController(Fresco.newDraweeControllerBuilder()
											.setImageRequest(ImageRequestBuilder.newBuilderWithResourceId(R.drawable.default_avatar_light).build())
											.setAutoPlayAnimations(false).setOldController(avatar.getController()).build());
								}
							} else {
								avatar.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequest.fromUri(Uri.parse(avatarUrl))).setAutoPlayAnimations(false)
										.setOldController(avatar.getController()).build());
							}

						} catch (Exception e) {
							ErrorLogger.log(e);
						}
					}

					// The title text comes from mTitle as set in initCardHeader, and its colour
					// follows the same "DARK" theme test.
					TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
					if (mTitleView != null) {
						mTitleView.setText(mTitle);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Each row carries a key string that its click listener matches to decide which screen to
		 * open.
		 */
		public final class AccountItem extends DefaultListObject {

			public String title;
			public String value;
			public int iconRes;

			public String key;

			public AccountItem(Card parentCard) {
				super(parentCard);

				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(ListObject cardItem) {
						AccountItem item = ((AccountItem) cardItem);

						// Dispatch is by exact key match, and every branch passes the module id.
						// An unmatched key does nothing.
						if (item.key.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.key.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.key.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.key.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.key.equals("PROFILE")) {
							// Re-checks the session at click time, because the rows were built
							// from an earlier state.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								getActivity().startActivity(intent);
							}
						} else if (item.key.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started for a result through the host
							// activity, with request codes 3 and 7.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.key.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.key.equals("SIGNOUT")) {
							// Asks for confirmation first. The negative button has no listener, so
							// "no" just closes the dialog.
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage(getString(R.string.sign_out_prompt))
									.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

										@Override
										public final void onClick(DialogInterface dialog, int which) {
											// clear account
											account.user = null;
											// The local user and the stored credentials are
											// cleared on the UI thread before the server sign-out
											// starts.
											appContext.credentialStore.setUserName(account, null);
											appContext.credentialStore.setPassword(account, null);

											// The network sign-out runs off the UI thread, and
											// this method does not wait for it.
											SignOutTask task = new SignOutTask();
											task.execute();
											
											// Only MainActivity has refreshMenu, so other hosts
											// skip this step.
											if (getActivity() instanceof MainActivity) {
												((MainActivity) getActivity()).refreshMenu();
											}
										}

									}).setNegativeButton(getString(R.string.no), null).show();
						}
					}
				});
			}
		}
	}

	/**
	 * Built the same way as AccountCard, but its rows link to forum-wide screens rather than to
	 * the user's own account.
	 */
	public final class ForumCommunityCard extends CardWithList {

		private List<ListObject> items;

		public ForumCommunityCard(Context context) {
			super(context);
		}

		@Override
		protected final CardHeader initCardHeader() {
			ForumCommunityHeader header = new ForumCommunityHeader(mContext);
			// The title is always the fixed forum string, whatever the sign-in state.
			header.mTitle = getString(R.string.forum);
			return header;
		}

		@Override
		protected final void initCard() {
			setShadow(false);
		}

		@Override
		protected final List<ListObject> initChildren() {
			items = new ArrayList<ListObject>();

			// Needs a loaded config and a member list that is not hidden, plus either
			// memberListEnabled equal to "1" or a signed-in user. For example, with the flag "0"
			// and not hidden, a signed-in user sees the row and a guest does not.
			boolean displayMemberPeopleList = account.config != null && !account.isMemberListHidden()
					&& ((account.config.memberListEnabled != null && account.config.memberListEnabled.equals("1")) || account.isSignedIn());
			if (displayMemberPeopleList) {
				// people
				ForumCommunityItem people = new ForumCommunityItem(this);
				people.title = getString(R.string.people);
				people.key = "PEOPLE";
				people.iconRes = R.drawable.ic_group_grey600_48dp;
				items.add(people);
			}

			// statistics
			ForumCommunityItem statistics = new ForumCommunityItem(this);
			// The statistics row is added unconditionally, so this card always has at least one
			// row.
			statistics.title = getString(R.string.statistics);
			statistics.key = "STATISTICS";
			statistics.iconRes = R.drawable.ic_view_list_grey600_18dp;
			items.add(statistics);

			return items;
		}

		@Override
		public final int getChildLayoutId() {
			int resources;
			// Uses the same theme test as AccountCard, so both cards use the same row layouts.
			if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
				resources = R.layout.forum_account_cardwithlist_item_dark;
			} else {
				resources = R.layout.forum_account_cardwithlist_item_light;
			}

			return resources;
		}

		@Override
		public final View setupChildView(final ListObject cardItem, View view) {
			final TextView tvLabel = (TextView) view.findViewById(R.id.row_label);
			final TextView tvValue = (TextView) view.findViewById(R.id.row_value);
			final ImageView iconView = (ImageView) view.findViewById(R.id.icon);

			// initChildren adds only ForumCommunityItem instances, so this cast holds.
			ForumCommunityItem item = (ForumCommunityItem) cardItem;

			tvLabel.setText(item.title);
			tvValue.setText(item.value);
			iconView.setImageResource(item.iconRes);
			int color = Color.argb(200, 60, 178, 239);
			iconView.setColorFilter(color);

			return view;
		}

		public final class ForumCommunityHeader extends CardHeader {
			public ForumCommunityHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			/**
			 * initCardHeader never sets this, so setupInnerViewElements takes the branch that
			 * hides the icon view.
			 */
			public String avatarUrl;

			@Override
			public final void setupInnerViewElements(View view) {
				if (view != null) {

					SimpleDraweeView avatar = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (avatar != null) {
						if (TextUtils.isEmpty(avatarUrl)) {
							avatar.setVisibility(View.GONE);
						} else {
							try {
								avatar.setController(Fresco.newDraweeControllerBuilder()
										.setImageRequest(ImageRequest.fromUri(Uri.parse(avatarUrl))).setAutoPlayAnimations(false)
										.setOldController(avatar.getController()).build());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}
					}

					TextView mTitleView = (TextView) view.findViewById(R.id.card_header_title);
					if (mTitleView != null) {
						mTitleView.setText(mTitle);
						if (appContext.configManager.config.PrimaryBgColor.equals("DARK")) {
							mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							mTitleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * Rows of the forum card; the click listener opens the matching screen by key.
		 */
		public final class ForumCommunityItem extends DefaultListObject {

			public String title;
			public String value;
			public int iconRes;

			public String key;

			public ForumCommunityItem(Card parentCard) {
				super(parentCard);

				setOnItemClickListener(new OnItemClickListener() {
					@Override
					public final void onItemClick(ListObject cardItem) {
						ForumCommunityItem item = ((ForumCommunityItem) cardItem);

						// An unmatched key does nothing; both branches pass only the module id.
						if (item.key.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						} else if (item.key.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivity(intent);
						}
					}
				});
			}
		}
	}

	/**
	 * Runs the server sign-out for the module and then drops the session and cookies held by
	 * forumManager.
	 */
	private final class SignOutTask extends BaseAsyncTask {
		private boolean signedOut;

		@Override
		protected final void onCancelled() {}

		@Override
		protected final Object doInBackground() {
			// The result is kept in signedOut; the lines after it run whatever it is.
			signedOut = appContext.forumManager.signOut(moduleId);
			// The session and cookies are cleared even if signOut returned false.
			appContext.forumManager.session = null;
			appContext.forumManager.sessionCookies = null;
			return null;
		}

		@Override
		protected final void onPreExecute() {}

		@Override
		protected final void onPostExecute(Object o) {
			try {
				// Only checks that the fragment is still attached; nothing on screen changes when
				// the task finishes.
				if (!isAdded()) return;
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
		}
	}

}
