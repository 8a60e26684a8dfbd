/*
 * Lets the user pick a new avatar image and edit the username, sends those changes to the server,
 * and then either hands the user to a listener or joins the cheapest Z-fee tournament match and
 * starts a game. The Next button starts a chain of requests: avatar upload first, then the
 * username patch, then either a user refresh or a tournament search and match join. Each step
 * continues in its callback. mUser, mBitmap, minCostTournament and mStartGameOnFinish are shared
 * by these steps. onAttach must fill mUser and the API clients before onCreateView reads them, and
 * every path that does not end in a game or an error dialog ends in completeFlow.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.context.LanravoContext;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.fragment.dialog.GeneralAlertDialogType;
import com.lanravo.fragment.dialog.ProgressModalDialog;
import com.lanravo.model.Match;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;
import com.lanravo.model.User;
import com.lanravo.tracking.TrackManager;
import com.lanravo.tutorial.TutorialReadyToPlay;
import com.lanravo.util.GameUtils;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.LanravoError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

/**
 * onCreateView and onActivityCreated read the argument bundle without a null check, so instances
 * must come from newInstance.
 */
public class PickAvatarFragment extends OverlayDialogFragment {

    private static final String ARG_LAYOUT_ID = ".layoutID";
    private static final String ARG_BG_ID = ".backgroundID";
    private static final String ARG_FULLSCREEN = ".fullscreen";
    /**
     * Request code that onActivityResult matches to recognise the image picker's answer.
     */
    private static final int SELECT_PICTURE = 1;

    private ImageView mAvatar;
    private EditText mUsername;
    /**
     * Stays null until the picker delivers a decoded image. A non-null value makes Next upload an
     * avatar.
     */
    private Bitmap mBitmap;

    /**
     * Loaded from preferences in onAttach, then replaced by the user objects returned from the
     * update and refresh calls.
     */
    private User mUser;
    private UserApi mUserApi;
    private LanravoUserPreferences mPrefs;
    /**
     * Set only when the target fragment implements the interface. Otherwise completeFlow only
     * dismisses, and only in fullscreen mode.
     */
    private PickAvatarListener mListener;
    /**
     * Generated once per fragment instance, so every joinMatch retry from this instance sends the
     * same id.
     */
    private String requestTransactionId = UUID.randomUUID().toString();
    private LanravoApi lanravoApi;
    /**
     * Written by the tournament category callback and read by joinMatch and its callback.
     */
    private Tournament minCostTournament;
    /**
     * When true, the flow ends by joining a match instead of calling completeFlow directly.
     */
    private boolean mStartGameOnFinish = false;

    /**
     * Takes effect only if called before Next is pressed, since the click handler and the
     * callbacks read the flag at that time.
     */
    public void setStartGameOnFinish(boolean mStartGameOnFinish) {
        this.mStartGameOnFinish = mStartGameOnFinish;
    }

    /**
     * Packs the layout, background drawable and fullscreen choice into the arguments, so they
     * survive the fragment being recreated.
     */
    public static PickAvatarFragment newInstance(@LayoutRes int aLayoutID, @DrawableRes int aBackgroundID, boolean aFullscreen) {
        PickAvatarFragment frag = new PickAvatarFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_ID, aLayoutID);
        args.putInt(ARG_BG_ID, aBackgroundID);
        args.putBoolean(ARG_FULLSCREEN, aFullscreen);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // User, preferences and API clients are fetched here because onCreateView reads mUser
        // straight away.
        mPrefs = LanravoUserPreferences.instance(activity);
        mUser = mPrefs.getUser();
        mUserApi = ApiClient.getInstance(activity).user();
        lanravoApi = ApiClient.getInstance(activity).api();
        if (getTargetFragment() instanceof PickAvatarListener) {
            mListener = (PickAvatarListener) getTargetFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        // The inflated layout must contain the background, avatar, username, choose, sign-in and
        // next views looked up below.
        int layoutID = getArguments().getInt(ARG_LAYOUT_ID);
        View result = aInflater.inflate(layoutID, aContainer, false);

        ImageView bg = (ImageView) byId(result, R.id.skz_pick_avatar_bg);
        int bgID = getArguments().getInt(ARG_BG_ID);
        Picasso.with(getActivity()).load(bgID).fit().into(bg);

        mAvatar = (ImageView) byId(result, R.id.skz_avatar);
        mUsername = (EditText) byId(result, R.id.skz_username);

        // The server-side avatar is shown until the user picks a new image.
        Picasso.with(mAvatar.getContext())
               .load(mUser.getAvatarUrl())
               .into(mAvatar);

        mUsername.setText(mUser.getUsername());
        // The username field stays editable only when the stored user may still change the name.
        if (!mUser.getCanUpdateUsername()) {
            mUsername.setEnabled(false);
        }

        byIdWithClick(result, R.id.skz_avatar_choose, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks any app that serves image content to return one, through a chooser. The
                // answer arrives in onActivityResult with SELECT_PICTURE.
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
            }
        });
        byIdWithClick(result, R.id.skz_btn_sign_in, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                SignInFragment frag = new SignInFragment();
                frag.show(getFragmentManager(), "sign in");
            }
        });
        byIdWithClick(result, R.id.skz_btn_next, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {

                // Tracking is initialised and linked to the user only in the production
                // environment.
                if(LanravoPreferences.instance(getActivity()).isProductionEnvironment()) {
                    TrackManager.initTracker(getActivity().getApplicationContext());

                    // Links the tracked device with the current user
                    TrackManager.sendIdentityLinkEvent(mPrefs.getUser().getId());
                }
                // A picked image takes priority: the username change, if any, is sent only after
                // the avatar upload succeeds. A new username over the limit is refused first.
                if (mBitmap != null && (!hasUpdatedUsername() || mUsername.getText().toString().length() <= 26)) {
                    uploadAvatar();
                } else if (hasUpdatedUsername()) {
                    // For example, with or without a picked image, a 27-character new name lands
                    // here and only shows the length alert, and nothing is sent. A 26-character
                    // name goes to updateUsername, or goes through the upload first when an image
                    // was picked.
                    if (mUsername.getText().toString().length() > 26) {
                        GeneralAlertDialog dialog =  GeneralAlertDialog.newInstance(R.string.skz_username_length_exceed_limit, false, true);
                        dialog.show(getFragmentManager());
                    } else {
                        updateUsername();
                    }
                } else {
                    // Nothing to send, so the flow goes straight to the match search or to
                    // completion.
                    if (mStartGameOnFinish) {
                        getTournaments();
                    } else {
                        completeFlow();
                    }
                }
            }
        });

        return result;
    }

    /**
     * The comparison is exact, so a field differing only by case or trailing spaces counts as a
     * change. The stored username must not be null.
     */
    private boolean hasUpdatedUsername() {
        return !mUser.getUsername().equals(mUsername.getText().toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fullscreen dialogs manage their own window. Otherwise the host activity's title is set
        // for the profile edit screen.
        if (getArguments().getBoolean(ARG_FULLSCREEN)) {
            setFullscreen(true);
        } else {
            getActivity().setTitle(R.string.skz_profile_edit_title);
            Timber.d("Title: %s", getActivity().getTitle());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled picks and other request codes are ignored, so mBitmap keeps its previous
        // value.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_PICTURE && data != null) {
                // The chosen image is scaled and center-cropped to 640 by 640 pixels and delivered
                // to mAvatarTarget, not directly into the view.
                Picasso.with(getActivity())
                       .load(data.getData())
                       .resize(640, 640)
                       .centerCrop()
                       .into(mAvatarTarget);
            }
        }

    }

    /**
     * Kept in a field so the target stays strongly reachable while Picasso loads. onPrepareLoad
     * shows the progress modal and both outcomes dismiss it.
     */
    private Target mAvatarTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap aBitmap, Picasso.LoadedFrom from) {
            ProgressModalDialog.dismiss(getFragmentManager());
            // Storing the bitmap is what makes the next Next click upload it.
            mBitmap = aBitmap;
            mAvatar.setImageBitmap(mBitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
            ProgressModalDialog.dismiss(getFragmentManager());
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            ProgressModalDialog.show(getFragmentManager());
        }
    };

    /**
     * The bitmap is written to disk before the progress modal is shown. If writing fails, only the
     * error alert appears and no request is made.
     */
    private void uploadAvatar() {
        try {
            TypedFile imageTypedFile = new TypedFile("image/jpeg", writeBitmapToFile(mBitmap));
            ProgressModalDialog.show(getFragmentManager());
            mUserApi.setAvatar(mUser.getId(), imageTypedFile, getAvatarCallback());
        } catch (IOException e) {
            Timber.e(e, "Failed to upload avatar!");
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true);
            dialog.show(getFragmentManager());
        }
    }

    private File writeBitmapToFile(Bitmap aBitmap) throws IOException {
        // Uses one fixed file in the app's external pictures directory, so each upload overwrites
        // the previous one.
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), "avatar.jpg");
        // mkdirs creates the parent directories and also a directory at the file's own path.
        // delete then removes that directory, or an old avatar file, leaving the path free for the
        // stream.
        file.mkdirs();
        file.delete();
        FileOutputStream out = new FileOutputStream(file);
        // Compressed as JPEG at quality 75, matching the image/jpeg type given to the upload.
        aBitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
        out.flush();
        out.close();
        return file;
    }

    private Callback<User> getAvatarCallback() {
        // A successful upload moves the chain on. The username patch comes before any match search
        // or refresh, so both changes are sent in one Next click.
        return new LanravoCallback<User>(getActivity()) {

            @Override
            public void success(User aUser) {
                if (!isAdded()) {
                    return;
                }
                if (hasUpdatedUsername()) {
                    updateUsername();
                } else {
                    if (mStartGameOnFinish) {
                        getTournaments();
                    } else {
                        // The flow completes once the refresh has answered, so the listener gets
                        // the user with the new avatar.
                        mUserApi.getUser(mUser.getId(), getUserCallback());
                    }
                }
            }

            @Override
            public void failure(LanravoError error) {
                // A detached fragment has no fragment manager to show the alert on, so late
                // responses are dropped.
                if (!isAdded()) {
                    return;
                }
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_update_avatar_error, false, true);
                dialog.show(getFragmentManager());
            }
        };
    }

    /**
     * Used only after an avatar-only change. It refreshes the user so the listener receives the
     * stored avatar URL.
     */
    private Callback<User> getUserCallback() {
        return new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // The user and preferences are updated even when the fragment is detached. Only
                // the UI steps need isAdded.
                mUser = user;
                mPrefs.updateUser(user);
                if (isAdded()) {
                    ProgressModalDialog.dismiss(getFragmentManager());
                    completeFlow();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (!isAdded()) {
                    return;
                }
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_error_updating_user_information, false, true);
                dialog.show(getFragmentManager());
                Timber.e("Failed to update user information after changing avatar");
                ProgressModalDialog.dismiss(getFragmentManager());
                // The flow still completes after a failed refresh, passing the user held before
                // the upload.
                completeFlow();
            }
        };
    }

    private void updateUsername() {
        // Checked again here because the avatar callback can reach this method without going
        // through the click handler's checks.
        if (mUser.getCanUpdateUsername()) {
            UserApi.UserPatch userPatch = new UserApi.UserPatch();
            userPatch.username = mUsername.getText().toString();
            mUserApi.updateUser(mUser.getId(), userPatch, getUpdateUserCallback());
            // The progress modal is shown after the request is queued. The update callback
            // dismisses it.
            ProgressModalDialog.show(getFragmentManager());
        } else {
            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_username_can_change_once, false, true);
            dialog.show(getFragmentManager());
        }
    }

    private Callback<User> getUpdateUserCallback() {
        // The activity and fragment manager are captured now so the callbacks can still reach them
        // when they run.
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        return new Callback<User>() {
            @Override
            public void success(User user, Response response) {
                // Saved before the isAdded check so the stored user reflects the accepted name
                // even if the screen is gone.
                mUser = user;
                mPrefs.updateUser(user);
                if (!isAdded()) {
                    return;
                }
                // When starting a game, the progress modal is left up. getTournaments shows it
                // again and the later callbacks dismiss it.
                if (mStartGameOnFinish) {
                    getTournaments();
                } else {
                    ProgressModalDialog.dismiss(fragmentManager);
                    completeFlow();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Every failure, network errors included, is reported as the username already
                // being taken; after a detach there is nothing to report it on.
                if (!isAdded()) {
                    return;
                }
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(getString(R.string.skz_username_already_exists));
                GeneralAlertDialog.setShowCancelButton(false);
                GeneralAlertDialog.setShowOkButton(true);
                dialog.show(activity.getSupportFragmentManager());
                ProgressModalDialog.dismiss(fragmentManager);
            }
        };
    }

    /**
     * Starts the match path. The categories answer decides whether a match is joined.
     */
    private void getTournaments() {
        ProgressModalDialog.show(getFragmentManager());
        lanravoApi.getTournamentCategories(getTournamentCategoryCallback());
    }

    private Callback<TournamentCategory[]> getTournamentCategoryCallback() {
        final FragmentActivity activity = getActivity();
        final FragmentManager fragmentManager = getFragmentManager();
        return new Callback<TournamentCategory[]>() {

            @Override
            public void success(TournamentCategory[] tournamentCategories, Response response) {
                if (!isAdded()) {
                    return;
                }
                // Only categories whose type is "Z", in any case, are searched; among all their
                // tournaments the lowest Z fee wins and ties keep the earlier one.
                int minCost = Integer.MAX_VALUE;
                for (TournamentCategory tournamentCategory: tournamentCategories) {
                    if (tournamentCategory.getType().equalsIgnoreCase("Z")) {
                        for (Tournament tournament : tournamentCategory.getTournaments()) {
                            // Strict less-than means, for Z fees 5, 0, 0 in that order, minCost
                            // goes 5 then 0, and the first 0-fee tournament is kept.
                            if (tournament.getZFee() < minCost) {
                                minCost = tournament.getZFee();
                                minCostTournament = tournament;
                            }
                        }
                    }
                }
                // A found tournament leads to joinMatch, which keeps the progress modal up.
                // Otherwise the flow ends without a game.
                if (minCostTournament != null) {
                    joinMatch();
                } else {
                    ProgressModalDialog.dismiss(fragmentManager);
                    Timber.e("Can't get Practice tournament!!!");
                    completeFlow();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Dismissed before the isAdded check, through the captured manager, so the modal
                // is closed even after a detach.
                ProgressModalDialog.dismiss(fragmentManager);
                if (!isAdded()) {
                    return;
                }
                GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        // The retry goes through the captured activity's client and builds a fresh
                        // callback. Declining ends the flow without a game.
                        ApiClient.getInstance(activity).api().getTournamentCategories(getTournamentCategoryCallback());
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                        completeFlow();
                    }
                };
                Timber.e(error.getMessage() + " " + error.getMessage());
                // The alert shows the raw error message from the failed request.
                GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(error.getMessage());
                GeneralAlertDialog.setListener(listener);
                dialog.show(activity.getSupportFragmentManager());
            }
        };
    }

    private void joinMatch() {
        ProgressModalDialog.show(getFragmentManager());
        // The join request is built from the current activity and the chosen tournament and sent
        // under this instance's transaction id.
        UserApi.JoinMatch join = new UserApi.JoinMatch(getActivity(), minCostTournament);
        mUserApi.joinMatch(mUser.getId(), requestTransactionId, join, getJoinMatchCallback());
    }

    private Callback<Match> getJoinMatchCallback() {
        final FragmentManager fragmentManager = getFragmentManager();
        return new Callback<Match>() {
            @Override
            public void success(Match match, Response response) {
                ProgressModalDialog.dismiss(fragmentManager);
                if (isAdded()) {
                    LanravoContext.setCurrentMatch(minCostTournament, match);
                    // A non-empty tutorial image URL shows the tutorial dialog with that URL.
                    // Otherwise the game starts directly.
                    if (minCostTournament.getTutorialImageUrl() != null && !"".equals(minCostTournament.getTutorialImageUrl())) {
                        TutorialReadyToPlay frag = new TutorialReadyToPlay();
                        Bundle bundle = new Bundle();
                        bundle.putString("game_image_url", minCostTournament.getTutorialImageUrl());
                        frag.setArguments(bundle);
                        frag.show(getFragmentManager(), "game_image_url");
                    } else {
                        try {
                            // Any exception from starting the game is caught, logged and reported
                            // with an alert, so the screen stays open.
                            GameUtils.startGame(getActivity());
                        } catch (Exception e) {
                            Timber.e(e, getString(R.string.skz_vs_fail_join_match));
                            GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.failed_to_join_match, false, true);
                            dialog.show(PickAvatarFragment.this.getFragmentManager());
                        }
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                ProgressModalDialog.dismiss(fragmentManager);
                // The response can arrive after the fragment is detached; then nothing is shown.
                if (isAdded()) {
                    Timber.e(error, getString(R.string.skz_vs_fail_join_match));
                    placeholderToast(getString(R.string.skz_vs_fail_join_match));
                    // Only network errors offer a retry of the same join. Other failures end the
                    // flow after the toast.
                    if (error.getKind() == RetrofitError.Kind.NETWORK) {
                        GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                            @Override
                            public void onDialogPositiveClick(DialogFragment dialog) {
                                joinMatch();
                            }

                            @Override
                            public void onDialogNegativeClick(DialogFragment dialog) {
                                completeFlow();
                            }
                        };
                        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(error, GeneralAlertDialogType.TIMEOUT_ON_JOIN_MATCH, listener);
                        dialog.show(fragmentManager);
                    } else {
                        completeFlow();
                    }
                }
            }
        };
    }

    /**
     * The dialog is dismissed only in fullscreen mode. The listener, if any, always receives the
     * latest mUser.
     */
    private void completeFlow() {
        if (isFullscreen()) {
            dismiss();
        }
        if (mListener != null) {
            mListener.onPickComplete(mUser);
        }
    }

    /**
     * Implemented by the target fragment to receive the user once the flow finishes.
     */
    public interface PickAvatarListener {
        public void onPickComplete(User aUser);
    }
}
