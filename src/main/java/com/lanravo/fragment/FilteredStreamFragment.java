/*
 * Shows one category of the user's matches as a scrolling list, where the category is the
 * MatchType stored under "type" in the fragment arguments. A background StreamLoader reads the
 * matching rows from the local database, attaches each match's players, and hands the list to
 * onLoadFinished, which swaps in a new adapter. Taps on rows come back to this fragment through
 * the four listener interfaces it implements. Those callbacks start activities, switch the
 * parent's tab or navigate inside HomeActivity. Deleting a match restarts the loader so the list
 * is read again.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.EventScoreboardActivity;
import com.lanravo.activity.HomeActivity;
import com.lanravo.activity.PLOWActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.db.LanravoDBHelper;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.Match;
import com.lanravo.model.Player;
import com.lanravo.model.events.UserUpdateEvent;
import com.lanravo.stream.CancelledViewHolder;
import com.lanravo.stream.CompleteViewHolder;
import com.lanravo.stream.MatchStreamItem;
import com.lanravo.stream.MatchStreamItemViewHolder;
import com.lanravo.stream.MatchType;
import com.lanravo.stream.PendingViewHolder;
import com.lanravo.stream.YourTurnViewHolder;
import com.lanravo.util.BusProvider;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;
import com.squareup.picasso.Picasso;

import io.vokal.soong.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Fragment which shows a stream for a specific MatchType
 */
public class FilteredStreamFragment extends RecyclerViewFragment implements LoaderManager.LoaderCallbacks<ArrayList<AdapterItem>>,
        StreamAdapter.MatchListener, StreamAdapter.ReplayListener, CompleteViewHolder.StreamButtonsListener, YourTurnViewHolder.CustomLeaderboardListener
{

    /**
     * Create a new {@link com.lanravo.fragment.FilteredStreamFragment} for a specific {@link com.lanravo.stream.MatchType}
     * @param type type to filter on
     * @return new FilteredStreamFragment
     */
    public static FilteredStreamFragment newInstance(MatchType type)
    {
        // The type travels as a Parcelable argument, so it is kept when the fragment is
        // re-created. onCreateView and onCreateLoader both read it back under the same "type" key.
        FilteredStreamFragment frag = new FilteredStreamFragment();
        Bundle b = new Bundle();
        b.putParcelable("type", type);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public void showReplays(Match match)
    {
        // getActivity is null once the fragment is detached; the replay screen then simply does
        // not open.
        if (getActivity() != null) {
            Intent plow = new Intent(getActivity(), PLOWActivity.class);
            plow.putExtra("plow_match", match);
            plow.putExtra("plow_type", PLOWActivity.SHOW_REPLAY);
            getActivity().startActivity(plow);
        }
    }

    @Override
    public void launchReplay(Match match)
    {
        // Navigation only works under HomeActivity: it goes back home first and then pushes the
        // replay viewer. Under any other host, or when detached, the tap does nothing.
        if (this.getActivity() != null && this.getActivity() instanceof HomeActivity) {
            ((HomeActivity)this.getActivity()).navigateHome();
            ((HomeActivity)this.getActivity()).navigateTo(WatchReplayFragment.newInstance(match));
        }
    }

    @Override
    public void showTournamentsList(Match match)
    {
        // Jump to the PLAY tab
        HomeFragment stream = (HomeFragment) getParentFragment();
        // Requires this fragment to be nested in a HomeFragment, because the parent is cast
        // without a check. The match argument is not used here.
        stream.switchToTab(HomeFragment.Tab.PLAY, null, true);
    }

    @Override
    public void showLeaderboards(Match match)
    {
        if (getActivity() != null) {
            // Uses the same null guard as showReplays. The match goes under the same "plow_match"
            // key that the replay screen is given.
            Intent plow = new Intent(getActivity(), EventScoreboardActivity.class);
            plow.putExtra("plow_match", match);
            getActivity().startActivity(plow);
        }
    }

    @Override
	public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState)
    {
		// The base class's view is discarded. This fragment inflates its own layout and then
		// registers that layout's RecyclerView with the base class.
		super.onCreateView(aInflater, aContainer, aSavedState);
		
		View result = aInflater.inflate(R.layout.fragment_match_stream_filtered, aContainer, false);

        ImageView bg = byId(result, R.id.skz_stream_filtered_bg);
        // Picasso's fit() scales the drawable to the ImageView's measured size, and waits for
        // layout if the view has not been measured yet.
        Picasso.with(getActivity()).load(R.drawable.bg_app).fit().into(bg);

        TextView title = byId(result, R.id.title);
        MatchType type = getArguments().getParcelable("type");
        // Only the three filter types set a title; any other MatchType value leaves the layout's
        // default text.
        switch (type) {
            case COMPLETED:
                title.setText(R.string.complete);
                break;
            case YOUR_TURN:
                title.setText(R.string.your_turn);
                break;
            case PENDING:
                title.setText(R.string.pending);
                break;
        }

        byIdWithClick(result, R.id.close, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                // The fragment is expected to sit on its parent's child back stack.
                // popBackStackImmediate runs the pop at once instead of queuing it.
                if (getParentFragment() != null) {
                    getParentFragment().getChildFragmentManager().popBackStackImmediate();
                }
            }
        });

		setRecyclerView(byId(result, R.id.match_stream));
        getRecyclerView().setLayoutManager(new LinearLayoutManager(getActivity()));

        // With saved state, the adapter rebuilds its items from the bundle, so rows show before
        // the loader delivers fresh data. Otherwise it is created without items until
        // onLoadFinished. The four this arguments fill the match, replay, stream-buttons and
        // custom-leaderboard listener roles.
        if (aSavedState != null) {
            setAdapter(new MatchStreamAdapter(aSavedState, this, this, this, this));
        } else {
            setAdapter(new MatchStreamAdapter(this, this, this, this));
        }

		return result;
	}

    @Override public void onActivityCreated(Bundle aState)
    {
        super.onActivityCreated(aState);
        // Loader id 0 is the only loader here. initLoader reuses an existing loader with that id
        // across configuration changes, and the arguments carry the MatchType to onCreateLoader.
        getLoaderManager().initLoader(0, getArguments(), this);
    }

    @Override
    public void launchMatch(Match match)
    {
        // Only HomeActivity can start a match; under other hosts the tap is ignored.
        if (getActivity() != null && getActivity() instanceof HomeActivity) {
            ((HomeActivity)getActivity()).startMatch(null, match);
        }
    }

    @Override
    public void deleteAndRefreshMatches(String matchId)
    {
        // Steps in order: ask the server to delete the match, refresh the user's matches, re-read
        // the local list through a new loader, then post a UserUpdateEvent on the shared bus so
        // other subscribers can react.
        ApiClient client = ApiClient.getInstance(getActivity());
        client.deleteMatch(matchId);
        client.updateUserMatches(null);
    	getLoaderManager().restartLoader(0, getArguments(), this);
    	BusProvider.getInstance().post(new UserUpdateEvent());
    }

    @Override
    public Loader<ArrayList<AdapterItem>> onCreateLoader(int id, Bundle args)
    {
        // args is the fragment's argument bundle passed to initLoader or restartLoader, so the
        // type is the one given to newInstance.
        MatchType type = args.getParcelable("type");
        return new StreamLoader(getActivity(), type);
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<AdapterItem>> loader, ArrayList<AdapterItem> data)
    {
    	// Each load replaces the whole adapter rather than updating items, so the list is rebuilt
    	// from the fresh ArrayList.
    	setAdapter(new MatchStreamAdapter(data, this, this, this, this));
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<AdapterItem>> loader)
    {
        // When the loader's data is released, an adapter with no supplied items takes its place so
        // no row refers to the old list.
        setAdapter(new MatchStreamAdapter(this, this, this, this));
    }

    /**
     * Static nested adapter, so it holds no hidden reference to the fragment; the fragment is
     * passed in explicitly for each listener role. All three constructors differ only in where the
     * initial items come from.
     */
    private static class MatchStreamAdapter extends StreamAdapter {

        MatchListener matchListener;
        ReplayListener replayListener;
        CompleteViewHolder.StreamButtonsListener streamButtonsListener;
        YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener;

        public MatchStreamAdapter(MatchListener matchListener, ReplayListener replayListener,
                                      CompleteViewHolder.StreamButtonsListener streamButtonsListener,
                                      YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener) {
            this.matchListener = matchListener;
            this.replayListener = replayListener;
            this.streamButtonsListener = streamButtonsListener;
            this.customLeaderboardListener = customLeaderboardListener;
        }

        public MatchStreamAdapter(ArrayList<AdapterItem> aItems, MatchListener matchListener, ReplayListener replayListener,
                                      CompleteViewHolder.StreamButtonsListener streamButtonsListener,
                                      YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener) {
            super(aItems);
            this.matchListener = matchListener;
            this.replayListener = replayListener;
            this.streamButtonsListener = streamButtonsListener;
            this.customLeaderboardListener = customLeaderboardListener;
        }

        public MatchStreamAdapter(Bundle aBundle, MatchListener matchListener, ReplayListener replayListener,
                                  CompleteViewHolder.StreamButtonsListener streamButtonsListener,
                                  YourTurnViewHolder.CustomLeaderboardListener customLeaderboardListener) {

            super(aBundle);
            this.matchListener = matchListener;
            this.replayListener = replayListener;
            this.streamButtonsListener = streamButtonsListener;
            this.customLeaderboardListener = customLeaderboardListener;
        }

        @Override public ViewHolder onCreateViewHolder(ViewGroup parent, int type)
        {
            // View types map as the inline comment shows. Any other type leaves holder null and
            // returns it.
            MatchStreamItemViewHolder holder = null;
            // view types: 1 pending, 2 completed, 3 cancelled, 4 your turn
            switch (type) {
                case 1:
                    // Each holder is an anonymous subclass whose setBackground does nothing, so
                    // filtered rows skip that background step. Listeners differ per row kind:
                    // pending rows get only stream buttons, completed rows get all four, cancelled
                    // rows get none, and your-turn rows get match and custom leaderboard.
                    holder = new PendingViewHolder(inflate(parent, R.layout.stream_match_pending), streamButtonsListener) {
                        @Override public void setBackground(boolean last) {}
                    };
                    break;
                case 2:
                    holder = new CompleteViewHolder(inflate(parent, R.layout.stream_match_completed), matchListener,
                            replayListener, streamButtonsListener, customLeaderboardListener) {
                        @Override public void setBackground(boolean last) {}
                    };
                    break;
                case 3:
                    holder = new CancelledViewHolder(inflate(parent, R.layout.stream_match_cancelled)) {
                        @Override public void setBackground(boolean last) {}
                    };
                    break;
                case 4:
                    holder = new YourTurnViewHolder(inflate(parent, R.layout.stream_match_rematch), matchListener, customLeaderboardListener) {
                        @Override public void setBackground(boolean last) {}
                    };
                    break;
            }
            return holder;
        }
    }

    /**
     * Loads the rows for one MatchType off the main thread. It gets the database helper from the
     * context at construction, and a new one is built for each onCreateLoader.
     */
    private static class StreamLoader extends AsyncTaskLoader<ArrayList<AdapterItem>>
    {
        private LanravoDBHelper mDb;
        private MatchType type;


        public StreamLoader(Context context, MatchType type)
        {
            super(context);
            mDb = LanravoDBHelper.getInstance(context);
            this.type = type;
        }

        @Override public ArrayList<AdapterItem> loadInBackground()
        {
            ArrayList<AdapterItem> contents = new ArrayList<AdapterItem>();
            // COMPLETED also takes rows whose category is "CANCELED", so the completed list
            // includes canceled matches. The other two types match only their own category string.
            QueryBuilder all = mDb.query(Match.class);
            switch (this.type) {
                case COMPLETED:
                    all.where("category = ?", "COMPLETED")
                       .or("category = ?", "CANCELED");
                    break;
                case YOUR_TURN:
                    all.where("category = ?", "YOUR_TURN");
                    break;
                case PENDING:
                    all.where("category = ?", "PENDING");
                    break;
            }
            // For any MatchType not named in the switch, no where clause is added before the query
            // runs.
            addGroup(contents, all, this.type);
            return contents;
        }

        public void addGroup(ArrayList<AdapterItem> contents, QueryBuilder builder, MatchType type)
        {
            // Rows come out in the reverse of the query's order. Each match then gets its players
            // from a separate query on matchRemoteId equal to the match id, one query per match.
            // The last row is flagged through !iterator.hasNext(): for matches A, B, C after
            // reversal, only C is passed true.
            List<Match> matches = builder.list();
            Collections.reverse(matches);
            for (Iterator<Match> iterator = matches.listIterator(); iterator.hasNext(); ) {
                Match m = iterator.next();
                List<Player> players = mDb.query(Player.class).where("matchRemoteId = ?", m.getId()).list();
                m.setPlayers(players);
                contents.add(new MatchStreamItem(m, type, !iterator.hasNext()));
            }
        }

        @Override protected void onStartLoading()
        {
            // Every start of loading forces a fresh read, and no previous result is kept and
            // redelivered. Returning to the fragment therefore always queries the database again.
            forceLoad();
        }

        @Override public void forceLoad()
        {
            super.forceLoad();
        }

    }
}
