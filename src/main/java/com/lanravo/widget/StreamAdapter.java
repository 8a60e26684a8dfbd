package com.lanravo.widget;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.Match;
import com.lanravo.stream.MatchStreamItem;

import java.util.ArrayList;

/**
 * RecyclerView adapter over a list of stream items. Subclasses create the row holders for the view
 * types: 1 pending, 2 completed, 3 cancelled, 4 your turn.
 */
public abstract class StreamAdapter extends RecyclerView.Adapter<StreamAdapter.ViewHolder>
        implements RecyclerViewFragment.SavesState {

    private static final String ITEMS = ".stream_items";

    private final ArrayList<AdapterItem> mItems;

    /**
     * Plays a match.
     */
    public interface MatchListener {
        void launchMatch(Match match);
    }

    /**
     * Shows the replay of a match.
     */
    public interface ReplayListener {
        void launchReplay(Match match);
    }

    /**
     * A row that shows one stream item.
     */
    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View aView) {
            super(aView);
        }

        public abstract void bind(AdapterItem aItem);
    }

    public StreamAdapter() {
        this(new ArrayList<AdapterItem>());
    }

    public StreamAdapter(ArrayList<AdapterItem> aItems) {
        mItems = aItems;
    }

    /**
     * Rebuilds the items written by onSaveInstanceState; none when the bundle holds none.
     */
    public StreamAdapter(Bundle aSavedState) {
        ArrayList<AdapterItem> items = aSavedState.getParcelableArrayList(ITEMS);
        mItems = items == null ? new ArrayList<AdapterItem>() : items;
    }

    @Override
    public void onSaveInstanceState(Bundle aOutState) {
        aOutState.putParcelableArrayList(ITEMS, mItems);
    }

    public static View inflate(ViewGroup aParent, int aLayoutRes) {
        return LayoutInflater.from(aParent.getContext()).inflate(aLayoutRes, aParent, false);
    }

    @Override
    public int getItemViewType(int aPosition) {
        return ((MatchStreamItem) mItems.get(aPosition)).getViewType();
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, int aPosition) {
        aHolder.bind(mItems.get(aPosition));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
