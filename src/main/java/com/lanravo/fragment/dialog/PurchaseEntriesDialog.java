/*
 * Shows a live event's valid ticket offers as a list in a dialog and passes the chosen one to a
 * listener. The live event travels in the arguments, while the context and listener are plain
 * fields set by the caller. After a re-creation the context therefore falls back to the activity,
 * and a choice reaches no listener until one is set again.
 */
package com.lanravo.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import com.lanravo.R;
import com.lanravo.model.Tournament;

import java.util.List;

/**
 * Lists the valid entry offers of a live event; choosing one hands it to the listener to buy.
 */
public class PurchaseEntriesDialog extends DialogFragment {

    /**
     * Argument key for the parcelled live event.
     */
    private static final String ARG_LIVE_EVENT = "liveEvent";

    /**
     * Told which offer the player chose.
     */
    public interface PurchaseEntriesListener {
        void confirmPurchase(Tournament.LiveEvent.TicketOffer aOffer);
    }

    private Context mContext;
    private PurchaseEntriesListener mListener;

    public static PurchaseEntriesDialog newInstance(Tournament.LiveEvent aLiveEvent) {
        PurchaseEntriesDialog dialog = new PurchaseEntriesDialog();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LIVE_EVENT, aLiveEvent);
        dialog.setArguments(args);
        return dialog;
    }

    /** The context the dialog is built with. */
    public void setContect(Context aContext) {
        mContext = aContext;
    }

    public void setPurchaseEntriesListener(PurchaseEntriesListener aListener) {
        mListener = aListener;
    }

    public void show(FragmentManager aManager) {
        show(aManager, "purchaseEntries");
    }

    @Override
    public Dialog onCreateDialog(Bundle aState) {
        // A context set through the setter wins; otherwise the hosting activity is used.
        Context context = mContext != null ? mContext : getActivity();
        Tournament.LiveEvent liveEvent = getArguments().getParcelable(ARG_LIVE_EVENT);
        final List<Tournament.LiveEvent.TicketOffer> offers = liveEvent.getValidOffers();
        String[] labels = new String[offers.size()];
        // Labels follow the order of the offers list, so a pressed row's index picks the matching
        // offer: with offers A and B, pressing the second row hands B to the listener.
        for (int i = 0; i < labels.length; i++) {
            Tournament.LiveEvent.TicketOffer offer = offers.get(i);
            // Each label formats the offer's name, entry count and price into one localized
            // string.
            labels[i] = context.getString(R.string.purchase_entries_offer, offer.getName(), offer.getEntries(), offer.getPrice());
        }
        // Cancel only closes the dialog; the listener hears nothing.
        return new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.purchase_entries_title, liveEvent.getName()))
                .setItems(labels, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface aDialog, int aWhich) {
                        if (mListener != null) {
                            mListener.confirmPurchase(offers.get(aWhich));
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
