/*
 * Tests ContactUsFragment inside HomeActivity: opening it for a reported player, refusing an empty
 * message, and sending a ticket. It also rebuilds the activity while the subject or send request
 * is still waiting. Server replies are held by locking mServer, so the recreate happens before the
 * answer arrives.
 */
package com.lanravo.fragment;

import android.widget.EditText;
import android.widget.Spinner;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;

/** Subjects, the "report player" prefill, an empty message refused, a ticket sent. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsFragmentTest extends AccountTestBase {

    @Test
    public void reportsAPlayerAndSendsATicket() {
        login("writer1");
        start();
        // Passing a username opens the form with the abuse subject chosen and a report sentence
        // prefilled.
        mHome.navigateTo(ContactUsFragment.newInstance("cheater9"));
        later(0);
        Spinner subjects = view(R.id.skz_contact_us_spinner);
        EditText message = view(R.id.ticket_text);
        // Four subjects and the progress modal gone together mean the subject request has finished
        // and filled the spinner.
        waitFor(() -> subjects.getCount() == 4 && !shown("progressModal"));
        assertEquals("Report Abuse", subjects.getSelectedItem());
        assertEquals("I would like to report the player cheater9 for the following reason: ", text(message));

        message.setText("");
        click(view(R.id.skz_contact_us_send_button));
        assertEquals("Please type a message before sending.", text(in("alert", R.id.alert_message)));
        click(in("alert", R.id.alert_ok));
        // The refused empty message never reaches the server, so the user's ticket list is still
        // an empty JSON array.
        assertEquals("[]", mServer.supportTickets("writer1"));

        // Position 1 is the Payments subject, as the stored ticket's subject field confirms below.
        pick(subjects, 1);
        message.setText("My deposit is missing.");
        click(view(R.id.skz_contact_us_send_button));
        waitFor(() -> "Message sent".equals(text(in("alert", R.id.alert_title))));
        String tickets = mServer.supportTickets("writer1");
        assertTrue(tickets, tickets.contains("\"subject\":\"Payments\"") && tickets.contains("My deposit is missing."));
        click(in("alert", R.id.alert_ok));
        assertTrue(frag("home").isVisible());
    }

    @Test
    public void rebuiltWhileRequestsRunFetchesTheSubjectsAgain() throws Exception {
        login("writer2");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        mHome = controller.get();
        synchronized (mServer) { // the server answers once the lock is let go
            mHome.navigateTo(ContactUsFragment.newInstance());
            later(0);
            // The activity is rebuilt before the subject reply is released, so the new fragment
            // has to load the subjects itself.
            mHome = controller.recreate().get();
        }
        // Looked up after the recreate, because view() reads the reassigned mHome.
        Spinner subjects = view(R.id.skz_contact_us_spinner);
        waitFor(() -> subjects.getCount() == 4 && !shown("progressModal"));

        ((EditText) view(R.id.ticket_text)).setText("Hello");
        synchronized (mServer) {
            click(view(R.id.skz_contact_us_send_button));
            // Recreating while the send is held shows the ticket is still stored even though the
            // screen that sent it is gone.
            mHome = controller.recreate().get();
        }
        waitFor(() -> mServer.supportTickets("writer2").contains("Hello"));
        settle();
    }
}
