/*
 * Help screen whose five entries open the main app tutorial, a game tutorial, contact support, the
 * FAQ and the Ticketz screen. Each time its view is created it fetches tournament categories and
 * keeps the Z-type tournament with the lowest ZFee; that tournament's image is what the game
 * tutorial shows. Contacting support is gated on the stored user. A user without an email first
 * gets an account dialog, and an unverified user gets a verify dialog. Both dialogs call back here
 * to retry, and only a verified email opens the contact screen.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.AccountRequiredDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.fragment.dialog.TicketzTutorial1Dialog;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragment used to provide client with information to help them use our product.
 */
public class HelpFragment extends BaseHomeFragment implements CaptureEmailFragment.CaptureEmailListener, VerifyEmailDialog.VerifyEmailListener
{
    /**
     * Re-read from preferences at each contact attempt, so changes made through the account or
     * verify dialogs are seen.
     */
    private User user;
    private LanravoUserPreferences preference;
    public static final String IMAGE_GAME_TAG = "game_image_url";
    /**
     * Set by the tournament-categories callback and null until it succeeds or after it fails.
     * While null, the game tutorial entry shows a not-available alert.
     */
    private Tournament minCostTournament;
    private LanravoApi lanravoApi;

    /**
     * One listener serves all five entries and dispatches on the clicked view's id. The main
     * tutorial opens only when the host is HomeActivity.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override public void onClick(View aView) {
            int id = aView.getId();
            if (id == R.id.help_tutorial) {
                if(getActivity() instanceof HomeActivity){
                    ((HomeActivity)getActivity()).showMainTutorial();
                }
            } else if (id == R.id.help_game_tutorial) {
                showGameTutorial();
            } else if (id == R.id.help_contact) {
                contactLanravo();
            } else if (id == R.id.help_faq) {
                showFAQ();
            } else if (id == R.id.help_ticketz_tutorial) {
                showTicketzTutorial();
            }
        }
    };

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        user = LanravoUserPreferences.instance(activity).getUser();
        preference = LanravoUserPreferences.instance(activity);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);

        View result = aInflater.inflate(R.layout.fragment_help, aContainer, false);

        //get the cheapest tournament to show game tutorial
        getTournaments();

        ImageView bg = byId(result, R.id.skz_help_bg);
        Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);

        setup(result, R.id.help_tutorial);
        setup(result, R.id.help_game_tutorial);
        setup(result, R.id.help_contact);
        setup(result, R.id.help_ticketz_tutorial);
        setup(result, R.id.help_faq);

        return result;
    }

    /**
     * Sets up a click listener on a child view.
     * @param aView the parent view
     * @param aId the Id of the child view
     */
    public void setup(View aView, int aId)
    {
        // Every id passed here must exist in the layout, since findViewById returns null for a
        // missing one.
        aView.findViewById(aId).setOnClickListener(mListener);
    }

    private void showFAQ()
    {
        FAQFragment faqFragment = new FAQFragment();
        // The FAQ's contact action comes back here, so it passes the same email checks as the help
        // entry.
        faqFragment.setContactLanraVoListener(new ContactLanraVoListener()
        {
            @Override
            public void onContactLanraVo()
            {
                contactLanravo();
            }
        });
        faqFragment.setTargetFragment(this, 0);
        navigateTo(faqFragment);
    }

    private void showGameTutorial()
    {
        // A null URL and an empty URL both count as having no tutorial.
        if(minCostTournament != null && minCostTournament.getTutorialImageUrl() != null &&
                !"".equals(minCostTournament.getTutorialImageUrl())){
            GameTutorialFragment gameTutorialFragment = new GameTutorialFragment();
            Bundle bundle = new Bundle();
            // The URL goes into the arguments under the key GameTutorialFragment reads its image
            // from.
            bundle.putString(IMAGE_GAME_TAG,minCostTournament.getTutorialImageUrl());
            gameTutorialFragment.setArguments(bundle);
            gameTutorialFragment.show(getFragmentManager(),IMAGE_GAME_TAG);

        }else{
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_game_tutorial_not_available, false, true);
            dialog.show(getFragmentManager());
        }
    }

    private void showTicketzTutorial()
    {
        // The Ticketz screen always opens first. The first tutorial dialog is shown over it only
        // when hasSeenTicketz returns true.
        navigateTo(new TicketzHomeFragment());

        if(preference.hasSeenTicketz()){
            TicketzTutorial1Dialog.show(getFragmentManager());
        }
    }

    /* (non-Javadoc)
     * @see com.lanravo.fragment.base.BaseHomeFragment#getTitle()
     */
    @Override public String getTitle() {
        return getString(R.string.menu_help);
    }

    /**
     * Contacts LanraVo or asks for Account Related details to perform contacting LanraVo.
     */
    private void contactLanravo() {
        // Fetched again here so that, when onAccountSaved or onEmailVerified calls back, the
        // dialogs' changes are checked.
        user = LanravoUserPreferences.instance(getActivity()).getUser();
        if (TextUtils.isEmpty(user.getEmail())) {
            AccountRequiredDialog save = new AccountRequiredDialog();
            save.setTargetFragment(this, 0);
            showDialog(save);
        } else if (!user.isEmailVerified()) {
            VerifyEmailDialog verify = new VerifyEmailDialog();
            verify.setTargetFragment(this, 0);
            showDialog(verify);
        } else {
            navigateTo(ContactUsFragment.newInstance());
        }
    }

    /**
     * Both callbacks re-run the whole check. For example, a user who just saved an email but has
     * not verified it moves on to the verify dialog.
     */
    @Override public void onAccountSaved() {
        contactLanravo();
    }
    @Override public void onEmailVerified() {
        contactLanravo();
    }


    /**
     * Initializes the lanravoAPI and grabs the tournament categories
     */
    private void getTournaments()
    {
        ProgressModalDialog.show(getFragmentManager());
        // The API handle is kept in a field, and the category request runs asynchronously through
        // the callback below.
        lanravoApi = ApiClient.getInstance(getActivity()).api();
        lanravoApi.getTournamentCategories(getTournamentCategoryCallback());
    }


    private Callback<TournamentCategory[]> getTournamentCategoryCallback()
    {
        // The manager is captured now so the callback dismisses the modal on the same manager it
        // was shown with, even if the fragment has since changed.
        final FragmentManager fragmentManager = getFragmentManager();
        return new Callback<TournamentCategory[]>() {
            @Override public void success(TournamentCategory[] categories, Response response) {
                // Only categories of type "Z" are used, in any letter case. The tournament with
                // the lowest ZFee across all of them wins, and ties keep the first.
                int entranceFee = Integer.MAX_VALUE;
                // For Z categories holding tournaments with fees 5, 3 and 3, the first tournament
                // with fee 3 is kept. A category typed "z" is scanned, one typed "X" is not.
                for (TournamentCategory category : categories) {
                    if (category.getType().equalsIgnoreCase("Z")) {
                        for (Tournament tournament : category.getTournaments()) {
                            if (tournament.getZFee() < entranceFee) {
                                entranceFee = tournament.getZFee();
                                minCostTournament = tournament;
                            }
                        }
                    }
                }
                ProgressModalDialog.dismiss(fragmentManager);
            }

            @Override public void failure(RetrofitError error) {
                // A failed fetch clears any earlier pick, so the game tutorial falls back to the
                // alert.
                minCostTournament = null;
                ProgressModalDialog.dismiss(fragmentManager);
            }
        };
    }
}
