package com.lanravo.trophies;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.Trophy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists trophies with their name, progress and claim state; an AWARDED trophy's claim button is
 * passed to the OnTrophyClickListener.
 */
public class TrophyAdapter extends RecyclerView.Adapter<TrophyAdapter.TrophyViewHolder>
        implements RecyclerViewFragment.SavesState {

    /**
     * Key of the trophies this adapter shows, in the saved state.
     */
    private static final String SAVED_TROPHIES = ".adapterTrophies";

    public interface OnTrophyClickListener {
        void onTrophyClaim(Trophy aTrophy);
    }

    private final Context mContext;
    private final List<Trophy> mTrophies = new ArrayList<Trophy>();
    private final OnTrophyClickListener mListener;

    public TrophyAdapter(Context aContext, Trophy[] aTrophies, OnTrophyClickListener aListener) {
        mContext = aContext;
        mListener = aListener;
        for (Trophy trophy : aTrophies) {
            mTrophies.add(trophy);
        }
    }

    /**
     * Rebuilds the list written by onSaveInstanceState; none saved gives an empty list.
     */
    public TrophyAdapter(Context aContext, Bundle aSavedState, OnTrophyClickListener aListener) {
        mContext = aContext;
        mListener = aListener;
        Parcelable[] saved = aSavedState.getParcelableArray(SAVED_TROPHIES);
        if (saved != null) {
            for (Parcelable trophy : saved) {
                mTrophies.add((Trophy) trophy);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle aState) {
        aState.putParcelableArray(SAVED_TROPHIES, mTrophies.toArray(new Trophy[mTrophies.size()]));
    }

    @Override
    public TrophyViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        View view = LayoutInflater.from(aParent.getContext()).inflate(R.layout.trophy_item, aParent, false);
        return new TrophyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TrophyViewHolder aHolder, int aPosition) {
        final Trophy trophy = mTrophies.get(aPosition);
        aHolder.mName.setText(trophy.getName());
        aHolder.mDescription.setText(trophy.getDescription());
        aHolder.mProgress.setMax(trophy.getGoal());
        aHolder.mProgress.setProgress(trophy.getProgress());
        aHolder.mProgressLabel.setText(mContext.getString(R.string.trophy_progress_format,
                trophy.getProgress(), trophy.getGoal()));
        Picasso.with(mContext).load(trophy.getImageUrl()).into(aHolder.mImage);

        if (trophy.isAwarded()) {
            aHolder.mClaim.setText(R.string.trophy_claim);
            aHolder.mClaim.setEnabled(true);
        } else if (trophy.isClaimed()) {
            aHolder.mClaim.setText(R.string.trophy_claimed);
            aHolder.mClaim.setEnabled(false);
        } else {
            aHolder.mClaim.setText(R.string.trophy_in_progress);
            aHolder.mClaim.setEnabled(false);
        }
        aHolder.mClaim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                if (mListener != null) {
                    mListener.onTrophyClaim(trophy);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTrophies.size();
    }

    /**
     * Views of one trophy_item row.
     */
    static class TrophyViewHolder extends RecyclerView.ViewHolder {
        final ImageView mImage;
        final TextView mName;
        final TextView mDescription;
        final ProgressBar mProgress;
        final TextView mProgressLabel;
        final Button mClaim;

        TrophyViewHolder(View aView) {
            super(aView);
            mImage = (ImageView) aView.findViewById(R.id.trophy_item_image);
            mName = (TextView) aView.findViewById(R.id.trophy_item_name);
            mDescription = (TextView) aView.findViewById(R.id.trophy_item_description);
            mProgress = (ProgressBar) aView.findViewById(R.id.trophy_item_progress);
            mProgressLabel = (TextView) aView.findViewById(R.id.trophy_item_progress_lbl);
            mClaim = (Button) aView.findViewById(R.id.trophy_item_claim);
        }
    }
}
