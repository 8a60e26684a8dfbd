/*
 * Retrofit interface for user-scoped REST calls: the user record, avatar, push tokens, matches and
 * their players, trophies, shoutouts, transactions, withdrawal requests, personal info and support
 * tickets. Proxies come from RestAdapter.create, and every path resolves against the adapter's
 * endpoint. A method whose last parameter is a Callback runs asynchronously and hands the parsed
 * body or the error to that callback. A method that returns a value blocks the calling thread. The
 * nested classes are request bodies whose public fields the converter serializes under their own
 * names.
 */
package com.lanravo.api;

import android.content.Context;

import com.lanravo.model.Device;
import com.lanravo.model.FriendInvitation;
import com.lanravo.model.Heartbeat;
import com.lanravo.model.Match;
import com.lanravo.model.Shoutout;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.Tournament;
import com.lanravo.model.Transaction;
import com.lanravo.model.TransactionCategory;
import com.lanravo.model.Trophy;
import com.lanravo.model.User;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.model.UserProfile;
import com.lanravo.model.WithdrawalRequest;
import com.lanravo.push.PushToken;

import java.math.BigDecimal;
import java.util.ArrayList;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface UserApi {

    @GET("/v1/user")
    void getUser(Callback<User> aCallback);

    /**
     * Blocking twin of the callback getUser above with the same path, so it belongs off the main
     * thread.
     */
    @GET("/v1/user")
    User getUser();

    /**
     * Multipart upload: the file is sent as the part named avatar, and the reply is parsed as the
     * updated User.
     */
    @POST("/v1/users/{id}/avatar")
    @Multipart
    void setAvatar(@Path("id") String aUserId, @Part("avatar") TypedFile photo, Callback<User> aCallback);

    @GET("/v1/users/{id}")
    void getUser(@Path("id") String aId, Callback<User> callback);

    @DELETE("/v1/users/{user_id}/notification_tokens/{token_id}")
    void deletePushToken(@Path("user_id") String aId,
                                     @Path("token_id") String aToken, Callback<Response> aCallback);

    /**
     * The DummyRequest supplies a constant body for this POST; the reply is handed back as the raw
     * Response.
     */
    @POST("/v1/users/{id}/email/verification_tokens")
    void sendEmailVerification(@Path("id") String aId, @Body DummyRequest aBody, Callback<Response> aCallback);

    @GET("/v1/users/{user_id}/withdrawal_requests")
    void getWithdrawalRequests(@Path("user_id") String aId,
                                       Callback<WithdrawalRequest[]> aCallback);

    @DELETE("/v1/users/{user_id}/withdrawal_requests/{id}")
    void cancelWithdrawalRequest(@Path("user_id") String aUserId,
                                         @Path("id") String aWithdrawalId, Callback<Response> aCallback);

    @GET("/v1/users/{id}")
    User getUser(@Path("id") String aId);

    /**
     * joinMatch and createRematch hit the same path. Because Rematch extends JoinMatch, a rematch
     * body carries all JoinMatch fields plus is_rematch and previous_match_id. Only joinMatch adds
     * a transactionId query parameter.
     */
    @POST("/v1/users/{id}/matches")
    void joinMatch(@Path("id") String aId, @Query("transactionId") String aTransactionId, @Body JoinMatch aJoin, Callback<Match> aCallback);

    @POST("/v1/users/{id}/matches")
    void createRematch(@Path("id") String aId, @Body Rematch aJoin, Callback<Match> aCallback);

    @POST("/v1/users/{id}/matches/{match}/players")
    void acceptMatch(@Path("id") String aId,
                                     @Path("match") String aMatchId,
                                     @Body AcceptRematch aJoin, Callback<Match> aCallback);

    @DELETE("/v1/users/{userId}/matches/{matchId}")
    void declineMatch(@Path("userId") String aUserId, @Path("matchId") String aMatchId, Callback<Response> aCallback);


    @GET("/v1/users/{id}/matches/{match_id}")
    void getMatch(@Path("id") String aId, @Path("match_id") String aMatchId, Callback<Match> aCallback);

    /**
     * Overload that adds an explicit Content-Type header and paging parameters. Retrofit leaves
     * out a query parameter whose argument is null, so any of limit, starting_after, ending_before
     * and centered can be passed as null.
     */
    @GET("/v1/users/{id}/matches/{match_id}")
    void getMatch(@Header("Content-Type") String aContent, @Path("id") String aId, @Path("match_id") String aMatchId, @Query("limit") Integer aLimit, @Query("starting_after") String aStartingAfter, @Query("ending_before") String aEndingBefore, @Query("centered") Boolean aCentered,  Callback<Match> aCallback);

    @GET("/v1/users/{id}/matches")
    void getMatches(@Path("id") String aId, Callback<Match[]> aCallback);

	@PATCH("/v1/users/{id}")
    void updateUser(@Path("id") String aId, @Body UserPatch aBody, Callback<User> aCallback);

    @GET("/v1/users/{id}/trophies")
    void getTrophies(@Path("id") String aId, Callback<Trophy[]> aCallback);

    @GET("/v1/users/{id}/shoutouts")
    void getShoutouts(@Path("id") String aId, Callback<Shoutout[]> aCallback);

    @PATCH("/v1/users/{userId}/trophies/{trophyId}")
    void claimTrophy(@Path("userId") String aUserId,
                     @Path("trophyId") String aTrophyId,
                     @Body Trophy aTrophy,
                     Callback<Trophy> aCallback);

    /**
     * Same PATCH path and signature as purchaseShoutout below; the two differ only in the Shoutout
     * body the caller fills in.
     */
    @PATCH("/v1/users/{userId}/shoutouts/{shoutoutId}")
    void updateUserShoutout(@Path("userId") String aUserId,
                            @Path("shoutoutId") String aShoutoutId,
                            @Body Shoutout aShoutout,
                            Callback<Shoutout> aCallback);

    @PATCH("/v1/users/{userId}/shoutouts/{shoutoutId}")
    void purchaseShoutout(@Path("userId") String aUserId,
                     @Path("shoutoutId") String aShoutoutId,
                     @Body Shoutout aShoutout,
                     Callback<Shoutout> aCallback);

    @GET("/v1/users/{id}/friend_invitation")
    void getFriendInvitation(@Path("id") String aId, Callback<FriendInvitation> aCallback);

    /**
     * Blocking, like the value-returning getUser overloads; the server's PushToken is returned
     * directly instead of through a callback.
     */
    @POST("/v1/users/{id}/notification_tokens")
    PushToken registerPushToken(@Path("id") String aId, @Body PushToken aPushToken);

    @POST("/v1/users/{id}/support_tickets")
    void sendSupportTicket(@Path("id") String aUserId, @Body SupportTicket aTicket, Callback<SupportTicket> aCallback);

    @PATCH("/v1/users/{id}/matches/{match}/players/{player}")
    void updateScore(@Path("id") String aId,
                     @Path("match") String aMatchId,
                     @Path("player") String aPlayerId,
                     @Query("transactionId") String aTransactionId,
                     @Body MatchPatch aMatchPatch,
                     Callback<Match> aCallback);

    /**
     * limit is a primitive int, so it is always sent; starting_after and category may be null to
     * leave them out.
     */
    @GET("/v1/users/{id}/transactions")
    void getTransactions(@Path("id") String aId, @Query("limit") int aLimit, @Query("starting_after") String aStartingAfter, @Query("category") String aCategory, Callback<Transaction[]> aCallback);
    
    @GET("/v1/users/{id}/personal")
    void getUserPersonalInfo(@Path("id") String aId, Callback<UserPersonalInfo> aCallback);
    
    @PATCH("/v1/users/{id}/personal")
    void updateUserPersonalInfo(@Path("id") String aId, @Body UserPersonalInfo aBody, Callback<UserPersonalInfo> aCallback);
    
    @GET("/v1/transaction_categories")
    void getTransactionCategories(Callback<ArrayList<TransactionCategory>> aCallback);

    @GET("/v1/users/{id}/profile")
    void getUserProfile(@Path("id") String aId, Callback<UserProfile> aCallback);

    @POST("/v1/users/{id}/incentives/download_tokens")
    void createDownloadIncentiveToken(@Path("id") String aUserId, @Body Transaction aTransaction, Callback<Response> aCallback);

    @POST("/v1/users/{user_id}/checkin")
    void userCheckin(@Path("user_id") String aUserId, @Body DummyRequest aDummy, Callback<Response> aCallback);

    @POST("/v1/users/{id}/matches/{match}/players/{player}/heartbeats")
    void createHeartbeatScore(@Path("id") String aId,
                              @Path("match") String aMatchId,
                              @Path("player") String aPlayerId,
                              @Body HeartbeatScore aScore,
                              Callback<Heartbeat> aCallback);

    public static class JoinMatch {
        public final String tournament;
        public final Device device;
        public final String match_code;

        public JoinMatch(Context aContext, Tournament aTournament) {
            tournament = aTournament.getId();
            device = Device.getDevice(aContext);
            // A tournament with no live event yields a null match_code rather than an exception;
            // aTournament itself must be non-null.
            match_code = (aTournament.getLiveEvent()
                    == null ? null : aTournament.getLiveEvent()
                    .getMatch_code_entered());
        }
    }

    public static class Rematch extends JoinMatch {
        public final boolean is_rematch;
        public final String previous_match_id;

        /**
         * The JoinMatch fields are set first by super, then the body is marked as a rematch;
         * aPreviousMatch is dereferenced, so it must be non-null.
         */
        public Rematch(Context aContext, Tournament aTournament, Match aPreviousMatch) {
            super(aContext, aTournament);
            this.is_rematch = true;
            this.previous_match_id = aPreviousMatch.getId();
        }
    }

    /**
     * Body for acceptMatch, carrying only the device description from Device.getDevice.
     */
    public static class AcceptRematch {
        public final Device device;
        public AcceptRematch(Context aContext) {
            device = Device.getDevice(aContext);
        }
    }

    public static class DummyRequest {
        @SuppressWarnings("UnusedDeclaration")
        public final String bar;

        /**
         * The field is constant, so every DummyRequest serializes to the same body.
         */
        public DummyRequest() {
            bar = "kat";
        }
    }

    static class ResetData {
        public String email_or_username;
    }

    static class UserPatch {
        public String email;
        public String password;
        public String old_password;
        public String username;
        public String avatar_url;
        /**
         * Boxed Boolean lets email_opt_in be null, distinct from an explicit false.
         */
        public Boolean email_opt_in;
    }

    /**
     * Body for createHeartbeatScore; BigDecimal keeps a decimal score exact, and reportedAt is a
     * string in whatever format the caller supplies.
     */
    static class HeartbeatScore {
        public String reportedAt;
        public BigDecimal score;
    }

    /**
     * Body for updateScore with the player's new state and score.
     */
    static class MatchPatch {
        public String state;
        public BigDecimal score;
    }
}
