/*
 * Shows the tournaments a user can play and routes the choice of one into a match. In category
 * mode the list is built from a categories request: each category adds a header, its first
 * tournament and a spacer, with an optional highlight arrow before it. Choosing "more" for a
 * category or entering a match code opens an expanded instance of this same class on top, which
 * hides this one and is reversed through the back stack. Launching a tournament passes fixed
 * checks for birth date, email, paid entries, seen rules and balances. Any check that opens a
 * dialog parks the tournament in mTournament, and the dialog's listener callback on this fragment
 * resumes from it.
 */
package com.lanravo.fragment;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.InsufficientFundsDialog;
import com.lanravo.fragment.dialog.LiveEventRuleDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.PurchaseEntriesDialog;
import com.lanravo.model.EventSubscription;
import com.lanravo.model.Store;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.tournament.TournamentAdapter;
import com.lanravo.tournament.TournamentHeaderItem;
import com.lanravo.tournament.TournamentItem;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.TextInputUtil;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.BouncyArrowItem;
import com.lanravo.widget.SelectMatchFromCodeButton;
import com.lanravo.widget.SpacerItem;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;

/**
 * This class manages the view for the display of the current available tournaments, grouped by category.
 * In expanded mode it shows all tournaments of one category or the tournaments found for a match code.
 */
public class TournamentListFragment extends RecyclerViewFragment implements TournamentAdapter.TournamentListener, CaptureAgeFragment.AgeListener, CaptureEmailFragment.CaptureEmailListener, PurchaseEntriesDialog.PurchaseEntriesListener, LiveEventRuleDialog.RuleListener, MoreTournamentListener {

    public static final String TAG = ".tournament_list";
    /**
     * Argument key that is set only when newInstance receives a tournament list; without it
     * getBoolean yields false and the fragment runs in category mode.
     */
    private static final String ARG_EXPANDED = ".expanded";
    private static final String ARG_TOURNAMENTS = ".tournaments";
    private static final String ARG_FIRST_TIME = ".firstTime";
    /**
     * Key under which a pending mTournament is kept across recreation, so a dialog that answers
     * after a rotation still has a tournament to resume.
     */
    private static final String EXTRA_TOURNAMENT = ".tournament";

    /**
     * All tournaments of each category, filled only by refreshTournamentCategoryList and searched
     * by launchMore. Being a TreeMap without a comparator, it needs TournamentCategory keys that
     * are mutually comparable.
     */
    private Map<TournamentCategory, ArrayList<AdapterItem>> tournamentCategories;
    private View mRootView;

    private EditText mTournamentCodeInput;
    private boolean mExpandedList;

    /**
     * Tournament waiting on an age, email, purchase or rules dialog; set just before such a dialog
     * opens and read again by the listener methods below.
     */
    private Tournament mTournament;
    /**
     * Progress modal shown while a match code lookup runs; MatchCodeCallback dismisses it on
     * success or failure.
     */
    private ProgressModalDialog mCheckingMatchCodeProgressModal;
    private User mUser;
    private LanravoUserPreferences mPrefs;
    private static final String TAG_CHECK_CODE = "CHECK_CODE";

    /**
     * Set by launchMore so repeated taps cannot stack several expanded views; cleared by
     * moreButtonEnable.
     */
    private boolean mMorePressed = false;
    /**
     * Adapter index of the last category's highlight arrow, used as the scroll target; 0 scrolls
     * to the top when no category has a highlight.
     */
    private int highlightPosition = 0;
    /**
     * Set on an expanded child to the parent list that opened it, so the child's close button can
     * reset the parent's "more" state.
     */
    MoreTournamentListener moreTournamentListener;

    /**
     * Called by the expanded child's close button and when this list shows again; it re-enables
     * "more" only in category mode.
     */
    @Override
    public void moreButtonEnable() {
        // Only the category list opens expanded views, so only it tracks the pressed state.
        if (!mExpandedList) {
            mMorePressed = false;
        }
    }

    /**
     * Create a new instance of this fragment and setup the arguments
     */
    public static TournamentListFragment newInstance(ArrayList<AdapterItem> aTournaments, boolean aSeenMatchSelect) {
        TournamentListFragment frag = new TournamentListFragment();
        Bundle args = new Bundle();
        frag.setArguments(args);
        // A non-null list makes the instance an expanded view of exactly those items; null leaves
        // it to load categories itself.
        if (aTournaments != null) {
            args.putParcelableArrayList(ARG_TOURNAMENTS, aTournaments);
            args.putBoolean(ARG_EXPANDED, true);
        }
        if (!aSeenMatchSelect) {
            args.putBoolean(ARG_FIRST_TIME, true);
        } else if (frag.mUser != null) {
            frag.updateInfo();
        }
        return frag;
    }

    void updateInfo() {
        // Both values come from the shared preferences instance, so this needs an attached
        // activity.
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
        mPrefs = LanravoUserPreferences.instance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Refreshed first so mUser and mPrefs are current before any tournament can be launched
        // from this view.
        updateInfo();

        if (savedInstanceState != null) {
            mTournament = savedInstanceState.getParcelable(EXTRA_TOURNAMENT);
        }

        mRootView = inflater.inflate(R.layout.fragment_tournament_list, container, false);
        Picasso.with(getActivity())
                .load(R.drawable.bg_app)
                .fit()
                .noFade()
                .into((ImageView) byId(mRootView, R.id.skz_fragment_tournament_bg));

        setRecyclerView(byId(mRootView, R.id.tournaments_list));
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));
        // Reverses drawing order so earlier rows are drawn over later ones; with 3 children,
        // drawing pass 0 draws child 2 and pass 2 draws child 0, which ends up on top.
        getRecyclerView().setChildDrawingOrderCallback(new RecyclerView.ChildDrawingOrderCallback() {
            public int onGetChildDrawingOrder(int childCount, int i) {
                return childCount - i - 1;
            }
        });

        mTournamentCodeInput = (EditText) byId(mRootView, R.id.tournament_code_input_field);
        int inputType = mTournamentCodeInput.getInputType();
        //keep the existing input type but turn off suggestions
        mTournamentCodeInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | inputType);
        // Finishing input in this field starts the match code lookup in mTournamentEditListener.
        mTournamentCodeInput.setOnEditorActionListener(mTournamentEditListener);

        ArrayList<AdapterItem> items = null;
        mExpandedList = getArguments().getBoolean(ARG_EXPANDED);
        if (mExpandedList) {
            // Popping the back stack removes this expanded child and shows the hidden parent
            // again; the parent is then told to allow "more" once more.
            byId(byId(mRootView, R.id.expanded_header_banner), R.id.btn_expanded_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                    if (moreTournamentListener != null) {
                        moreTournamentListener.moreButtonEnable();
                    }
                }
            });

            View header = byId(mRootView, R.id.expanded_gametype_header);
            items = getArguments().getParcelableArrayList(ARG_TOURNAMENTS);
            // The header is taken from the first item, so an expanded list must hold at least one
            // item and start with a TournamentItem.
            TournamentItem tournamentItem = (TournamentItem) items.get(0);

            TextView title = (TextView) byId(header, R.id.tournament_type);
            title.setText(tournamentItem.getCategoryName());
            title.setCompoundDrawablesWithIntrinsicBounds(TournamentHeaderItem.getIcon(tournamentItem.getCategoryType()), 0, 0, 0);

        } else {
            // Category mode has no expanded banner or category header.
            byId(mRootView, R.id.expanded_header_banner).setVisibility(View.GONE);
            byId(mRootView, R.id.expanded_gametype_header).setVisibility(View.GONE);
        }
        // Closing hides the input group and keyboard but keeps any typed code.
        byIdWithClick(mRootView, R.id.tournament_code_input_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byId(mRootView, R.id.tournament_input_grp).setVisibility(View.GONE);
                ViewUtils.hideKeyboard(mTournamentCodeInput);
            }
        });

        // The adapter comes from saved state first, then from the argument list; otherwise the
        // list stays empty until the categories request answers and swaps an adapter in.
        if (savedInstanceState != null) {
            setAdapter(new TournamentAdapter(savedInstanceState, this, mExpandedList));
        } else if (items != null) {
            setAdapter(new TournamentAdapter(items, this, mExpandedList));
        } else {
            ApiClient.getInstance(getActivity()).api().getTournamentCategories(getTournamentCategoryCallback());
        }

        return mRootView;
    }

    @Override
    public void onSaveInstanceState(Bundle aState) {
        super.onSaveInstanceState(aState);

        // Nothing is written when no tournament is pending, and getParcelable then gives null on
        // restore.
        if (mTournament != null) {
            aState.putParcelable(EXTRA_TOURNAMENT, mTournament);
        }
    }

    /**
     * Each call builds a new callback, so a retry from the error dialog issues the same request
     * with the same handling, and every further failure shows the dialog again.
     */
    private Callback<TournamentCategory[]> getTournamentCategoryCallback() {
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        return new Callback<TournamentCategory[]>() {
            @Override
            public void success(TournamentCategory[] categories, Response response) {
                // Replies can arrive after the fragment has been detached; the view is only
                // touched while it is still added.
                if (isAdded()) {
                    refreshTournamentCategoryList(categories);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {

                        /** Retries loading the tournament categories. */
                        @Override
                        public void onDialogPositiveClick(DialogFragment dialog) {
                            ApiClient.getInstance(activity).api().getTournamentCategories(getTournamentCategoryCallback());
                        }

                        @Override
                        public void onDialogNegativeClick(DialogFragment dialog) {
                        }
                    };
                    Timber.e(error.getMessage() + " " + error.getMessage());
                    GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(error.getMessage());
                    // The listener is registered through a static setter on GeneralAlertDialog
                    // rather than on this dialog instance.
                    GeneralAlertDialog.setListener(listener);
                    dialog.show(fragmentManager);
                }
            }
        };
    }

    /**
     * Flattens the categories into one adapter list. Example: A with no highlight and 2
     * tournaments, then B with a highlight and 1: [HeaderA(2), A1, Spacer, Arrow, HeaderB(1), B1,
     * Spacer, CodeButton, Spacer], and highlightPosition becomes 3.
     */
    private void refreshTournamentCategoryList(TournamentCategory[] categories) {
        tournamentCategories = new TreeMap<>();
        List<AdapterItem> items = new ArrayList<>();
        for (int i = 0; i < categories.length; i++) {
            TournamentCategory category = categories[i];
            ArrayList<AdapterItem> adapterItems = new ArrayList<>();
            // Null or empty highlight text adds no arrow; when several categories have one, the
            // last one sets highlightPosition.
            if (category.getHighlightText() != null && !category.getHighlightText().equals("")) {
                BouncyArrowItem bouncyArrowItem = new BouncyArrowItem(category.getHighlightText());
                items.add(bouncyArrowItem);
                highlightPosition = items.size() - 1;
            }
            for (Tournament tournament : category.getTournaments()) {
                adapterItems.add(new TournamentItem(category, tournament));
            }
            // The full list is kept for launchMore, while the header carries the total count and
            // only the first tournament is shown below it.
            tournamentCategories.put(category, adapterItems);
            items.add(new TournamentHeaderItem(category.getType(), category.getName(), adapterItems.size()));
            // Show one tournament, if the category has any
            if (!adapterItems.isEmpty()) {
                items.add(adapterItems.get(0));
            }
            items.add(new SpacerItem());

        }
        // The match code button and a closing spacer always end the list, even with no categories.
        items.add(new SelectMatchFromCodeButton());
        items.add(new SpacerItem());

        // Create the data adapter with the array of data
        swapAdapter(new TournamentAdapter(items, this, mExpandedList));
        getRecyclerView().scrollToPosition(highlightPosition);
    }


    /**
     * Looks up the tournaments for the entered match code once input is finished,
     * or hides the match code input if nothing was entered
     */
    private TextView.OnEditorActionListener mTournamentEditListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            Timber.d("KeyEvent(%d): %s", actionId, event);
            // TextInputUtil decides which action id or key event counts as finishing the input.
            if (TextInputUtil.isTextInputFinished(actionId, event)) {
                String tournamentCode = mTournamentCodeInput.getText().toString();
                Timber.d("Match Code: %s", tournamentCode);
                // A non-empty code starts the lookup and consumes the event; an empty one just
                // closes the input and is not consumed.
                if (!TextUtils.isEmpty(tournamentCode)) {
                    mCheckingMatchCodeProgressModal = ProgressModalDialog.newInstance("Checking Match Code...");
                    mCheckingMatchCodeProgressModal.show(getFragmentManager(), TAG_CHECK_CODE);
                    ApiClient.getInstance(getActivity()).api().getTournamentsByCode("application/json", tournamentCode, new MatchCodeCallback(tournamentCode));
                    return true;
                } else {
                    byId(mRootView, R.id.tournament_input_grp).setVisibility(View.GONE);
                    ViewUtils.hideKeyboard(mRootView);
                    return false;
                }
            }
            return false;
        }
    };

    /**
     * Holds the entered code so each returned live event can record which code found it.
     */
    private class MatchCodeCallback implements Callback<Tournament[]> {
        String match_code;

        public MatchCodeCallback(String code) {
            match_code = code;
        }

        @Override
        public void success(Tournament[] tournaments, Response response) {
            // A reply for a list that is no longer added has nothing to update.
            if (!isAdded()) {
                return;
            }
            // The input is closed and cleared before the results are built, whatever they hold.
            byId(mRootView, R.id.tournament_input_grp).setVisibility(View.GONE);
            mTournamentCodeInput.setText("");
            hideProgressModal();

            ArrayList<AdapterItem> adapterItems = new ArrayList<>();
            for (Tournament tournament : tournaments) {
                if (tournament.getLiveEvent() != null) {
                    tournament.getLiveEvent().setMatch_code_entered(match_code);
                }
                // Results are built without a category, unlike the items of category mode.
                adapterItems.add(new TournamentItem(tournament));
            }

            // An empty result is handled as a failed lookup: error dialog, modal dismissed, input
            // cleared.
            if (adapterItems.size() == 0) {
                failure(null);
            } else {
                // Match results open straight into an expanded view, without going through
                // launchMore or mMorePressed.
                launchExpandedView(adapterItems);
                mCheckingMatchCodeProgressModal.dismiss();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            // Also called with a null error from success when no tournament matched, so error is
            // never read.
            if (!isAdded()) {
                return;
            }
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_match_stream_error, false, true);
            dialog.show(getFragmentManager());
            mCheckingMatchCodeProgressModal.dismiss();
            byId(mRootView, R.id.tournament_input_grp).setVisibility(View.GONE);
            mTournamentCodeInput.setText("");

        }
    }

    @Override
    public void onHiddenChanged(boolean aHidden) {
        super.onHiddenChanged(aHidden);
        // Shown again when the expanded view is closed, by its close button or the back key.
        if (!aHidden) {
            // The close button also calls moreButtonEnable, and a second reset leaves the same
            // state.
            moreButtonEnable();
        }
    }

    @Override
    public void launchMore(String aCategoryType) {
        // Categories are searched by type and the first match is used; with no match adapterItems
        // stays null and launchExpandedView opens nothing.
        if (!mExpandedList && !mMorePressed) {
            mMorePressed = true;
            ArrayList<AdapterItem> adapterItems = null;
            for (TournamentCategory category : tournamentCategories.keySet()) {
                if (aCategoryType.equals(category.getType())) {
                    adapterItems = tournamentCategories.get(category);
                    break;
                }
            }
            launchExpandedView(adapterItems);
        }
    }

    /**
     * Does nothing for a null list.
     */
    private void launchExpandedView(ArrayList<AdapterItem> adapterItems) {
        if (adapterItems != null) {
            // The child gets this fragment as its listener before the transaction commits.
            TournamentListFragment frag = newInstance(adapterItems, true);
            frag.moreTournamentListener = this;
            // The child is added and this list is hidden, not removed, so its views and state
            // stay; addToBackStack lets back or popBackStack undo both steps, sliding the child
            // down on the way out.
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_up, R.anim.none, 0, R.anim.slide_out_down)
                    .add(R.id.inner_fragment_content, frag)
                    .hide(this)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /***************************************
     * CaptureEmailFragment.CaptureEmailListener interface methods
     */
    @Override
    public void onAccountSaved() {
        // Reloading the user lets the email check in launchTournament see the saved address; the
        // pending tournament then goes through all checks again.
        mUser = LanravoUserPreferences.instance(getActivity()).getUser();
        if (mTournament != null) {
            launchTournament(mTournament);
        }
    }

    /***************************************
     * CaptureAgeFragment.AgeListener interface methods
     */
    @Override
    public void ageIsOver18() {
        // With an email known, the pending tournament resumes only when hosted by HomeActivity,
        // which launchTournament casts to when starting a match; otherwise the email dialog
        // targets this fragment so onAccountSaved resumes.
        if (mUser.getEmail() != null) {
            if (getActivity() instanceof HomeActivity) {
                launchTournament(mTournament);
            }
        } else {
            CaptureEmailFragment email = CaptureEmailFragment.newInstance(CaptureEmailFragment.UserType.ACCOUNT);
            email.setTargetFragment(this, 0);
            showDialog(email);
        }
    }

    /***************************************
     * TournamentAdapter.TournamentListener interface methods
     */
    @Override
    public void showSubscribeDialog(final Tournament aTournament) {
        //pop up a dialog telling the user they will be subscribed
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Expects the tournament to carry a live event; cancel unsubscribes and the positive
        // button subscribes, while dismissing without a button calls neither.
        builder.setTitle(getString(R.string.skz_subscribe_title))
                .setMessage(getString(R.string.skz_subscribe_message_p1) + aTournament.getLiveEvent().getName() + getString(R.string.skz_subscribe_message_p2))
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unsubscribeFromEvent(aTournament);
                    }
                })
                .setPositiveButton(getString(R.string.skz_subscribe_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        subscribeToEvent(aTournament);
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void unsubscribeFromEvent(Tournament tournament) {
        // Fire-and-forget call whose result is only logged; the user sees nothing either way.
        ApiClient.getInstance(getActivity()).api().unsubscribeToEvent(tournament.getId(), new Callback<EventSubscription>() {
            @Override
            public void success(EventSubscription response, Response response2) {
                if (response != null) {
                    Timber.d("RESPONSE: " + response.toString());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.d("ERROR: " + error.toString());
            }
        });
    }

    private void subscribeToEvent(Tournament tournament) {
        // Like unsubscribeFromEvent, the reply is only logged.
        ApiClient.getInstance(getActivity()).api().subscribeToEvent(tournament.getId(), "", new Callback<EventSubscription>() {
            @Override
            public void success(EventSubscription response, Response resp) {
                if (response != null) {
                    Timber.d("RESPONSE: " + response.toString());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.d("ERROR: " + error.toString());
            }
        });
    }

    @Override
    public void launchTournament(Tournament aTournament) {
        // The checks run in this order and the first that applies ends the call. Example: a cash
        // tournament with a birth date set but no email opens the email dialog; after
        // onAccountSaved reloads the user, the next run moves on to the later checks.
        if (aTournament.isCash() && !LanravoUserPreferences.instance(getActivity()).hasSetBirthDate()) {
            mTournament = aTournament;
            CaptureAgeFragment captureAge = CaptureAgeFragment.newInstance();
            captureAge.setTargetFragment(this, 0);
            showDialog(captureAge);
        } else if (aTournament.isCash() && mUser.getEmail() == null) {
            mTournament = aTournament;
            CaptureEmailFragment email = CaptureEmailFragment.newInstance(CaptureEmailFragment.UserType.ACCOUNT);
            email.setTargetFragment(this, 0);
            showDialog(email);
        }

        //check if the live event they are launching has been paid for
        else if (aTournament.isLiveEvent() && aTournament.getLiveEvent() != null && aTournament.getLiveEvent().getEntries() < 1) {
            if (aTournament.getLiveEvent().getValidOffers().size() > 0) {
                mTournament = aTournament;
                PurchaseEntriesDialog purchaseEntriesDialog = PurchaseEntriesDialog.newInstance(aTournament.getLiveEvent());
                purchaseEntriesDialog.setContect(getActivity());
                // confirmPurchase on this fragment receives the chosen offer, with the tournament
                // kept in mTournament.
                purchaseEntriesDialog.setPurchaseEntriesListener(this);
                purchaseEntriesDialog.show(getFragmentManager());
            } else {
                //if no entries are required for the event, allow them to play
                if (aTournament.getEntries_required() < 1) {
                    // Both balances must cover their fees; a cash balance of 5 against a cash fee
                    // of 10 is refused whatever the Z balance is.
                    if (mUser.getCashBalance() < aTournament.getCashFee() || mUser.getZBalance() < aTournament.getZFee()) {
                        InsufficientFundsDialog.show(getFragmentManager());
                    }
                    else {
                        ((HomeActivity) getActivity()).startMatch(aTournament, null);
                    }
                } else {
                    //otherwise pop up a dialog telling them there are no valid offers for this event.
                    GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_no_valid_offer_title, R.string.skz_no_valid_offer_msg, R.string.ok);
                    // The cancel button is switched off through a static setter on
                    // GeneralAlertDialog.
                    GeneralAlertDialog.setShowCancelButton(false);
                    dialog.show(getFragmentManager());
                }

            }
        }

        //show rules if the user has not seen them yet.
        else if (aTournament.isLiveEvent() && !mPrefs.hasSeenLiveEvent(aTournament.getId())) {
            mTournament = aTournament;
            LiveEventRuleDialog liveEventRuleDialog = LiveEventRuleDialog.newInstance();
            liveEventRuleDialog.setTargetFragment(this, 0);
            liveEventRuleDialog.setTournament(aTournament);
            showDialog(liveEventRuleDialog);
        }


        //otherwise start the match if the balances cover the fees
        else {
            // Starting a match casts the host to HomeActivity, so this fragment must live in that
            // activity.
            if (mUser.getCashBalance() < aTournament.getCashFee() || mUser.getZBalance() < aTournament.getZFee()) {
                InsufficientFundsDialog.show(getFragmentManager());
            } else {
                ((HomeActivity) getActivity()).startMatch(aTournament, null);
            }
        }
    }

    @Override
    public void inputTournamentCode() {
        // Called through TournamentListener when the match code entry is asked for.
        showTournamentInput();
    }

    /**
     * show the match code input
     */
    private void showTournamentInput() {
        // Focus is requested before the keyboard is shown so the keyboard targets the code field.
        byId(mRootView, R.id.tournament_input_grp).setVisibility(View.VISIBLE);
        mTournamentCodeInput.requestFocus();
        ViewUtils.showKeyboard(mTournamentCodeInput);
    }

    /**
     * Bounces the given arrow up and down and marks the play tab as seen
     */
    private void animateDownArrow(View aArrow) {
        // Two density-independent pixels in screen pixels; with density 3 the arrow moves between
        // 0 and -6 px, each leg taking 500 ms, reversing forever.
        final float distance = 2 * getActivity().getResources().getDisplayMetrics().density;
        ObjectAnimator anim = ObjectAnimator.ofFloat(aArrow, "translationY", 0, -distance);
        anim.setRepeatCount(ObjectAnimator.INFINITE);
        anim.setRepeatMode(ObjectAnimator.REVERSE);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(500).start();

        // Each call also records the play tab as seen.
        LanravoUserPreferences.instance(getActivity()).setSeenTab(HomeFragment.Tab.PLAY);
    }

    /***************************************
     * PurchaseEntriesListener interface methods
     */

    @Override
    public void confirmPurchase(final Tournament.LiveEvent.TicketOffer offer) {
        // The store is fetched to get the stored card and PayPal credentials that the purchase
        // screen needs along with the offer and mTournament.
        final FragmentActivity activity = getActivity();
        ApiClient.getInstance(activity).api().getStore(new LanravoCallback<Store>(getActivity()) {
            @Override
            public void success(Store store) {
                // Skips the transaction when the reply arrives after the fragment is gone.
                if (activity != null && isAdded()) {
                    PurchaseEntriesFragment frag;

                    frag = PurchaseEntriesFragment.newInstance(offer, store.getStoredCard(), mTournament, store.getPayPalCredentials());
                    // The purchase screen replaces the main contents and is put on the back stack
                    // under TAG, so back returns to this list.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(R.id.contents_container, frag, "purchase")
                            .addToBackStack(TAG)
                            .commit();
                }
            }

            // The failure override adds no handling of its own.
            @Override
            public void failure(LanravoError error) {
            }
        });
    }

    @Override
    public void ruleSeen() {
        // Called once the rules dialog is done; only the balance check remains for mTournament,
        // which was set when that dialog opened.
        if (mUser.getCashBalance() < mTournament.getCashFee() || mUser.getZBalance() < mTournament.getZFee()) {
            InsufficientFundsDialog.show(getFragmentManager());
        } else {
            ((HomeActivity) getActivity()).startMatch(mTournament, null);
        }
    }
}
