/*
 * Hosts the home screen: a match stream underneath, four header tab buttons that slide in and out,
 * and a footer showing the stored user's balances, avatar and trophy badge. Tab presses go through
 * toggleTab and switchToTab, which animate the header and then call showTab to stack the tab's
 * child fragment over the hidden stream fragment. The child back stack always starts with the
 * STREAM entry, and onBackPressed and showTab use that entry as the floor. Footer text is
 * refreshed from LanravoUserPreferences in setupFooter and by the two bus subscribers, which get
 * events only between onStart and onStop.
 */
package com.lanravo.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.model.events.FooterUpdateEvent;
import com.lanravo.model.events.UserUpdateEvent;
import com.lanravo.stream.MatchType;
import com.lanravo.tutorial.TutorialStoreCash;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.BusProvider;
import com.lanravo.util.NumberUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.UserUtils;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.FontButton;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * The central hub where the user will navigate to Tournaments they can enter,
 * get leaderboards, and more.
 */
public class HomeFragment extends BaseHomeFragment implements BackStackMonitor {

    /**
     * Child fragment and back-stack names; the stream is both tagged and stacked under STREAM, so
     * showTab can pop back down to it by name.
     */
    public static final String LIST = "list";
    public static final String STREAM = "stream";
    User mUser;
    FontButton mPlay;
    FontButton mFriends;
    FontButton mStore;
    FontButton mRankings;
    ImageView mBar;
    ApiClient mApi;
    /**
     * Pixel offset that keeps an inactive header button partly out of view; the active tab's
     * button is translated to 0.
     */
    float mPeekDistance;
    /**
     * The tab whose button is raised; switchToTab overwrites it before the child fragment is
     * shown.
     */
    public Tab mCurrentTab = Tab.HOME;
    private LanravoPreferences prefGlobal;
    private View mFooterView;
    private View rootView;
    /**
     * Page index handed to StoreFragment on its next creation; showTab resets it to 1 after each
     * use.
     */
    private int storePageIdx;
    private UserApi mUserAPI;
    private LanravoUserPreferences userPrefs;
    /**
     * Given to the next StoreFragment that showTab creates, then cleared, so it reaches only one
     * store page.
     */
    private TutorialStoreCash.StoreTutorialListener mStoreTutorialListener;

    public enum Tab {
        HOME, PLAY, FRIENDS, STORE, RANKINGS
    }

    @Override
    public void onCreate(Bundle aBundle) {
        super.onCreate(aBundle);
        // A retained instance skips onCreate after a configuration change, so mUserAPI and
        // storePageIdx carry over while onCreateView runs again.
        setRetainInstance(true);
        mUserAPI = ApiClient.getInstance(getActivity()).user();
        storePageIdx = 1;
    }

    /**
     * Shared by all four header buttons; any id other than play, friends or store is treated as
     * rankings.
     */
    public View.OnClickListener mTabListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            int id = aView.getId();
            if (id == R.id.play) {
                toggleTab(Tab.PLAY);
            } else if (id == R.id.friends) {
                toggleTab(Tab.FRIENDS);
            } else if (id == R.id.store) {
                // A store tab press always opens page 1, which replaces any index set earlier
                // through setNextStoreTab or setStorePageIndex.
                storePageIdx = 1;
                toggleTab(Tab.STORE);
            } else {
                toggleTab(Tab.RANKINGS);
            }
        }
    };

    public View.OnClickListener ticketzListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            if (getActivity() instanceof HomeActivity) {
                TicketzHomeFragment ticketz = new TicketzHomeFragment();
                ((HomeActivity) getActivity()).navigateHome();
                ((HomeActivity) getActivity()).navigateTo(ticketz);
            }
        }
    };

    /**
     * When the store is already open, toggleTab would close it, so the open StoreFragment child is
     * sent to page 0 instead; otherwise the store opens on page 0.
     */
    public View.OnClickListener zListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            if (mCurrentTab != Tab.STORE) {
                storePageIdx = 0;
                toggleTab(Tab.STORE);
            } else {
                for (Fragment child : getChildFragmentManager().getFragments())
                    if (child != null && child instanceof StoreFragment)
                        ((StoreFragment) child).changePage(0);
            }
        }
    };

    /**
     * Read only when showTab next builds a StoreFragment.
     */
    public void setNextStoreTab(int storeTab) {
        storePageIdx = storeTab;
    }

    public View.OnClickListener avatarListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            if (getActivity() instanceof HomeActivity) {
                ProfileFragment profileFragment = new ProfileFragment();
                ((HomeActivity) getActivity()).navigateHome();
                ((HomeActivity) getActivity()).navigateTo(profileFragment);
            }
        }
    };

    /**
     * Same logic as zListener, but for store page 2.
     */
    public View.OnClickListener cashListener = new View.OnClickListener() {
        @Override
        public void onClick(View aView) {
            if (mCurrentTab != Tab.STORE) {
                storePageIdx = 2;
                toggleTab(Tab.STORE);
            } else {
                for (Fragment child : getChildFragmentManager().getFragments())
                    if (child != null && child instanceof StoreFragment)
                        ((StoreFragment) child).changePage(2);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        rootView = aInflater.inflate(R.layout.fragment_home, aContainer, false);
        // Steps below depend on order: the buttons and mPeekDistance must exist before
        // resetHeaderButtons, and the stream must be committed before a restored tab is stacked on
        // top of it.
        ImageView bg = (ImageView) byId(rootView, R.id.skz_fragment_home_background);
        Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);
        mPlay = (FontButton) byIdWithClick(rootView, R.id.play, mTabListener);
        mFriends = (FontButton) byIdWithClick(rootView, R.id.friends, mTabListener);
        mStore = (FontButton) byIdWithClick(rootView, R.id.store, mTabListener);
        mRankings = (FontButton) byIdWithClick(rootView, R.id.rankings, mTabListener);
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();

        mBar = (ImageView) byId(rootView, R.id.tab_indicator);
        mFooterView = byId(rootView, R.id.skz_home_footer);

        byIdWithClick(mFooterView, R.id.skz_home_footer_ticketz, ticketzListener);
        byIdWithClick(mFooterView, R.id.skz_home_footer_cash, cashListener);
        byIdWithClick(mFooterView, R.id.skz_home_footer_z, zListener);
        byIdWithClick(mFooterView, R.id.skz_home_footer_avatar_group, avatarListener);

        setupFooter(mFooterView);

        mPeekDistance = getResources().getDimensionPixelSize(R.dimen.header_peek);

        // All four buttons start pushed out by the peek distance with the indicator collapsed, so
        // no tab looks selected until switchToTab raises one.
        resetHeaderButtons();
        showMatchStream();

        if (aSavedState != null) {
            // mCurrentTab is set before switchToTab, so the restored tab is both the outgoing and
            // incoming button; the sequential animation pushes it out and then raises it again.
            mCurrentTab = Tab.valueOf(aSavedState.getString("tab", Tab.HOME.toString()));
            // Runs the stream transaction from showMatchStream now, so showTab can find the STREAM
            // fragment by tag and hide it.
            getChildFragmentManager().executePendingTransactions();
            switchToTab(mCurrentTab, aSavedState, false);
        }
        updateUser();

        setBirthday();
        return rootView;
    }

    /**
     * Reads the user again from preferences on each call; with no stored user the footer keeps its
     * current content and no trophy request is made.
     */
    public void setupFooter(View footer) {
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
        if (mUser != null) {
            Picasso.with(footer.getContext()).load(mUser.getAvatarUrl()).into((ImageView) byId(footer, R.id.skz_home_footer_avatar));

            TextView ticketz = (TextView) byId(footer, R.id.skz_home_footer_ticketz);
            TextView cash = (TextView) byId(footer, R.id.skz_home_footer_cash);
            TextView z = (TextView) byId(footer, R.id.skz_home_footer_z);
            // Two decimals in the default locale, e.g. a balance of 12.5 shows as 12.50.
            cash.setText(String.format("%.2f", mUser.getCashBalance()));
            if (null != mUser.getTicketzInfo()) {
                // Ticketz go through NumberUtils, while updateFooter writes the raw balance.
                String ticketzFormatted = NumberUtils.formatTicketz(mUser.getTicketzInfo().getBalance());
                ticketz.setText(String.valueOf(ticketzFormatted));
            }
            z.setText(String.valueOf(mUser.getZBalance()));
            // Calling setupFooter again, e.g. on each user update event, fetches the trophies
            // again.
            showAwardedTrophiesAsBadge();
        }
    }

    private void showAwardedTrophiesAsBadge() {
        // The false argument is passed to LanravoCallback; a failed request is ignored and the
        // badge and avatar click stay as they were.
        mUserAPI.getTrophies(mUser.getId(), new LanravoCallback<Trophy[]>(getActivity(), false) {
            // Captured when the request starts, so the result is checked against the activity that
            // existed then.
            final FragmentActivity activity = HomeFragment.this.getActivity();

            @Override
            public void success(Trophy[] trophies) {
                // The response can arrive after the fragment has left its activity; then nothing
                // is changed.
                if (activity != null && isAdded()) {
                    // Counts only awarded trophies, e.g. 5 returned with 3 awarded shows a badge
                    // of 3.
                    int filterResult = 0;
                    for (Trophy trophy : trophies) {
                        if (trophy.isAwarded()) {
                            filterResult++;
                        }
                    }
                    if (filterResult > 0) {
                        final int awardedTrophies = filterResult;
                        final TextView trophyBadgeTextView = (TextView) byId(mFooterView, R.id.skz_home_footer_tropy_badge_number);
                        trophyBadgeTextView.setVisibility(View.VISIBLE);
                        // With at least one awarded trophy, tapping the avatar opens the trophy
                        // screen instead of the profile.
                        byIdWithClick(mFooterView, R.id.skz_home_footer_avatar_group,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (activity instanceof HomeActivity) {
                                            ((HomeActivity) activity).navigateTo(new TrophyHomeFragment());
                                        }
                                    }
                                }
                        );

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                trophyBadgeTextView.setText(String.valueOf(awardedTrophies));
                            }
                        });
                    } else {
                        // Puts back the profile listener, in case an earlier response had pointed
                        // the avatar at the trophy screen.
                        byIdWithClick(mFooterView, R.id.skz_home_footer_avatar_group, avatarListener);
                    }
                }

            }

            @Override
            public void failure(LanravoError error) {

            }
        });
    }

    /**
     * Passes the refresh to UserUtils; the footer is redrawn by the UserUpdateEvent subscriber
     * below when that event is posted.
     */
    public void updateUser() {
        UserUtils.updateUser(getActivity());
    }

    @Subscribe
    public void updateUser(UserUpdateEvent event) {
        // Events can arrive before onCreateView has built the view.
        if (rootView != null) {
            setupFooter(byId(rootView, R.id.skz_home_footer));
        }
    }

    @Subscribe
    public void updateFooter(FooterUpdateEvent event) {
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
        View footer = byId(rootView, R.id.skz_home_footer);
        TextView ticketz = (TextView) byId(footer, R.id.skz_home_footer_ticketz);
        TextView cash = (TextView) byId(footer, R.id.skz_home_footer_cash);
        TextView z = (TextView) byId(footer, R.id.skz_home_footer_z);
        cash.setText(String.format("%.2f", mUser.getCashBalance()));
        z.setText((mUser.getZBalance()) + "");
        if (null != mUser.getTicketzInfo()) {
            ticketz.setText(mUser.getTicketzInfo().getBalance() + "");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The @Subscribe methods receive events only while registered, i.e. from onStart until
        // onStop.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Restored in onCreateView; child fragments then write their own state into the same
        // bundle, which switchToTab later passes on as icicle.
        outState.putString("tab", mCurrentTab.toString());

        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child != null)
                child.onSaveInstanceState(outState);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Returns true when the back press was handled here and false when only the stream is left, so
     * the caller can handle it.
     */
    @Override
    public boolean onBackPressed() {
        boolean r = true;
        // A count of 1 means only the STREAM entry is left.
        int backStackCount = getChildFragmentManager().getBackStackEntryCount();
        if (backStackCount > 1) {
            // With exactly one tab stacked on the stream, going to HOME also drops the header
            // button and indicator; any deeper entry, such as a list, is popped one at a time.
            if (backStackCount == 2 && mCurrentTab != Tab.HOME)
                switchToTab(Tab.HOME, true);
            else
                getChildFragmentManager().popBackStack();
        } else {
            r = false;
        }
        return r;
    }

    public void resetHeaderButtons() {
        // In portrait the buttons are pushed down, otherwise sideways, matching the axis
        // switchToTab animates.
        if (ViewUtils.isPortrait(getActivity())) {
            mPlay.setTranslationY(mPeekDistance);
            mFriends.setTranslationY(mPeekDistance);
            mStore.setTranslationY(mPeekDistance);
            mRankings.setTranslationY(mPeekDistance);
        } else {
            mPlay.setTranslationX(mPeekDistance);
            mFriends.setTranslationX(mPeekDistance);
            mStore.setTranslationX(mPeekDistance);
            mRankings.setTranslationX(mPeekDistance);
        }
        if (mBar != null)
            mBar.setScaleX(0);
    }

    /**
     * Pressing the current tab goes back to HOME, e.g. PLAY pressed while on PLAY gives HOME, and
     * FRIENDS pressed while on PLAY gives FRIENDS.
     */
    public void toggleTab(Tab aTab) {
        switchToTab(mCurrentTab == aTab ? Tab.HOME : aTab, true);
    }

    public void switchToTab(Tab aTab, boolean animate) {
        switchToTab(aTab, null, animate);
    }

    @Override
    public void onResume() {
        super.onResume();
        prefGlobal.resetPlayAgain();
    }

    /**
     * Builds animators that first lower the old button and collapse the indicator, then raise the
     * new button and grow the indicator under it. mCurrentTab is updated and the fragment is shown
     * without waiting for them to finish.
     */
    public void switchToTab(Tab aTab, Bundle icicle, boolean animate) {
        final Tab in = aTab;
        final Tab out = mCurrentTab;

        // Both are null for HOME, which has no header button, so that side of the animation is
        // skipped.
        View buttonIn = tabToView(in);
        View buttonOut = tabToView(out);

        final List<Animator> animators = new ArrayList<Animator>();

        if (mBar != null && buttonOut != null && ViewUtils.isPortrait(buttonOut)) {
            // Centers the indicator on the button, e.g. button left 100 and width 80 give center
            // 140; an indicator 40 wide gets x = 120. mBar.getWidth() / 2 is integer division.
            float newX = centerX(buttonOut) - mBar.getWidth() / 2;
            ObjectAnimator animX = ObjectAnimator.ofFloat(mBar, "x", newX);
            ObjectAnimator animScale = ObjectAnimator.ofFloat(mBar, "scaleX", 0);
            ObjectAnimator animOut = ObjectAnimator.ofFloat(buttonOut, "translationY", mPeekDistance);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animX, animScale);
            animators.add(set);
            animators.add(animOut);
        } else if (buttonOut != null) {
            ObjectAnimator animOut = ObjectAnimator.ofFloat(buttonOut, "translationX", mPeekDistance);
            animators.add(animOut);
        }

        if (mBar != null && buttonIn != null && ViewUtils.isPortrait(buttonIn)) {
            float newX = centerX(buttonIn) - mBar.getWidth() / 2;
            ObjectAnimator animX = ObjectAnimator.ofFloat(mBar, "x", newX);
            ObjectAnimator animScale = ObjectAnimator.ofFloat(mBar, "scaleX", 1);
            ObjectAnimator animIn = ObjectAnimator.ofFloat(buttonIn, "translationY", 0);
            animators.add(animIn);
            AnimatorSet set = new AnimatorSet();
            set.playTogether(animX, animScale);
            set.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mBar != null) {
                        // Swaps the indicator image as it starts to grow. Since buttonIn is
                        // non-null here, the tab is never HOME, so tabToBg's -1 is not used.
                        mBar.setImageResource(tabToBg(in));
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Detaches the listener when the run ends.
                    animation.removeListener(this);
                }
            });
            animators.add(set);
        } else if (buttonIn != null) {
            ObjectAnimator animIn = ObjectAnimator.ofFloat(buttonIn, "translationX", 0);
            animators.add(animIn);
        }

        AnimatorSet s = new AnimatorSet();
        // Runs in list order, so the outgoing tab finishes before the incoming one moves.
        s.playSequentially(animators);
        s.start();

        mCurrentTab = aTab;
        showTab(mCurrentTab, icicle, animate);
    }

    /**
     * Reuses the tagged stream if present; otherwise adds it with a back-stack entry that acts as
     * the bottom of the stack for onBackPressed and showTab.
     */
    public void showMatchStream() {
        Fragment stream = getChildFragmentManager().findFragmentByTag(STREAM);
        if (stream != null) {
            getChildFragmentManager().beginTransaction().show(stream).commit();
        } else {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.inner_fragment_content, new MatchStreamFragment(), STREAM)
                    .addToBackStack(STREAM)
                    .commit();
        }
    }

    /**
     * Stacks a filtered list over the hidden stream; a pop removes it with slide_out_down and
     * shows the stream again.
     */
    public void showList(MatchType type) {
        FilteredStreamFragment frag = FilteredStreamFragment.newInstance(type);
        Fragment stream = getChildFragmentManager().findFragmentByTag(STREAM);

        // Enter slides up, exit has no animation, pop enter has none, pop exit slides down.
        getChildFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_up, R.anim.none, 0, R.anim.slide_out_down)
                .add(R.id.inner_fragment_content, frag)
                .hide(stream)
                .addToBackStack("list")
                .commit();
    }

    public void showTab(Tab aTab, Bundle icicle, boolean animate) {
        ViewUtils.hideKeyboard(mPlay);
        // Flag 0 pops every entry above STREAM but keeps STREAM itself, so any open tab or list
        // closes before the new one is added.
        getChildFragmentManager().popBackStackImmediate(STREAM, 0);
        if (aTab == Tab.HOME) {
            if (rootView != null) {
                setupFooter(byId(rootView, R.id.skz_home_footer));
            }
        } else {
            // Passed to each tab fragment so it can act on whether the user has seen that tab
            // before.
            boolean seen = userPrefs.hasSeenTab(aTab);
            Fragment stream = getChildFragmentManager().findFragmentByTag(STREAM);
            Fragment frag = null;
            switch (aTab) {
                case PLAY:
                    frag = TournamentListFragment.newInstance(null, seen);
                    updateUser();
                    break;
                case STORE:
                    frag = StoreFragment.newInstance(seen, storePageIdx);
                    // Consumed once: later store openings start on page 1 unless an index is set
                    // again.
                    storePageIdx = 1;
                    if (mStoreTutorialListener != null) {
                        ((StoreFragment) frag).setStoreTutorialListener(mStoreTutorialListener);
                        mStoreTutorialListener = null;
                    }
                    // Gives the StoreFragment a reference back to this fragment.
                    frag.setTargetFragment(this, 0);
                    updateUser();
                    break;
                case RANKINGS:
                    frag = LeaderboardFragment.newInstance(icicle);
                    updateUser();
                    break;
                case FRIENDS:
                    frag = FriendsFragment.newInstance(seen);
                    updateUser();
                    break;
                default:
                    break;
            }
            if (frag != null) {
                FragmentTransaction t = getChildFragmentManager().beginTransaction();
                if (animate) {
                    t.setCustomAnimations(R.anim.slide_in_up, R.anim.none, 0, R.anim.slide_out_down);
                } else {
                    // A non-animated switch, e.g. after restoring state, shows the tab at once,
                    // but popping it later still slides it down.
                    t.setCustomAnimations(0, 0, 0, R.anim.slide_out_down);
                }
                // Named after the tab, so each tab adds one back-stack entry above STREAM.
                t.add(R.id.inner_fragment_content, frag)
                        .hide(stream)
                        .addToBackStack(aTab.toString())
                        .commit();
            } else {
                Toast.makeText(getActivity(), "Show Tab: " + aTab.name(), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void setBirthday() {
        // As in setupFooter, there is nothing to read without a stored user.
        if (mUser == null) {
            return;
        }
        UserApi userApi = ApiClient.getInstance(getActivity()).user();
        userApi.getUserPersonalInfo(mUser.getId(), new Callback<UserPersonalInfo>() {
            @Override
            public void success(UserPersonalInfo userPersonalInfo, Response response) {
                // Stored only when the server returns a birth date; a failed request changes
                // nothing.
                if (userPersonalInfo.getBirthDate() != null) {
                    userPrefs.setBirthDate(userPersonalInfo.getBirthDate());
                }
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    /**
     * Horizontal midpoint in parent coordinates, e.g. left 100 and width 80 give 140.
     */
    public float centerX(View aView) {
        return aView.getLeft() + aView.getWidth() / 2f;
    }

    /**
     * Indicator image for each tab; HOME has none and maps to -1.
     */
    public int tabToBg(Tab aTab) {
        int bg = -1;
        switch (aTab) {
            case PLAY:
                bg = R.drawable.header_indicator_play;
                break;
            case STORE:
                bg = R.drawable.header_indicator_store;
                break;
            case RANKINGS:
                bg = R.drawable.header_indicator_rankings;
                break;
            case FRIENDS:
                bg = R.drawable.header_indicator_friends;
                break;
            default:
                break;
        }
        return bg;
    }

    /**
     * Maps a tab to its header button; HOME maps to null, meaning no button to animate.
     */
    public View tabToView(Tab aTab) {
        View button = null;
        switch (aTab) {
            case PLAY:
                button = mPlay;
                break;
            case STORE:
                button = mStore;
                break;
            case RANKINGS:
                button = mRankings;
                break;
            case FRIENDS:
                button = mFriends;
                break;
            default:
                break;
        }
        return button;
    }

    /**
     * The preference fields are set here because onResume and showTab use them; attach runs before
     * onCreate and onCreateView.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mApi = ApiClient.getInstance(activity);
        // The categories returned are not used here, and failures are ignored.
        mApi.api().getTournamentCategories(new Callback<TournamentCategory[]>() {
            @Override
            public void success(TournamentCategory[] aT, Response aR) {
            }

            @Override
            public void failure(RetrofitError aError) {

            }
        });
        mApi.updateUserMatches();
        userPrefs = LanravoUserPreferences.instance(getActivity());
        prefGlobal = LanravoPreferences.instance(getActivity());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Only the API client is cleared; the preference fields stay set.
        mApi = null;
    }

    @Override
    public String getTitle() {
        return getString(R.string.menu_home);
    }

    /**
     * Kept until showTab next creates a StoreFragment.
     */
    public void setStoreTutorialListener(TutorialStoreCash.StoreTutorialListener storeTutorialListener) {
        mStoreTutorialListener = storeTutorialListener;
    }

    /**
     * Same field as setNextStoreTab; a press on the store tab button overrides it with 1.
     */
    public void setStorePageIndex(int index) {
        storePageIdx = index;
    }
}
