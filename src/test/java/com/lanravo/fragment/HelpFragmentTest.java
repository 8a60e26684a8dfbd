/*
 * Tests each entry on the help screen: the game tutorial image, the FAQ with its category filter
 * and contact link, the ticketz tutorial, and the main tutorial overlay. Dialogs are found by tag
 * and fragments by the "item" and "home" tags, so each step checks where the tap landed before
 * going back.
 */
package com.lanravo.fragment;

import android.webkit.WebView;
import android.widget.Spinner;

import com.lanravo.R;
import com.lanravo.fragment.dialog.AccountRequiredDialog;
import com.lanravo.fragment.dialog.TicketzTutorial1Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The help screen's game tutorial, FAQ (and its contact), ticketz and main tutorials. */
@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest extends AccountTestBase {

    /**
     * Returns the HTML last loaded into the FAQ WebView, or an empty string before any load, so
     * contains() checks can be polled safely.
     */
    private String faq() {
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) view(R.id.skz_faq_context_body))
                .getLastLoadDataWithBaseURL();
        return page == null ? "" : page.data;
    }

    @Test
    public void opensEveryHelp() {
        login("helper1");
        start();
        click(view(R.id.menu_help));
        // The help screen shows a progress modal while loading, and taps are made only after it
        // closes.
        waitFor(() -> !shown("progressModal"));
        // The cheapest Z tournament's tutorial image.
        click(view(R.id.help_game_tutorial));
        assertTrue(shown("game_image_url"));
        // The dialog is given the image URL as an argument under the same key as its tag.
        assertEquals("http://localhost/v1/images/z-practice-tutorial.png",
                frag("game_image_url").getArguments().getString("game_image_url"));
        click(in("game_image_url", R.id.ok_button));
        assertFalse(shown("game_image_url"));
        // The helper shows the dialog without an image.
        GameTutorialFragment.show(mHome.getSupportFragmentManager());
        later(0);
        click(in("GameTutorialFragment", R.id.ok_button));
        assertFalse(shown("GameTutorialFragment"));

        click(view(R.id.help_faq));
        Spinner categories = view(R.id.skz_faq_sinpper);
        // Three categories and the default page's question together mean both the category list
        // and the first FAQ page have loaded.
        waitFor(() -> categories.getCount() == 3 && faq().contains("<h3>How do I play?</h3>"));
        assertEquals("Payments", categories.getItemAtPosition(1));
        pick(categories, 1);
        waitFor(() -> faq().contains("<p>Open My Account, choose Withdraw and enter the amount.</p>"));
        // Choosing a category replaces the page rather than adding to it.
        assertFalse(faq().contains("How do I play?"));
        // Contacting from the FAQ goes back to help, whose account check finds no email.
        click(view(R.id.skz_contact_custom_service));
        assertTrue(frag("item") instanceof HelpFragment);
        assertTrue(frag("dialog") instanceof AccountRequiredDialog);
        ((AccountRequiredDialog) frag("dialog")).dismiss();
        later(0);

        click(view(R.id.help_ticketz_tutorial));
        assertTrue(frag("item") instanceof TicketzHomeFragment);
        assertTrue(shown(TicketzTutorial1Dialog.TAG));
        // Back closes the ticketz screen, returning to help for the last tap.
        mHome.onBackPressed();
        later(0);

        click(view(R.id.help_tutorial));
        assertTrue(frag("dialog") instanceof TutorialOverlayFragment);
        assertTrue(frag("home").isVisible());
    }
}
