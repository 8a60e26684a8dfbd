package com.lanravo.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.MatchManager;
import com.lanravo.api.SingletonBus;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.HelpFragment;
import com.lanravo.fragment.HomeFragment;
import com.lanravo.fragment.HomeFragment.Tab;
import com.lanravo.fragment.MenuDrawerFragment;
import com.lanravo.fragment.MyAccountFragment;
import com.lanravo.fragment.ProfileFragment;
import com.lanravo.fragment.TicketzHomeFragment;
import com.lanravo.fragment.TrophyHomeFragment;
import com.lanravo.fragment.TutorialOverlayFragment;
import com.lanravo.fragment.VersusFragment;
import com.lanravo.fragment.WelcomeBackFragment;
import com.lanravo.fragment.dialog.ForgotLoginDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.InAppNotification;
import com.lanravo.model.Match;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Tournament;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.push.PushMessage;
import com.lanravo.push.PushRegistrationService;
import com.lanravo.push.PushRoutingService;
import com.lanravo.tutorial.TutorialType;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * HomeActivity is the main screen that hosts the main content using the HomeFragment. The HomeActivity is responsible
 * for getting push messages and navigating to various screens based off of new Matches.
 */
public class HomeActivity extends LanravoActivity
        implements MenuDrawerFragment.NavigationDrawerCallbacks,
        ForgotLoginDialog.ResetPasswordListener, InAppNotification.NotificationCallback {
    public static final String EXTRA_DEEP_LINK = ".lanravo_deep_link";
    public static final String DEEP_LINK_STORE = "showStore";
    public static final String HIDE_WELCOME_SCREEN = "hide_welcome_screen";
    public static final String HOME = "home";
    private static final int GMS_REQUEST = 12345;
    /**
     * Static, so it is shared by every HomeActivity instance. It is set from HIDE_WELCOME_SCREEN
     * in onCreate, makes the next onResume skip fetchSummary, and is cleared by that same
     * onResume.
     */
    private static boolean hasMatchResult = false;
    /**
     * True only between onStart and onStop. onNewIntent uses it to choose between handling a push
     * now and deferring it to onResume.
     */
    static boolean isActive = false;
    TextView mTitle;
    ImageButton mMenu;
    Toolbar mToolbar;
    /**
     * True from the end of onCreate until the end of the first onResume, so a deep link is acted
     * on only once per creation.
     */
    private boolean isActivityFirstCreated;
    private MatchManager mManager;
    private LanravoApi mLanravoApi;
    private MenuDrawerFragment mMenuDrawerFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mLanravoApi = ApiClient.getInstance(this).api();
        setContentView(R.layout.activity_home);

        mToolbar = (Toolbar) byId(R.id.toolbar);
        mTitle = ((TextView) byId(R.id.title));
        mMenu = (ImageButton) byId(R.id.menu);

        if (mManager == null) {
            mManager = new MatchManager(this);
        }

        FragmentManager fm;
        fm = getSupportFragmentManager();

        mMenuDrawerFragment = (MenuDrawerFragment) fm.findFragmentById(R.id.navigation_drawer);
        DrawerLayout drawer = (DrawerLayout) byId(R.id.drawer_layout);
        mMenu.setOnClickListener(new MenuListener(drawer));

        // When set, the next resume skips fetching the match summary
        hasMatchResult = getIntent().getBooleanExtra(HIDE_WELCOME_SCREEN, false);

        //after the user clicks on the app icon for the first time the first launch variable is set to false
        prefs().setFirstLaunch(false);

        //Put the HomeFragment on the stack if it is not already there
        if (fm.findFragmentById(R.id.contents_container) == null) {
            // Tag and back stack name are both HOME. navigateHomeToTab pops to this entry, and
            // onBackPressed treats a count of 1 as "only HOME left".
            fm.beginTransaction().replace(R.id.contents_container, new HomeFragment(), HOME)
                    .addToBackStack(HOME).commit();

            //Show the Tutorial Overlay if the user has not seen it before
            if (!prefs().hasSeenMainTutorial()) {
                showMainTutorial();
            }

        }

        //Toggle the toolbar's back button, logo and title as the back stack changes
        fm.addOnBackStackChangedListener(new StackListener(fm, byId(mToolbar, R.id.back), byId(mToolbar, R.id.logo),
                byId(mToolbar, R.id.title)));
        mLanravoApi.getReplaySettings(replaySettingsCallback());

        // Until the user chooses a notification setting, push is saved as enabled and registration
        // is started on every create.
        if (!LanravoPreferences.instance(this).notificationSettingChosen()) {
            LanravoPreferences.instance(this).savePushTokenState(true);
            PushRegistrationService.register(getApplicationContext());
        }

        //Checkin the user
        ApiClient.getInstance(this)
                .user()
                .userCheckin(mPrefs.getUser().getId(), new UserApi.DummyRequest(), new LanravoCallback<Response>(this,
                        false) {
                    @Override
                    public void success(Response response) {
                        Timber.i("getUserCheckin success");
                    }

                    @Override
                    public void failure(LanravoError error) {
                        Timber.e("getUserCheckin failure");
                    }
                });

        mMenuDrawerFragment.setUp(R.id.navigation_drawer, drawer);
        isActivityFirstCreated = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isActive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Completed matches are marked seen when leaving the screen, so they do not trigger a
        // welcome back again.
        markMatchesAsSeen();
        isActive = false;
    }

    /**
     * Update the game's settings. This method fetches the settings from the API, then stores them in
     * LanravoPreferences
     */
    private void updateGameSettings() {
        final LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        mLanravoApi.getSettings(new retrofit.Callback<SettingCell[]>() {
            @Override
            public void success(SettingCell[] settingCells, Response response) {
                prefGlobal.updateSettings(settingCells);
                Timber.d(String.valueOf(prefGlobal.getSettings().get("coop.score.strategy")));
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.e("Error getting Game Settings");
            }
        });
    }

    /**
     * Show the WelcomeBackFragment when the user comes to the home screen after finishing a match
     */
    @Subscribe
    public void launchWelcomeBack(MatchSummaryEvent event) {
        Timber.d("EVENT LAUNCH WELCOME BACK = " + event.matches);

        //only take action if you are on the correct home tab
        HomeFragment home = ((HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME));
        // The welcome back screen is shown only while the home tab is current. Empty or null match
        // lists are ignored.
        if (home != null && home.mCurrentTab == HomeFragment.Tab.HOME) {
            //if matches is not null and has one of more match
            if (event.matches != null && event.matches.size() > 0) {
                navigateToHomeThenFragment(WelcomeBackFragment.newInstance(event));
                // Marking seen after navigating keeps the same matches from producing another
                // welcome back.
                mManager.markAsSeen(event.matches);
            }
        }
    }

    /**
     * Called if the Activity is already running and a new Intent, such as a Push Message, arrives
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // If the activity is started, the push is handled at once; otherwise it is stored on the
        // intent from getIntent() so that handleLaunchIntent in onResume picks it up. A missing
        // push stores null, which navigatePushMessage ignores.
        PushMessage push = intent.getParcelableExtra("pushMessage");
        //if the activity is active take action immediately
        if (isActive) {
            handleLaunchIntent(intent);
        }
        //otherwise put the push message on the intent and use it when onResume runs
        else if (getIntent() != null) {
            getIntent().putExtra("pushMessage", push);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings are fetched again on every resume. On failure, the values already stored are
        // kept.
        updateGameSettings();
        Timber.d("RESUME HOME SCREEN");

        // This must stay paired with unregister in onPause, or bus events reach a paused activity.
        SingletonBus.INSTANCE.register(this);
        SingletonBus.INSTANCE.setPaused(false);

        HomeFragment currentFragment = ((HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME));
        //If the user has already seen a match summary, or if you are not on the Home tab, dont call fetchSummary
        if (!hasMatchResult && currentFragment != null && currentFragment.mCurrentTab == HomeFragment.Tab.HOME) {
            mManager.fetchSummary(LanravoUserPreferences.instance(this).getUser(), getApplicationContext(),
                    getSupportFragmentManager());
        }
        // Clearing here limits the skip to the first resume after a create with
        // HIDE_WELCOME_SCREEN set.
        hasMatchResult = false;

        //Check for Google Play Services
        int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

        if (result == ConnectionResult.SUCCESS) {
            Timber.d(getResources().getString(R.string.sign_in_google_services_available));
        } else {
            //TODO: Show dialog and prompt user for services, or decide to continue without
            GooglePlayServicesUtil.getErrorDialog(result, this, GMS_REQUEST);
        }

        //when the home screen resumes, look to show any stored push messages
        PushMessage[] messages = LanravoPreferences.instance(this).getPushMessages();
        for (PushMessage message : messages) {
            onPushAvailable(message);
        }
        // Registered in onResume and unregistered in onPause, so pushes arrive only while the
        // activity is in the foreground.
        PushRoutingService.PUSH_MESSAGE_BUS.register(this);
        // Deep links are handled before the launch intent, and both run after stored pushes have
        // been shown.
        handleDeepLinking();
        handleLaunchIntent(getIntent());
        isActivityFirstCreated = false;

        // isLaunchStore takes precedence over tag_balance. tag_balance is compared
        // case-insensitively: "cash" opens store page 2, "z" opens page 0, and "ticketz" opens the
        // Ticketz screen.
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("isLaunchStore", false) == true) {
                HomeFragment home = ((HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME));
                home.switchToTab(HomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("cash")) {
                HomeFragment home = ((HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME));
                home.setStorePageIndex(2);
                home.switchToTab(HomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("z")) {
                HomeFragment home = ((HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME));
                home.setStorePageIndex(0);
                home.switchToTab(HomeFragment.Tab.STORE, true);
            } else if (getIntent().getExtras().getString("tag_balance", "").equalsIgnoreCase("ticketz")) {
                navigateTo(new TicketzHomeFragment());
            }
            // Used once: a later resume keeps the screen the user is on.
            getIntent().removeExtra("isLaunchStore");
            getIntent().removeExtra("tag_balance");
        }
    }

    private void handleDeepLinking() {
        // The deep link extra is parsed as a URI, and only a host equal to DEEP_LINK_STORE opens
        // the store, on page 2. Any other host is ignored.
        if (isActivityFirstCreated && getIntent().hasExtra(EXTRA_DEEP_LINK) && DEEP_LINK_STORE.equals(Uri
                .parse(getIntent().getExtras().getString(EXTRA_DEEP_LINK)).getHost())) {
            navigateToStore(2);
        }
    }

    /**
     * Checks for an Intent to start any Activity, in particular the launch of a Push Message
     */
    private void handleLaunchIntent(Intent intent) {
        if (intent.hasExtra("pushMessage")) {
            PushMessage push = intent.getParcelableExtra("pushMessage");
            //Remove the push once you have used it
            intent.removeExtra("pushMessage");
            navigatePushMessage(push);
        }
    }

    @Override
    public void navigatePushMessage(PushMessage pushMessage) {
        // Unknown or null navigation values do nothing. "tournamentResults" and "rematchChallenge"
        // both just return to the home tab.
        if (pushMessage != null && pushMessage.navigation != null) {
            switch (pushMessage.navigation) {
                case "trophies":
                    navigateToHomeThenFragment(new TrophyHomeFragment());
                    break;
                case "tournament":
                    navigateHomeToTab(HomeFragment.Tab.PLAY);
                    break;
                case "leaderboard":
                    navigateHomeToTab(HomeFragment.Tab.RANKINGS);
                    break;
                case "tournamentResults":
                    navigateHome();
                    break;
                case "rematchChallenge":
                    navigateHome();
                    break;
            }
        }
    }

    /**
     * Display a push message in the app
     */
    @Subscribe
    public void onPushAvailable(PushMessage aPush) {
        Timber.d("Push: %s", aPush);

        InAppNotification.show(this.getSupportFragmentManager(), R.id.notification_container, aPush);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SingletonBus.INSTANCE.unregister(this);
        SingletonBus.INSTANCE.setPaused(true);
        PushRoutingService.PUSH_MESSAGE_BUS.unregister(this);
    }

    /**
     * Show the Vs screen for a Match, fetching its Tournament first if none is given
     */
    public void startMatch(Tournament aTournament, final Match aMatch) {
        // The tournament is fetched only when it is missing and a match is present; otherwise the
        // given values are shown directly.
        if (aTournament == null && aMatch != null) {
            Timber.d("Launch Match: %s, rematch = %B", aMatch, aMatch.isRematch());
            showProgressModal();
            ApiClient.getInstance(this).api().getTournament(aMatch.getTournamentId(), new
                    retrofit.Callback<Tournament>() {
                        @Override
                        public void success(Tournament tournament, Response response) {
                            // The progress modal is hidden on both success and failure before
                            // anything else is shown.
                            hideProgressModal();
                            showVersusFragment(tournament, aMatch);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            hideProgressModal();
                            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_friendly_error_msg,
                                    false, true);
                            dialog.show(getSupportFragmentManager());

                            placeholderToast("Error fetching tournament!");
                        }
                    });
        } else {
            showVersusFragment(aTournament, aMatch);
        }
    }

    private void showVersusFragment(Tournament aTournament, Match aMatch) {
        getSupportFragmentManager().findFragmentByTag(HOME);
        VersusFragment versusFragment = VersusFragment.newInstance(aTournament, aMatch);
        // The animations are, in order, enter, exit, pop enter and pop exit. The entry is named
        // "vs".
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction().addToBackStack
                ("vs").setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_qtr_left, R.anim.slide_in_qtr_left,
                R.anim.slide_out_right);
        versusFragment.show(fragmentTransaction, "vs");
    }

    // ------------------------ Navigation Drawer ------------------------ //
    @Override
    public void onNavItemSelected(int itemId) {
        Fragment frag = null;
        if (itemId == R.id.menu_exit) {
            GameUtils.exitLanravo(this);
        } else {
            if (itemId == R.id.menu_profile) {
                frag = new ProfileFragment();
            } else if (itemId == R.id.menu_account) {
                frag = new MyAccountFragment();
            } else if (itemId == R.id.menu_help) {
                frag = new HelpFragment();
            } else if (itemId == R.id.menu_ticketz) {
                frag = new TicketzHomeFragment();
            } else if (itemId == R.id.menu_trophies) {
                frag = new TrophyHomeFragment();
            } else if (itemId == R.id.menu_friends) {
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END);
                navigateHomeToTab(HomeFragment.Tab.FRIENDS);
            } else if (itemId == R.id.menu_home) {
                ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END);
            }
            // Friends is excluded because navigateToHomeThenFragment would switch the tab back to
            // HOME. For Home, frag is null, so the call only returns to the home tab.
            if (itemId != R.id.menu_friends) {
                navigateToHomeThenFragment(frag);
            }
        }
    }

    private void navigateToHomeThenFragment(Fragment aFragment) {
        // Returning home first means the new fragment is placed directly above the HOME entry, not
        // on top of whatever was open.
        navigateHome();

        if (aFragment != null) {
            ((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(Gravity.END);
            navigateTo(aFragment);
        }
    }

    public void navigateHomeToTab(Tab aTab) {
        //Pop the tops of the backstack to make sure the Home Fragment is present
        try {
            // Pops every entry above the one named HOME but keeps HOME itself, because the flag is
            // 0 rather than inclusive. This throws IllegalStateException once state is saved; the
            // error is logged and the tab switch below still runs on whatever HomeFragment is
            // found.
            getSupportFragmentManager().popBackStackImmediate(HOME, 0);
        } catch (IllegalStateException e) {
            Timber.e("Error on checking state");
        }

        HomeFragment home = (HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME);

        if (home != null) {
            home.switchToTab(aTab, false);
        }

    }

    public void navigateToStore(int page){
        HomeFragment home = ((HomeFragment) getSupportFragmentManager().findFragmentByTag(HOME));
        // The next store tab is set before popping to HOME; if HOME is missing, only the pop and
        // tab switch are attempted.
        if(home != null) {
            home.setNextStoreTab(page);
        }
        navigateHomeToTab(Tab.STORE);
    }

    public void navigateHome() {
        navigateHomeToTab(Tab.HOME);
    }

    /**
     * Helper method to start the TutorialOverlayFragment with the Main Introduction
     */
    public void showMainTutorial() {
        navigateHome();
        // Showing the dialog after state is saved throws IllegalStateException, which is logged
        // and ignored.
        try {
            TutorialOverlayFragment.create(TutorialType.INTRO, R.id.contents_container).show
                    (getSupportFragmentManager(), "dialog");
        } catch (IllegalStateException e) {
            Timber.e("Error on checking state");
        }
    }

    @Override
    public void navigateTo(Fragment aFragment) {
        //Set the Home Fragment as the target fragment if none set already
        if (aFragment.getTargetFragment() == null) {
            Fragment home = getSupportFragmentManager().findFragmentByTag(HOME);
            if (home != null) {
                aFragment.setTargetFragment(home, 0);
            }
        }
        // Every pushed screen uses the tag and back stack name "item". HOME stays the bottom entry
        // and is the one navigateHomeToTab pops back to.
        getSupportFragmentManager().beginTransaction().replace(R.id.contents_container, aFragment, "item")
                .addToBackStack("item").commit();
    }

    /**
     * Simple helper method that sets the Menu title.
     *
     * @param aTitle String title to set.
     */
    @Override
    public void setTitle(CharSequence aTitle) {
        mTitle.setText(aTitle);
    }

    @Override
    public void setTitle(int titleId) {
        mTitle.setText(getText(titleId));
    }

    /**
     * Check back press against the BackStackMonitor interface on fragments and mark match summary events as seen
     */
    @Override
    public void onBackPressed() {
        // A visible BackStackMonitor may consume the press first. With one entry left, only HOME
        // remains, so completed matches are marked seen and Lanravo exits instead of popping HOME
        // and leaving the container empty.
        if (!checkBackMonitors()) {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                markMatchesAsSeen();
                GameUtils.exitLanravo(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Someone has viewed a match summary so mark the backing matches as seen
     */
    private void markMatchesAsSeen() {
        Map<String, Match> matches = mManager.getNewMatches("COMPLETED");
        List<Match> matchesList = new ArrayList<Match>(matches.values());
        mManager.markAsSeen(matchesList);
    }

    private boolean checkBackMonitors() {
        List<Fragment> frags = getSupportFragmentManager().getFragments();
        boolean result = false;
        // Walks from the last fragment to the first so the most recently added fragment gets the
        // first chance. It stops at the first monitor that returns true. Null slots are skipped.
        for (int i = frags.size() - 1; i >= 0; --i) {
            Fragment frag = frags.get(i);
            if ((frag != null && frag.isVisible() && frag instanceof BackStackMonitor) && ((BackStackMonitor) frag)
                    .onBackPressed()) {
                result = true;
                break;
            }
        }
        return result;
    }

    @Override
    public void resetPasswordRequestSent() {
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_password_reset_sent, false, true,
                false);
        dialog.show(getSupportFragmentManager());
    }

    private retrofit.Callback<ReplaySettings> replaySettingsCallback() {
        final LanravoPreferences prefGlobal = LanravoPreferences.instance(this);
        return new retrofit.Callback<ReplaySettings>() {
            @Override
            public void success(ReplaySettings replaySettings, Response response) {
                Timber.d("Got reply settings");
                Timber.d(replaySettings.toString());
                // Replay settings are stored only on success. On failure, preferences are left
                // unchanged.
                prefGlobal.updateReplaySettings(replaySettings);
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.d("No response for replay settings");
            }
        };
    }

    /**
     * This class is used to control what happens when the back button is pressed
     * meaning: it will go back to the previous fragment or exit the app
     */
    private class StackListener implements View.OnClickListener, FragmentManager.OnBackStackChangedListener {
        FragmentManager mManager;
        View mBack;
        View mLogo;
        View mTitle;

        public StackListener(FragmentManager aManager, View aBackButton, View aLogo, View aTitle) {
            mManager = aManager;
            mBack = aBackButton;
            mLogo = aLogo;
            mTitle = aTitle;

            // Clicks are routed through onBackPressed so that back monitors and the exit rule
            // apply to the toolbar button too.
            mBack.setOnClickListener(this);
            onBackStackChanged();
        }

        @Override
        public void onClick(View aView) {
            HomeActivity.this.onBackPressed();
        }

        @Override
        public void onBackStackChanged() {
            // One entry or fewer means only HOME is shown, so the logo replaces the title.
            if (mManager.getBackStackEntryCount() <= 1) {
                mBack.setVisibility(View.GONE);
                mLogo.setVisibility(View.VISIBLE);
                mTitle.setVisibility(View.GONE);
            } else {
                mBack.setVisibility(View.VISIBLE);
                mLogo.setVisibility(View.GONE);
                mTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This is to simply launch the Drawer from the Hamburger Menu
     */
    private static class MenuListener implements View.OnClickListener {
        public static final int GRAV = Gravity.END;

        DrawerLayout mDrawer;

        public MenuListener(DrawerLayout aDrawer) {
            mDrawer = aDrawer;
        }

        @Override
        public void onClick(View aView) {
            if (mDrawer != null) {
                mDrawer.openDrawer(Gravity.END);
            }
        }
    }
}
