/*
 * Drives a RecyclerView of tournament-list rows from a list of AdapterItem objects. The row type
 * is chosen by checking the item's class, and each type inflates its own layout and binds its own
 * views. Row actions are passed to the TournamentListener. The row list can be written to a Bundle
 * and rebuilt with the Bundle constructor. The expanded flag hides the header "more" link when the
 * list is already expanded.
 */
package com.lanravo.tournament;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.Tournament;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.BouncyArrowItem;
import com.lanravo.widget.SelectMatchFromCodeButton;
import com.lanravo.widget.SpacerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the rows of the tournament list (category headers, tournaments, highlight arrows, spacers
 * and the match code button) and reports their actions to a {@link TournamentListener}.
 */
public class TournamentAdapter extends RecyclerView.Adapter<TournamentAdapter.ViewHolder>
        implements RecyclerViewFragment.SavesState {

    /** Bundle key of the rows, written by {@link #onSaveInstanceState(Bundle)}. */
    public static final String STATE_ITEMS = ".tournament_items";

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; each must stay distinct.
     */
    static final int TYPE_TOURNAMENT = 0;
    static final int TYPE_HEADER = 1;
    static final int TYPE_ARROW = 2;
    static final int TYPE_SPACER = 3;
    static final int TYPE_MATCH_CODE = 4;

    /**
     * The actions of the tournament list's rows.
     */
    public interface TournamentListener {
        void showSubscribeDialog(Tournament aTournament);

        void launchTournament(Tournament aTournament);

        void inputTournamentCode();

        void launchMore(String aCategoryType);
    }

    /**
     * An ArrayList because putParcelableArrayList needs one; the items must therefore be
     * Parcelable.
     */
    private final ArrayList<AdapterItem> mItems;
    private final TournamentListener mListener;
    /**
     * True when the list is already expanded, in which case no header shows "more".
     */
    private final boolean mExpanded;

    public TournamentAdapter(List<AdapterItem> aItems, TournamentListener aListener, boolean aExpanded) {
        // Copies the list, so later changes to the caller's list do not reach the adapter.
        mItems = new ArrayList<>(aItems);
        mListener = aListener;
        mExpanded = aExpanded;
    }

    /**
     * Rebuilds the rows that {@link #onSaveInstanceState(Bundle)} put into the bundle.
     */
    public TournamentAdapter(Bundle aSavedState, TournamentListener aListener, boolean aExpanded) {
        this(readItems(aSavedState), aListener, aExpanded);
    }

    private static List<AdapterItem> readItems(Bundle aSavedState) {
        // A bundle without the key gives an empty adapter rather than a null list.
        ArrayList<AdapterItem> items = aSavedState.getParcelableArrayList(STATE_ITEMS);
        return items == null ? new ArrayList<AdapterItem>() : items;
    }

    /**
     * Puts the rows into the bundle, for the Bundle constructor.
     */
    @Override
    public void onSaveInstanceState(Bundle aState) {
        // Stores the adapter's own list; changes to it before the bundle is written out are
        // included.
        aState.putParcelableArrayList(STATE_ITEMS, mItems);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int aPosition) {
        // Any item that is none of the four checked classes counts as a tournament.
        // onBindViewHolder then casts it to TournamentItem, so every such item must be one.
        AdapterItem item = mItems.get(aPosition);
        if (item instanceof TournamentHeaderItem) {
            return TYPE_HEADER;
        } else if (item instanceof BouncyArrowItem) {
            return TYPE_ARROW;
        } else if (item instanceof SpacerItem) {
            return TYPE_SPACER;
        } else if (item instanceof SelectMatchFromCodeButton) {
            return TYPE_MATCH_CODE;
        }
        return TYPE_TOURNAMENT;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup aParent, int aViewType) {
        int layout;
        // Each view type maps to one layout; unknown types fall back to the tournament row.
        switch (aViewType) {
            case TYPE_HEADER:
                layout = R.layout.item_tournament_header;
                break;
            case TYPE_ARROW:
                layout = R.layout.item_tournament_arrow;
                break;
            case TYPE_SPACER:
                layout = R.layout.item_tournament_spacer;
                break;
            case TYPE_MATCH_CODE:
                layout = R.layout.item_tournament_match_code;
                break;
            default:
                layout = R.layout.item_tournament;
        }
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new ViewHolder(LayoutInflater.from(aParent.getContext()).inflate(layout, aParent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder aHolder, int aPosition) {
        AdapterItem item = mItems.get(aPosition);
        View view = aHolder.itemView;
        // Spacer rows reach the default case and need no binding beyond their layout.
        switch (getItemViewType(aPosition)) {
            case TYPE_HEADER:
                bindHeader(view, (TournamentHeaderItem) item);
                break;
            case TYPE_ARROW:
                ((TextView) view.findViewById(R.id.tournament_arrow_text)).setText(((BouncyArrowItem) item).getHighlightText());
                break;
            case TYPE_MATCH_CODE:
                // The click listener is set again on every bind, replacing the one from the row's
                // previous use.
                view.findViewById(R.id.tournament_match_code_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View aView) {
                        mListener.inputTournamentCode();
                    }
                });
                break;
            case TYPE_TOURNAMENT:
                bindTournament(view, ((TournamentItem) item).getTournament());
                break;
            default:
                break;
        }
    }

    private void bindHeader(View aView, final TournamentHeaderItem aHeader) {
        TextView title = (TextView) aView.findViewById(R.id.tournament_header_title);
        title.setText(aHeader.getName());
        // The icon goes on the left of the title, with no drawable on the other three sides.
        title.setCompoundDrawablesWithIntrinsicBounds(TournamentHeaderItem.getIcon(aHeader.getType()), 0, 0, 0);
        // Only the category list shows one tournament per category, so only it offers "more".
        View more = aView.findViewById(R.id.tournament_header_more);
        // For example, a header for 3 tournaments in the collapsed list shows "more", but a header
        // for 1, or any header in the expanded list, hides it.
        more.setVisibility(!mExpanded && aHeader.getTournamentCount() > 1 ? View.VISIBLE : View.GONE);
        // The listener is attached even when the link is hidden; a hidden view takes no clicks.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mListener.launchMore(aHeader.getType());
            }
        });
    }

    /**
     * Fills one tournament row: name, fee, prize, a play button and an optional subscribe button.
     */
    private void bindTournament(View aView, final Tournament aTournament) {
        Context context = aView.getContext();
        ((TextView) aView.findViewById(R.id.tournament_name)).setText(aTournament.getName());
        String fee;
        // A cash fee takes priority. For example, a cash fee of 2 with a Z fee of 100 shows only
        // the cash fee, and both at 0 shows the free text.
        if (aTournament.getCashFee() > 0) {
            fee = context.getString(R.string.tournament_fee_cash, aTournament.getCashFee());
        } else if (aTournament.getZFee() > 0) {
            fee = context.getString(R.string.tournament_fee_z, aTournament.getZFee());
        } else {
            fee = context.getString(R.string.tournament_fee_free);
        }
        ((TextView) aView.findViewById(R.id.tournament_fee)).setText(fee);
        // A Z prize shows in Z, as the result screen shows it.
        String prize = aTournament.getTotalCashPrize() <= 0 && aTournament.getTotalZPrize() > 0
                ? context.getString(R.string.plow_prize_z, aTournament.getTotalZPrize())
                : context.getString(R.string.tournament_prize, aTournament.getTotalCashPrize());
        ((TextView) aView.findViewById(R.id.tournament_prize)).setText(prize);

        aView.findViewById(R.id.tournament_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mListener.launchTournament(aTournament);
            }
        });
        View subscribe = aView.findViewById(R.id.tournament_subscribe);
        // Visible only when the tournament is marked live and also carries live-event data;
        // otherwise the button is hidden.
        subscribe.setVisibility(aTournament.isLiveEvent() && aTournament.getLiveEvent() != null ? View.VISIBLE : View.GONE);
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                mListener.showSubscribeDialog(aTournament);
            }
        });
    }

    /** Holds a row's view; rows look their views up when bound. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds no view references; bind looks up the views inside the row each time.
         */
        public ViewHolder(View aView) {
            super(aView);
        }
    }
}
