/*
 * Lists the store's products filtered by page. onCreateView wires the three page buttons and draws
 * the current page at once, then fetches the store. The reply is kept in mStore and the page is
 * drawn again. changePage is the single drawing path: it marks the selected button and rebuilds
 * the list from mStore, using PAGE_TYPES as the filter. A tutorial listener, if set, is told once
 * whether the store loaded.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.model.Store;
import com.lanravo.tutorial.TutorialStoreCash;
import com.lanravo.util.LanravoUserPreferences;

import java.util.ArrayList;

import retrofit.LanravoError;

/**
 * The Store tab: what the store sells, in three pages: Z packs (0), everything (1) and cash
 * deposits (2).
 */
public class StoreFragment extends BaseHomeFragment {

    private static final String ARG_SEEN = ".seen";
    private static final String ARG_PAGE = ".page";
    /**
     * PAGE_BUTTONS and PAGE_TYPES are indexed by the same page number, so they must keep the same
     * length and order. A null type means the page shows every product.
     */
    private static final int[] PAGE_BUTTONS = {R.id.skz_btn_store_z, R.id.skz_btn_store_all, R.id.skz_btn_store_cash};
    private static final String[] PAGE_TYPES = {"Z", null, "CASH"};

    private int mPage;
    private Store mStore;
    private View mRootView;
    private TutorialStoreCash.StoreTutorialListener mStoreTutorialListener;

    /**
     * @param aSeen whether the user has opened the store before
     * @param aPage the page to open
     */
    public static StoreFragment newInstance(boolean aSeen, int aPage) {
        StoreFragment frag = new StoreFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SEEN, aSeen);
        args.putInt(ARG_PAGE, aPage);
        frag.setArguments(args);
        return frag;
    }

    /**
     * The tutorial waiting for the store: told once the store is shown, or that it must stop when
     * the store cannot be loaded.
     */
    public void setStoreTutorialListener(TutorialStoreCash.StoreTutorialListener aListener) {
        mStoreTutorialListener = aListener;
    }

    @Override
    public void onCreate(Bundle aSavedState) {
        super.onCreate(aSavedState);
        // Page 1 is the default when the argument is missing.
        mPage = getArguments().getInt(ARG_PAGE, 1);
        // The first time the store is opened, the store tab is recorded as seen.
        if (!getArguments().getBoolean(ARG_SEEN)) {
            LanravoUserPreferences.instance(getActivity()).setSeenTab(HomeFragment.Tab.STORE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        super.onCreateView(aInflater, aContainer, aSavedState);
        mRootView = aInflater.inflate(R.layout.fragment_store, aContainer, false);
        for (int i = 0; i < PAGE_BUTTONS.length; i++) {
            final int page = i;
            byIdWithClick(mRootView, PAGE_BUTTONS[i], new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePage(page);
                }
            });
        }
        // On first creation mStore is still null, so this draws an empty list until the reply
        // arrives. If the view is rebuilt after a load, the kept store shows at once.
        changePage(mPage);
        ApiClient.getInstance(getActivity()).api().getStore(new LanravoCallback<Store>(getActivity()) {
            @Override
            public void success(Store aStore) {
                mStore = aStore;
                // A reply that arrives without a view keeps the store for the next view but draws
                // nothing.
                if (getView() != null) {
                    changePage(mPage);
                }
                if (mStoreTutorialListener != null) {
                    mStoreTutorialListener.onStoreFragmentInitialized();
                    // The listener is cleared so the tutorial hears about the load only once,
                    // whichever callback runs.
                    mStoreTutorialListener = null;
                }
            }

            @Override
            public void failure(LanravoError aError) {
                if (mStoreTutorialListener != null) {
                    mStoreTutorialListener.onTutorialCanceled();
                    mStoreTutorialListener = null;
                }
            }
        });
        return mRootView;
    }

    /**
     * Shows a page: 0 Z packs, 1 everything, 2 cash deposits.
     */
    public void changePage(int aPage) {
        // Called before the view exists, this only records the page for onCreateView to draw.
        // aPage must be 0, 1 or 2, because it indexes PAGE_TYPES once the store is loaded.
        mPage = aPage;
        if (mRootView == null) {
            return;
        }
        for (int i = 0; i < PAGE_BUTTONS.length; i++) {
            mRootView.findViewById(PAGE_BUTTONS[i]).setSelected(i == aPage);
        }
        ArrayList<String> rows = new ArrayList<>();
        if (mStore != null) {
            for (Store.Product product : mStore.getProducts()) {
                // The type comparison ignores case, so page 2 admits a product typed "cash". A
                // product with a null type matches no type and appears only on page 1.
                if (PAGE_TYPES[aPage] == null || PAGE_TYPES[aPage].equalsIgnoreCase(product.getType())) {
                    rows.add(getString(R.string.store_product, product.getName(), product.getPrice()));
                }
            }
        }
        ListView list = byId(mRootView, R.id.store_products);
        // Each call sets a new adapter, replacing the previous rows.
        list.setAdapter(new ArrayAdapter<>(mRootView.getContext(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public String getTitle() {
        return getString(R.string.home_tab_store);
    }
}
