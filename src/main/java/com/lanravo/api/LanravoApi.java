/*
 * Declares the asynchronous Retrofit calls for the game server's data. Each method returns void
 * and hands the parsed body or the error to its Callback. Paths are relative to the base URL the
 * bindings are built on: {id} segments come from @Path arguments and filters from @Query
 * arguments. EntryPurchase is the only request body declared here.
 */
package com.lanravo.api;

import com.lanravo.model.EventSubscription;
import com.lanravo.model.MoPubAdUnits;
import com.lanravo.model.Player;
import com.lanravo.model.ReplaySettings;
import com.lanravo.model.SettingCell;
import com.lanravo.model.Store;
import com.lanravo.model.SupportInfo;
import com.lanravo.model.Tournament;
import com.lanravo.model.TournamentCategory;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit endpoints of the game's data: settings, tournaments, store, support and ad units.
 */
public interface LanravoApi {

    @GET("/v1/replay_settings")
    void getReplaySettings(Callback<ReplaySettings> aCallback);

    @GET("/v1/settings")
    void getSettings(Callback<SettingCell[]> aCallback);

    @GET("/v1/tournaments/{id}")
    void getTournament(@Path("id") String aTournamentId, Callback<Tournament> aCallback);

    @GET("/v1/tournament_categories")
    void getTournamentCategories(Callback<TournamentCategory[]> aCallback);

    /**
     * A GET whose Content-Type header is passed by the caller, filtered to the tournaments
     * matching one match code.
     */
    @GET("/v1/tournaments")
    void getTournamentsByCode(@Header("Content-Type") String aContent, @Query("match_code") String aMatchCode, Callback<Tournament[]> aCallback);

    @POST("/v1/tournaments/{id}/subscriptions")
    void subscribeToEvent(@Path("id") String aTournamentId, @Body String aBody, Callback<EventSubscription> aCallback);

    @DELETE("/v1/tournaments/{id}/subscriptions")
    void unsubscribeToEvent(@Path("id") String aTournamentId, Callback<EventSubscription> aCallback);

    @GET("/v1/leaderboard")
    void getLeaderboard(Callback<Player[]> aCallback);

    @GET("/v1/store")
    void getStore(Callback<Store> aCallback);

    /**
     * The user and tournament fill the path, transactionId goes into the query string, and the
     * server answers with the tournament itself.
     */
    @POST("/v1/users/{id}/tournaments/{tournament_id}/entries")
    void purchaseEntries(@Path("id") String aUserId, @Path("tournament_id") String aTournamentId, @Query("transactionId") String aTransactionId, @Body EntryPurchase aPurchase, Callback<Tournament> aCallback);

    @GET("/v1/support")
    void getSupportTicketSubjects(Callback<SupportInfo> aCallback);

    @GET("/v1/ad_units")
    void getMoPubUnits(Callback<MoPubAdUnits[]> aCallback);

    /**
     * Same path as getMoPubUnits, with a match query parameter added to narrow the ad units.
     */
    @GET("/v1/ad_units")
    void getMoPubUnitsMatch(@Query("match") String aName, Callback<MoPubAdUnits[]> aCallback);

    /**
     * Body of purchaseEntries: the offer bought and how it is paid, with the stored card
     * ("CARD", storedCardId set) or through PayPal ("PAYPAL").
     */
    class EntryPurchase {
        /**
         * All three fields are final and set only by the constructor, so a purchase cannot change
         * after it is built.
         */
        public final String offerId;
        public final String paymentMethod;
        public final String storedCardId;

        public EntryPurchase(String aOfferId, String aPaymentMethod, String aStoredCardId) {
            offerId = aOfferId;
            paymentMethod = aPaymentMethod;
            storedCardId = aStoredCardId;
        }
    }
}
