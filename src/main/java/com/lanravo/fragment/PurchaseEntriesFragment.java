/*
 * Confirms and buys an entry offer for a tournament's live event. newInstance packs the offer,
 * stored card, tournament and PayPal credentials into arguments. onCreate unpacks them, and
 * onCreateView shows the offer and the payment method, disabling buy when neither card nor PayPal
 * is present. purchase sends a single request keyed by mTransactionId and shows a progress modal
 * until the reply. On success it pops this screen and asks HomeActivity to start the event's
 * match.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseLanravoFragment;
import com.lanravo.model.Store;
import com.lanravo.model.Tournament;
import com.lanravo.util.LanravoUserPreferences;

import java.util.UUID;

import retrofit.LanravoError;

/**
 * Buys a live event's entry offer with the stored card, or else through PayPal, then starts the
 * event's match.
 */
public class PurchaseEntriesFragment extends BaseLanravoFragment {

    private static final String ARG_OFFER = "offer";
    private static final String ARG_CARD = "storedCard";
    private static final String ARG_TOURNAMENT = "tournament";
    private static final String ARG_PAYPAL = "payPal";

    private Tournament.LiveEvent.TicketOffer mOffer;
    private Store.StoredCard mStoredCard;
    private Store.PayPalCredentials mPayPal;
    private Tournament mTournament;
    /** One id per screen, so a repeated tap does not buy twice. */
    private final String mTransactionId = UUID.randomUUID().toString();

    /**
     * The card and PayPal credentials may each be null. onCreateView and purchase choose between
     * them by what is present.
     */
    public static PurchaseEntriesFragment newInstance(Tournament.LiveEvent.TicketOffer aOffer, Store.StoredCard aStoredCard,
                                                      Tournament aTournament, Store.PayPalCredentials aPayPal) {
        PurchaseEntriesFragment frag = new PurchaseEntriesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_OFFER, aOffer);
        args.putParcelable(ARG_CARD, aStoredCard);
        args.putParcelable(ARG_TOURNAMENT, aTournament);
        args.putParcelable(ARG_PAYPAL, aPayPal);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle aState) {
        super.onCreate(aState);
        mOffer = getArguments().getParcelable(ARG_OFFER);
        mStoredCard = getArguments().getParcelable(ARG_CARD);
        mTournament = getArguments().getParcelable(ARG_TOURNAMENT);
        mPayPal = getArguments().getParcelable(ARG_PAYPAL);
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aState) {
        View view = aInflater.inflate(R.layout.fragment_purchase_entries, aContainer, false);
        ((TextView) byId(view, R.id.purchase_tournament)).setText(mTournament.getName());
        ((TextView) byId(view, R.id.purchase_offer)).setText(
                getString(R.string.purchase_entries_offer, mOffer.getName(), mOffer.getEntries(), mOffer.getPrice()));

        TextView payment = byId(view, R.id.purchase_payment);
        // The listener is attached before the payment check, which may then disable the button.
        View buy = byIdWithClick(view, R.id.purchase_buy, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                purchase();
            }
        });
        // A card is preferred over PayPal when both are given. purchase makes the same choice, so
        // the method shown is the one used.
        if (mStoredCard != null) {
            payment.setText(getString(R.string.purchase_pay_card, mStoredCard.getBrand(), mStoredCard.getLast4()));
        } else if (mPayPal != null) {
            payment.setText(R.string.purchase_pay_paypal);
        } else {
            payment.setText(R.string.purchase_no_payment);
            buy.setEnabled(false);
        }
        byIdWithClick(view, R.id.purchase_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                getFragmentManager().popBackStack();
            }
        });
        return view;
    }

    private void purchase() {
        final FragmentActivity activity = getActivity();
        // A card purchase sends the card's id. Otherwise the body says PAYPAL with no id. Buy is
        // disabled when both are missing, so this branch is reached only with PayPal credentials.
        LanravoApi.EntryPurchase body = mStoredCard != null
                ? new LanravoApi.EntryPurchase(mOffer.getId(), "CARD", mStoredCard.getId())
                : new LanravoApi.EntryPurchase(mOffer.getId(), "PAYPAL", null);
        String userId = LanravoUserPreferences.instance(activity).getUser().getId();
        // The modal is shown before the request and hidden in both callbacks.
        showProgressModal();
        ApiClient.getInstance(activity).api().purchaseEntries(userId, mTournament.getId(), mTransactionId, body,
                new LanravoCallback<Tournament>(activity) {
                    @Override
                    public void success(Tournament aTournament) {
                        hideProgressModal();
                        // A reply after this screen has left its activity hides the modal but
                        // skips navigation.
                        if (isAdded()) {
                            // Back to the list, and straight into the event's match with the new entries.
                            getFragmentManager().popBackStack();
                            // The match starts only under HomeActivity. With any other host,
                            // popping this screen is all that happens.
                            if (activity instanceof HomeActivity) {
                                // The server's copy lacks the match code the player entered.
                                aTournament.getLiveEvent().setMatch_code_entered(mTournament.getLiveEvent().getMatch_code_entered());
                                ((HomeActivity) activity).startMatch(aTournament, null);
                            }
                        }
                    }

                    @Override
                    public void failure(LanravoError aError) {
                        // After a failure the screen stays, so buy can be tapped again and sends
                        // the same transaction id.
                        hideProgressModal();
                    }
                });
    }
}
