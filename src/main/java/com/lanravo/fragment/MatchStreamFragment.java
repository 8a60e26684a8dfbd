/*
 * Shows how many of the user's stored matches fall into three groups and keeps the counts current.
 * onCreateView binds the three text views, and each gets a click listener that carries its
 * MatchType. onResume registers this fragment on the event bus and reads the counts, and onPause
 * unregisters it, so matches-loaded events arrive only while the fragment is resumed. showCounts
 * runs three database queries and formats each count into the same string resource. A click hands
 * the group's type to the parent HomeFragment, when that is the parent.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.api.SingletonBus;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.model.Match;
import com.lanravo.model.events.MatchesLoadedEvent;
import com.lanravo.stream.MatchType;
import com.squareup.otto.Subscribe;

/**
 * The home screen's match stream: how many of the user's matches are their turn, pending or
 * completed, from the local database. A group opens its filtered list.
 */
public class MatchStreamFragment extends BaseLanravoFragment {

    private TextView mYourTurn;
    private TextView mPending;
    private TextView mCompleted;

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        View view = aInflater.inflate(R.layout.fragment_match_stream, aContainer, false);
        mYourTurn = byIdWithClick(view, R.id.stream_your_turn, new ListListener(MatchType.YOUR_TURN));
        mPending = byIdWithClick(view, R.id.stream_pending, new ListListener(MatchType.PENDING));
        mCompleted = byIdWithClick(view, R.id.stream_completed, new ListListener(MatchType.COMPLETED));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events posted while paused are missed, so the counts are read again here rather than
        // relying on the bus alone.
        SingletonBus.INSTANCE.register(this);
        showCounts();
    }

    @Override
    public void onPause() {
        super.onPause();
        SingletonBus.INSTANCE.unregister(this);
    }

    /**
     * The user's matches were stored again, so the counts are read again.
     */
    @Subscribe
    public void onMatchesLoaded(MatchesLoadedEvent aEvent) {
        // The text views exist only once onCreateView has run, so an event that arrives without a
        // view is ignored.
        if (getView() != null) {
            showCounts();
        }
    }

    private void showCounts() {
        LanravoDBHelper db = LanravoDBHelper.getInstance(getActivity());
        // Each count loads the whole matching list and takes its size.
        int yourTurn = db.query(Match.class).where("category = ?", "YOUR_TURN").list().size();
        int pending = db.query(Match.class).where("category = ?", "PENDING").list().size();
        // Canceled matches are counted with completed ones: 3 completed and 1 canceled show as 4.
        int completed = db.query(Match.class).where("category = ?", "COMPLETED").or("category = ?", "CANCELED")
                .list().size();
        mYourTurn.setText(getString(R.string.stream_group, getString(R.string.your_turn), yourTurn));
        mPending.setText(getString(R.string.stream_group, getString(R.string.pending), pending));
        mCompleted.setText(getString(R.string.stream_group, getString(R.string.complete), completed));
    }

    private class ListListener implements View.OnClickListener {
        private final MatchType mType;

        ListListener(MatchType aType) {
            mType = aType;
        }

        @Override
        public void onClick(View aView) {
            // With any other parent, or none, a click does nothing.
            if (getParentFragment() instanceof HomeFragment) {
                ((HomeFragment) getParentFragment()).showList(mType);
            }
        }
    }
}
