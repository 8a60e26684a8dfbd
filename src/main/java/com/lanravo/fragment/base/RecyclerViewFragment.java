package com.lanravo.fragment.base;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

/**
 * Base of the screens built around one RecyclerView: it holds the list and its adapter, and lets
 * an adapter that keeps state write it into the saved state.
 */
public abstract class RecyclerViewFragment extends BaseLanravoFragment {

    /**
     * An adapter that can be rebuilt from the Bundle it writes here.
     */
    public interface SavesState {
        void onSaveInstanceState(Bundle aState);
    }

    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;

    public void setRecyclerView(RecyclerView aRecyclerView) {
        mRecyclerView = aRecyclerView;
        if (mAdapter != null) {
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setAdapter(RecyclerView.Adapter aAdapter) {
        mAdapter = aAdapter;
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(aAdapter);
        }
    }

    /**
     * Replaces the adapter, keeping the views the list already has where it can.
     */
    public void swapAdapter(RecyclerView.Adapter aAdapter) {
        mAdapter = aAdapter;
        if (mRecyclerView != null) {
            mRecyclerView.swapAdapter(aAdapter, false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle aState) {
        super.onSaveInstanceState(aState);
        if (mAdapter instanceof SavesState) {
            ((SavesState) mAdapter).onSaveInstanceState(aState);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRecyclerView = null;
    }
}
