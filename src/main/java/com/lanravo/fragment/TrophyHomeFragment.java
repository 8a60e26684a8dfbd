/*
 * Shows a user's trophies as a filterable list with a progress header, and lets the signed-in user
 * claim awarded ones. The full trophy array is fetched once, reordered with awarded items first
 * and kept in trophyItems. Each filter, claim update or restore then builds a fresh adapter from
 * that array. The upcoming and completed buttons re-filter the same array, while the header is
 * refreshed separately from the user profile after loading and after each claim. The tutorial and
 * claimed dialogs call back through the listener methods, with this fragment set as their target.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.TrophyClaimedDialog;
import com.lanravo.fragment.dialog.TrophyTutorialDialog;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserProfile;
import com.lanravo.trophies.TrophyAdapter;
import com.lanravo.trophies.TrophyClaimListener;
import com.lanravo.trophies.TrophyTutorialListener;
import com.lanravo.util.BackStackMonitor;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.widget.FontButton;
import com.lanravo.widget.FontTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.LanravoError;

public class TrophyHomeFragment extends RecyclerViewFragment implements BackStackMonitor,
        TrophyAdapter.OnTrophyClickListener, TrophyClaimListener, TrophyTutorialListener {

    /**
     * Bundle keys; USER_ID is read from the arguments and also written to and read from saved
     * state.
     */
    private static final String TROPHIES = ".userTrophies";
    private static final String USER_ID = ".userID";

    private ProgressBar trophiesProgress;
    private FontTextView progressLbl;
    private FontButton upcomingBtn;
    private FontButton completedBtn;

    private TrophyAdapter trophiesItemAdapter;
    private User user;
    private String userId;
    private UserProfile userProfile;
    private LanravoUserPreferences prefs;

    /**
     * Full unfiltered trophy list with awarded items first; it stays null until fetched or
     * restored, and the filter buttons ignore taps while it is null.
     */
    private Trophy[] trophyItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = LanravoUserPreferences.instance(getActivity());
        // An explicit USER_ID argument shows another user's trophies; without one the signed-in
        // user from preferences is used.
        if (getArguments() != null && getArguments().containsKey(USER_ID)) {
            userId = getArguments().getString(USER_ID);
        } else {
            user = prefs.getUser();
            userId = user.getId();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.skz_fragment_trophy_home, container, false);
        final ImageView bg = byId(view, R.id.skz_trophy_bg);
        Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);
        trophiesProgress = byId(view, R.id.skz_trophy_progressbar);
        progressLbl = byId(view, R.id.skz_trophy_progress_lbl);
        setRecyclerView(byId(view, R.id.skz_trophy_recyclerview));
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        upcomingBtn = byIdWithClick(view, R.id.skz_trophy_upcoming_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons flip their selected state together, so exactly one of them appears
                // active after a tap.
                if (trophyItems != null) {
                    completedBtn.setSelected(false);
                    upcomingBtn.setSelected(true);
                    filterTrophiesCollectionByClaimState(false);
                }
            }
        });

        // Starts on upcoming to match the first filter applied after loading, which passes false.
        upcomingBtn.setSelected(true);

        completedBtn = byIdWithClick(view, R.id.skz_trophy_completed_btn, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (trophyItems != null) {
                    completedBtn.setSelected(true);
                    upcomingBtn.setSelected(false);
                    filterTrophiesCollectionByClaimState(true);
                }
            }
        });

        completedBtn.setSelected(false);

        return view;
    }

    // TROPHIES COLLECTION METHODS
    // Returns a new trophy array with awarded trophies on top of the list
    private Trophy[] moveAwardedTrophiesTop(Trophy[] trophies) {
        List<Trophy> trophiesList = new ArrayList<Trophy>();
        for (Trophy trophyItem : trophies) {
            if (trophyItem.getState().equalsIgnoreCase("AWARDED")) {
                trophiesList.add(0, trophyItem);
            } else {
                trophiesList.add(trophyItem);
            }
        }

        Trophy[] trophiesCollection = new Trophy[trophiesList.size()];
        trophiesList.toArray(trophiesCollection);

        return trophiesCollection;
    }

    // Updates claimed trophy
    private void updateClaimedTrophy(Trophy claimedTrophy) {
        // Matching by id ignores case, and it replaces every match in place so the order is kept;
        // a new array replaces trophyItems.
        List<Trophy> trophiesList = new ArrayList<Trophy>();
        for (Trophy trophyItem : trophyItems) {
            if (trophyItem.getId().equalsIgnoreCase(claimedTrophy.getId())) {
                trophiesList.add(claimedTrophy);
            } else {
                trophiesList.add(trophyItem);
            }
        }

        trophyItems = new Trophy[trophiesList.size()];
        trophiesList.toArray(trophyItems);
    }

    // Filters trophies by claim state: false - upcoming, true - claimed
    private void filterTrophiesCollectionByClaimState(boolean claimState) {
        // With false it keeps every trophy that is not CLAIMED, awarded ones included, and the
        // awarded-first order survives; with true it keeps only CLAIMED ones. An empty result
        // gives an empty adapter.
        List<Trophy> trophiesList = new ArrayList<Trophy>();
        for (Trophy trophyItem : trophyItems) {
            if (claimState == (trophyItem.getState().equalsIgnoreCase("CLAIMED"))) {
                trophiesList.add(trophyItem);
            }
        }

        Trophy[] filteredTrophies = new Trophy[trophiesList.size()];
        trophiesList.toArray(filteredTrophies);
        trophiesItemAdapter = new TrophyAdapter (getActivity(), filteredTrophies, this);
        if(trophiesItemAdapter != null)
            setAdapter(trophiesItemAdapter);
    }

    // Returns true if trophies collection has an available trophy
    private boolean hasAvailableTrophiesCollection() {
        boolean hasAvailableTrophy = false;

        // Stops at the first AWARDED trophy; an empty array gives false.
        for (Trophy trophyItem : trophyItems) {
            if (trophyItem.getState().equalsIgnoreCase("AWARDED")) {
                hasAvailableTrophy = true;
                break;
            }
        }

        return hasAvailableTrophy;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved until the trophies have loaded, so a restore from such a bundle falls
        // back to a fresh fetch.
        if (trophyItems != null) {
            outState.putParcelableArray(TROPHIES, trophyItems);
            outState.putString(USER_ID, userId);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.skz_trophies_title);
        // A restored state with the trophies skips the network fetch and rebuilds the adapter from
        // the bundle; one saved before they loaded fetches them as a fresh start does.
        if (savedInstanceState != null && savedInstanceState.containsKey(TROPHIES)) {
            // Unparceled after the process was killed, the array is a plain Parcelable[].
            Parcelable[] saved = savedInstanceState.getParcelableArray(TROPHIES);
            // The typed copy turns the array into Trophy[] and would throw if any element were not
            // a Trophy.
            trophyItems = Arrays.copyOf(saved, saved.length, Trophy[].class);
            userId = savedInstanceState.getString(USER_ID);
            TrophyAdapter adapter = new TrophyAdapter(getActivity(), savedInstanceState, this);
            setAdapter(adapter);

        } else {
            ProgressModalDialog.show(getFragmentManager());
            // The manager and activity are captured now so the callbacks can still use them after
            // the fragment has detached.
            final FragmentManager fragmentManager = getFragmentManager();
            final FragmentActivity activity = getActivity();
            UserApi userApi = ApiClient.getInstance(activity).user();
            userApi.getTrophies(userId, new LanravoCallback<Trophy[]>(activity) {
                @Override
                public void success(Trophy[] trophies) {
                    // The dialog is dismissed before the isAdded check, so it closes even when the
                    // result is then dropped.
                    ProgressModalDialog.dismiss(fragmentManager);
                    // A screen rebuilt meanwhile (e.g. turned) has fetched the trophies itself.
                    if (!isAdded()) {
                        return;
                    }

                    trophyItems = moveAwardedTrophiesTop(trophies);
                    filterTrophiesCollectionByClaimState(false);

                    // show tutorial?
                    if (!prefs.hasSeenTrophies() && hasAvailableTrophiesCollection()) {
                        TrophyTutorialDialog trophyTutorialDialog = TrophyTutorialDialog.newInstance();
                        trophyTutorialDialog.setTargetFragment(TrophyHomeFragment.this, 0);
                        trophyTutorialDialog.show(fragmentManager, "tutorial");
                    }
                }

                @Override
                public void failure(LanravoError lanravoError) {
                    ProgressModalDialog.dismiss(fragmentManager);
                }
            });
        }

        // Runs on both the restored and the fresh path, so the header is always reloaded from the
        // network.
        getUserProfile();

    }

    private void getUserProfile() {
        UserApi userApi = ApiClient.getInstance(getActivity()).user();
        userApi.getUserProfile(userId,
                new LanravoCallback<UserProfile>(getActivity()) {
                    @Override
                    public void success(UserProfile profile) {
                        // A failed profile request leaves the header as it was.
                        userProfile = profile;
                        updateHeader();
                    }

                    @Override
                    public void failure(LanravoError lanravoError) {
                    }
                });

    }

    @Override
    public void onTrophyClaim(Trophy trophy) {
        final String authenticatedUserId = userId;
        // Only should be possible to claim authenticated user's trophies.
        // Verify claim rewards state for authenticated user and available trophies.
        if (authenticatedUserId.equalsIgnoreCase(prefs.getUser().getId()) && trophy.getState().equalsIgnoreCase("AWARDED")) {
            UserApi userApi = ApiClient.getInstance(getActivity()).user();
            final Trophy trophyToClaim = trophy;
            Trophy claimedTrophy = Trophy.createClaimTrophy();
            final FragmentActivity activity = getActivity();
            final FragmentManager fragmentManager = getFragmentManager();
            ProgressModalDialog.show(fragmentManager);
            userApi.claimTrophy(authenticatedUserId, trophyToClaim.getId(), claimedTrophy, new LanravoCallback<Trophy>(activity) {
                @Override
                public void success(Trophy claimed) {
                    ProgressModalDialog.dismiss(fragmentManager);
                    if (!isAdded()) {
                        return;
                    }
                    // Reloads the profile so the earned count in the header reflects the claim;
                    // the local list changes only later, through onTrophyClaimClicked.
                    TrophyHomeFragment.this.getUserProfile();
                    // Show claim dialog.
                    String trophyState = claimed.getState();
                    TrophyClaimedDialog trophyClaimedDialog = TrophyClaimedDialog.newInstance(claimed);
                    trophyClaimedDialog.setTargetFragment(TrophyHomeFragment.this, 0);
                    trophyClaimedDialog.show(fragmentManager, "claimed");
                }

                @Override
                public void failure(LanravoError lanravoError) {
                    ProgressModalDialog.dismiss(fragmentManager);
                }
            });
        }
    }

    // Update header with trophy progress
    private void updateHeader() {
        int trophiesEarned = userProfile.getTrophiesEarned();
        int trophiesTotal = userProfile.getTrophiesTotal();
        // Float division keeps the fraction: 3 earned of 12 gives 0.25, so the bar is set to 25
        // and the label reads "3/12".
        float progress = ((float) trophiesEarned) / trophiesTotal;
        trophiesProgress.setProgress((int) (progress * 100));
        progressLbl.setText(trophiesEarned + "/" + trophiesTotal);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTrophyClaimClicked(Trophy trophy) {
        // Update trophy state
        updateClaimedTrophy(trophy);
        // Shows the upcoming list again, so a trophy whose replacement is now CLAIMED drops out of
        // the visible list.
        filterTrophiesCollectionByClaimState(false);
    }

    @Override
    public void onTrophyTutorialClicked() {
        // Relies on awarded trophies being moved to the front, so index 0 is an awarded trophy
        // whenever any exists. trophyItems must already be loaded.
        if (trophyItems.length > 0 && trophyItems[0].getState().equalsIgnoreCase("AWARDED")) {
            onTrophyClaim(trophyItems[0]);
        }
    }
}
