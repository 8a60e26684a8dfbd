/*
 * Shows the signed-in user's transaction history as a paged list filtered by category, with a
 * footer holding the user's cash, ticketz and z balances. Creating the view first fetches the
 * categories. Their arrival builds the spinner, and each spinner selection starts a fresh list and
 * requests its first page. Every page goes through forList, which passes it on to success only
 * while that list is still current. success turns the transactions into rows appended to the
 * shared balanceItemsArray, advances offset and rebuilds the adapter. Scrolling to the last row
 * sets isUpdate and requests the next page with the same filter and offset.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.api.ApiClient;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.RecyclerViewFragment;
import com.lanravo.model.Transaction;
import com.lanravo.model.TransactionCategory;
import com.lanravo.model.User;
import com.lanravo.userBalance.BalanceItem;
import com.lanravo.userBalance.BalanceItemAdapter;
import com.lanravo.util.NumberUtils;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the user's transactions one page at a time, filtered by the category chosen in the
 * spinner. This class is the callback for the first page and for every later page, reached
 * through forList.
 */
public class UserTransactionsFragment extends RecyclerViewFragment implements Callback<Transaction []> {

    /**
     * Rows requested per call, sent with every first-page and next-page request.
     */
    private final int pageSize = 50;
    /**
     * Cursor for the next page. It is "0" for a fresh list and then holds the id of the last
     * transaction rendered, so each request continues after the rows already shown.
     */
    private String offset = "0";
    /**
     * Type of the selected category, sent with every request so later pages keep the filter of the
     * first one.
     */
    public String filter = "";

    private User user;
    /**
     * Values put under BALANCE_TAG in the Intent that opens HomeActivity, telling it which footer
     * balance was tapped.
     */
    public final static String TICKETZ_VALUE_TAG = "ticketz";
    public final static String Z_VALUE_TAG = "z";
    public final static String CASH_VALUE_TAG = "cash";
    private Spinner transactionFilterSpinner;
    private ListView balanceListView;
    private BalanceItemAdapter balanceItemAdapter;
    /**
     * Rows of the list currently shown. Each category selection replaces it with a new instance,
     * and forList compares against that identity. It is null until the first selection.
     */
    private ArrayList<BalanceItem> balanceItemsArray;
    /**
     * Categories in spinner order, so a spinner position is also an index into this list.
     */
    private ArrayList<TransactionCategory> categoriesArrayList;
    /**
     * True while a next-page request started by scrolling is pending. It blocks further
     * scroll-triggered requests and is cleared once a page has been rendered or has failed.
     */
    private boolean isUpdate = false;
    /**
     * Adapter position to scroll back to after the next page rebuilds the adapter, because setting
     * a new adapter returns the list to its top.
     */
    private int lastVisibleItem = 0;
    /**
     * Inflated root, kept so setupSpinner can find its views when the categories arrive later.
     */
    private View result;

    private LanravoUserPreferences lanravoPreferences;
    private UserApi userApi;

    /**
     * Intent extra key whose value is one of the three value tags above.
     */
    public final static String BALANCE_TAG = "tag_balance";
    public final static String EMPTY_VALUE = "";

    /**
     * Create a new instance of UserTransactionsFragment.
     * @return UserTransactionsFragment
     */
    public static UserTransactionsFragment newInstance() {
        return new UserTransactionsFragment();
    }

    @Override
    public void onAttach (Activity activity) {
        super.onAttach(activity);
        // The user is read once here, so the list requests and the footer both use the user stored
        // at attach time.
        lanravoPreferences = LanravoUserPreferences.instance(activity);
        userApi = ApiClient.getInstance(getActivity()).user();
        user = lanravoPreferences.getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        super.onCreateView(inflater, container, savedState);
        result =  inflater.inflate(R.layout.fragment_user_transactions, container, false);
        categoriesArrayList = new ArrayList<TransactionCategory>();
        // This call is asynchronous. The spinner and balanceListView exist only after it succeeds.
        getTransactionCategories();
        // The footer is filled right away from the user read in onAttach, independent of the
        // transaction requests.
        setupFooter(byId(result, R.id.skz_home_footer));
        return result;
    }


    /**
     * Builds the spinner from categoriesArrayList in the same order, so item positions map back to
     * categories, and finds the list view that the rows go into.
     */
    private void setupSpinner(){

        ArrayList<String> transactionTexts = new ArrayList<String>();
        for(int i = 0; i < categoriesArrayList.size(); i++){
            transactionTexts.add(categoriesArrayList.get(i).getText());
        }
        String[] textsData = transactionTexts.toArray(new String[transactionTexts.size()]);
        transactionFilterSpinner = byId(result, R.id.spinnerTransactions);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(result
                .getContext(), R.layout.spinner_user_balance_item, textsData );
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        transactionFilterSpinner.setAdapter(adapter);

        // The first page of any category is requested only from this listener, so no transactions
        // load until an item is selected.
        transactionFilterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                checkSpinnerSelectedItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        balanceListView = byId(result, R.id.balanceListView);
    }

    /**
     * Starts a fresh list for the category at position. The cursor, the rows and the saved scroll
     * position are reset before the first page is requested.
     */
    public void checkSpinnerSelectedItem(int position) {
        Timber.d("SELECTED ITEM ON SPINNER = " + transactionFilterSpinner.getItemAtPosition(position)
        .toString());

        offset = "0";
        // A new instance is used rather than clear(). Pages still pending for the old list hold
        // the old instance, so forList drops them.
        balanceItemsArray = new ArrayList<BalanceItem>();
        lastVisibleItem = 0;
        // The list stays hidden until a non-empty page arrives, so an empty first page leaves it
        // hidden.
        balanceListView.setVisibility(View.INVISIBLE);
        filter = categoriesArrayList.get(position).getType();
        userApi.getTransactions(user.getId(), pageSize, offset, filter, forList(balanceItemsArray));
    }

    /**
     * Hands a page to this fragment only while the list it was asked for is still the one shown, so
     * a page of a category left meanwhile is dropped.
     */
    private Callback<Transaction []> forList(final ArrayList<BalanceItem> aItems) {
        return new Callback<Transaction []>() {
            @Override
            public void success(Transaction[] aTransactions, Response aResponse) {
                // This is an identity comparison, not equals, so two lists with the same rows
                // still count as different lists.
                if (aItems == balanceItemsArray) {
                    UserTransactionsFragment.this.success(aTransactions, aResponse);
                }
            }

            @Override
            public void failure(RetrofitError aError) {
                if (aItems == balanceItemsArray) {
                    UserTransactionsFragment.this.failure(aError);
                }
            }
        };
    }

    /**
     * Turns one page into rows appended to balanceItemsArray. It then rebuilds the adapter over
     * all rows loaded so far and sets the scroll listener that asks for the next page.
     */
    private void getTransactionsForListView(Transaction[] transactions) {
        Timber.d("TRANSACTIONS COUNT = "+  transactions.length);
        for(Transaction currentTransaction : transactions) {
            String matchID = currentTransaction.getMatchId();
            String amount;
            String balance;
            boolean zVisible = false;
            boolean isTicketz = false;
            String type = EMPTY_VALUE;

            // The match id is appended to the row title on a new line; a transaction without one
            // gets no suffix.
            if (matchID != null) {
                matchID = "\nMatch ID: " + currentTransaction.getMatchId();
            } else {
                matchID = EMPTY_VALUE;
            }
            //if z transaction is not zero we create ROW with z
            if (currentTransaction.getZAmount().intValue() != 0) {
                // Each row shows one currency, picked in the order z, cash, ticketz. A later
                // currency is shown only when every earlier amount is zero.
                type = getString(R.string.user_balance_spinner_z);
                amount = currentTransaction.getZAmount().toString();
                balance = currentTransaction.getZBalance().toString();
                zVisible = true;

                //if z transaction was zero but cash was not zero we create ROW with cash
            } else if (currentTransaction.getCashAmount().doubleValue() != 0.0) {
                type = getString(R.string.user_balance_spinner_cash);

                // Values strictly between -1000 and 1000 keep two decimals, e.g. 12.5 gives
                // $12.50. Larger ones are cut to whole units with grouping, e.g. 1234.56 gives
                // $1,234.
                if ((currentTransaction.getCashAmount() < 1000) && (currentTransaction.getCashAmount() > -1000)) {
                    amount = "$" + String.format("%.2f",
                            currentTransaction.getCashAmount());
                } else {
                    amount = "$" + String.format("%,d", currentTransaction.getCashAmount().intValue());
                }

                if ((currentTransaction.getCashBalance() < 1000) && (currentTransaction.getCashBalance() > -1000)) {
                    balance = "$" + String.format("%.2f",
                            currentTransaction.getCashBalance());
                } else {
                    balance = "$" + String.format("%,d", currentTransaction.getCashBalance().intValue());
                }


                //if ticketz transaction was not zero we create ROW with ticketz
            } else if (currentTransaction.getTicketzAmount().intValue() != 0) {
                // Ticketz rows also set isTicketz, and like z rows they set zVisible, which cash
                // rows leave false.
                type = getString(R.string.user_balance_spinner_ticket_z);
                amount = NumberUtils.formatTicketz(currentTransaction.getTicketzAmount().intValue());
                balance = NumberUtils.formatTicketz(currentTransaction.getTicketzBalance().intValue());
                zVisible = true;
                isTicketz = true;
            } else {

                // All three amounts are zero here. The row still shows cash, formatted as above,
                // with an empty type label.
                if ((currentTransaction.getCashAmount() < 1000) && (currentTransaction.getCashAmount() > -1000)) {
                    amount = "$" + String.format("%.2f",
                            currentTransaction.getCashAmount());
                } else {
                    amount = "$" + String.format("%,d", currentTransaction.getCashAmount().intValue());
                }

                if ((currentTransaction.getCashBalance() < 1000) && (currentTransaction.getCashBalance() > -1000)) {
                    balance = "$" + String.format("%.2f",
                            currentTransaction.getCashBalance());
                } else {
                    balance = "$" + String.format("%,d", currentTransaction.getCashBalance().intValue());
                }

            }

            //create single balance item
            BalanceItem curBalanceItem = new BalanceItem(
                    currentTransaction.getGameIconUrl(),
                    currentTransaction.getType() + matchID,
                    currentTransaction.getCreatedAt(),
                    amount,
                    balance,
                    zVisible,
                    isTicketz,
                    type);
            //add new balance item to array
            balanceItemsArray.add(curBalanceItem);
            // After the loop, offset holds the id of the page's last transaction, which is the
            // cursor getNextTransactions sends.
            offset = currentTransaction.getId();
        }

        // Stripes every even position across all rows, earlier pages included. Rows are only
        // appended, so positions stay fixed and the stripes keep alternating across pages, e.g.
        // row 50 of a second 50-row page is gray like row 0.
        for (int i = 0; i < balanceItemsArray.size(); i++) {
            if ((i % 2) == 0) {
                balanceItemsArray.get(i).setGrayBackground(R.color.balance_item_gray);
            }
        }


        // A new adapter is built over the same growing list for each page. setAdapter resets the
        // scroll, which is why the position is restored below.
        balanceItemAdapter =  new BalanceItemAdapter(result
                .getContext(), balanceItemsArray);
        if (balanceListView != null) {
            balanceListView.setAdapter(balanceItemAdapter);
        }
        //if data was updated we need to position back ListView to the last visible item
        if (isUpdate) {
            isUpdate = false;
            balanceListView.setSelection(lastVisibleItem);
        }

        // The listener is replaced on each page and fires when the last adapter position is
        // visible. lastVisibleItem then becomes the first visible row, e.g. last visible 49 with
        // 10 visible rows gives 40, and that row is on top again once the next page is in.
        balanceListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!isUpdate) {
                    int lastPosition = balanceListView.getLastVisiblePosition();
                    if (lastPosition == (totalItemCount - 1)) {
                        isUpdate = true;
                        lastVisibleItem = balanceListView.getLastVisiblePosition() - visibleItemCount + 1;
                        getNextTransactions();
                    }
                }
            }

        });
    }


    /**
     * Requests the page after offset for the current filter. The callback is tied to the current
     * list, so a category switch before it returns discards the page.
     */
    private void getNextTransactions(){
        userApi.getTransactions(user.getId(), pageSize , offset, filter, forList(balanceItemsArray));
    }

    /**
     * On failure the error is only logged. The spinner then gets no items and no transactions are
     * requested.
     */
    private void getTransactionCategories(){
             userApi.getTransactionCategories(new Callback<ArrayList<TransactionCategory>>() {
            @Override
            public void success(ArrayList<TransactionCategory> categoriesArray, Response response) {
                // Replaces the empty list created in onCreateView.
                categoriesArrayList = categoriesArray;

                setupSpinner();
            }

            @Override
            public void failure(RetrofitError error) {
                Timber.d("Error: " + error.toString());
            }
        });
    }


    /**
     * Fills the footer from the user stored at attach time; with no user the footer is left as
     * inflated. Tapping any of the three figures opens HomeActivity with the matching balance tag.
     */
    public void setupFooter(View footer) {
        if (user != null) {
            Picasso.with(footer.getContext())
                    .load(user.getAvatarUrl())
                    .into((ImageView)byId(footer, R.id.skz_home_footer_avatar));

            TextView ticketz = byId(footer, R.id.skz_home_footer_ticketz);
            TextView cash = byId(footer, R.id.skz_home_footer_cash);
            TextView z = byId(footer, R.id.skz_home_footer_z);
            cash.setOnClickListener(cashListener);
            z.setOnClickListener(zListener);
            ticketz.setOnClickListener(ticketzListener);

            // Cash is shown with two decimals, e.g. 5 gives 5.00. Ticketz is set only when ticketz
            // info exists.
            cash.setText(String.format("%.2f", Double.valueOf(user.getCashBalance())));
            if (user.getTicketzInfo() != null) {
                String ticketzFormatted = NumberUtils.formatTicketz(user.getTicketzInfo().getBalance());
                ticketz.setText("" + ticketzFormatted);
            }
            z.setText("" + user.getZBalance());
        }
    }

    public String getTitle() {
        return getString(R.string.user_balance_title);
    }

    /**
     * The three listeners differ only in the value put under BALANCE_TAG.
     */
    public View.OnClickListener cashListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent startIntent = new Intent(getActivity().getApplicationContext(), HomeActivity.class);
            startIntent.putExtra(UserTransactionsFragment.BALANCE_TAG, UserTransactionsFragment.CASH_VALUE_TAG);
            startActivity(startIntent);
        }
    };

    public View.OnClickListener zListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent startIntent = new Intent(getActivity().getApplicationContext(),HomeActivity.class);
            startIntent.putExtra(UserTransactionsFragment.BALANCE_TAG, UserTransactionsFragment.Z_VALUE_TAG);
            startActivity(startIntent);
        }
    };

    public View.OnClickListener ticketzListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            Intent startIntent = new Intent(getActivity().getApplicationContext(),HomeActivity.class);
            startIntent.putExtra(UserTransactionsFragment.BALANCE_TAG, UserTransactionsFragment.TICKETZ_VALUE_TAG);
            startActivity(startIntent);
        }
    };

    //callback for receive new set of transactions based on request
    @Override
    public void success(Transaction[] transactionsArray, Response response) {
        Timber.d("TRANSACTION LENGTH= "+ transactionsArray.length);
        // A page that arrives after the screen was left is dropped.
        if (!isAdded()) {
            return;
        }
        // An empty page changes nothing: rows, visibility and isUpdate stay as they were. After an
        // empty next page, scrolling asks for no further page until another page is rendered.
        if (transactionsArray.length != 0) {
            balanceListView.setVisibility(View.VISIBLE);
            //create balance items based on transactions information
            getTransactionsForListView(transactionsArray);
        }
    }

    //callback for receive FAILURE RESPONSE for continue receiving data
    @Override
    public void failure(RetrofitError error) {
        Timber.e("FAILURE GET TRANSACTIONS INFO = " +  error.toString());
        // A failed next page keeps the rows already loaded, and reaching the last row again asks
        // for it once more.
        if (isUpdate) {
            isUpdate = false;
            return;
        }
        //on transaction failure set balance item adapter to empty list
        balanceItemAdapter =  new BalanceItemAdapter(result
                .getContext(), new ArrayList<BalanceItem>());
        // With isUpdate clear, only a first page gets here, so the new category's list has no rows
        // yet and the view stays hidden from checkSpinnerSelectedItem.
        if (balanceListView != null) {
            balanceListView.setAdapter(balanceItemAdapter);
        }
    }
}
