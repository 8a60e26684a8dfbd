/*
 * Declares the single payment call: the user id fills the path, transactionId goes into the query,
 * and the result arrives asynchronously as a Transaction array.
 */
package com.lanravo.api;

import com.lanravo.model.Transaction;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit endpoints of the payment host.
 */
public interface PaymentApi {

    @POST("/v1/users/{id}/transactions")
    void createNewTransaction(@Path("id") String aUserId, @Query("transactionId") String aTransactionId, @Body Transaction aTransaction, Callback<Transaction[]> aCallback);
}
