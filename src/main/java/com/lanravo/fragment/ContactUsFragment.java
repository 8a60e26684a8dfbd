/*
 * Shows a contact-us form that sends a support ticket under the stored user's id. Subjects for the
 * spinner come from a server request, or from saved state when the screen is rebuilt. The
 * spinner's selection sets mSubject, and the send button builds a ticket from mSubject and the
 * typed text. A success dialog's positive button pops this screen off the back stack. When a
 * username is passed in, the report subject is selected and the message is prefilled, but only
 * after the subjects arrive from the server.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.api.UserApi;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.SupportInfo;
import com.lanravo.model.SupportTicket;
import com.lanravo.model.User;
import com.lanravo.util.LanravoUserPreferences;

import retrofit.Callback;
import retrofit.LanravoError;

/**
 * This class represents the Contact Us screen
 */
public class ContactUsFragment extends BaseHomeFragment {

    /**
     * getIndex matches this against the server's subjects exactly; if no subject equals it, index
     * 0 is selected instead.
     */
    private static final String REPORT_USER = "Report Abuse";

    private UserApi mUserApi;
    private LanravoApi mLanravoApi;

    private Spinner mSpinner;
    private EditText mMessage;

    /**
     * Stays null until a fetch succeeds or saved state restores it; both the spinner adapter and
     * the selection listener index into it.
     */
    private String[] mTicketSubjects;
    /**
     * Follows the spinner selection and is the subject the send listener puts on the ticket;
     * nothing else sets it.
     */
    private String mSubject;

    private User mUser;

    /**
     * Null gives a plain form; non-null turns on the report prefill in the subjects callback.
     */
    private String mUserToReport;

    /**
     * Bundle key written by newInstance(String) and read back in onCreate.
     */
    private static final String ARG_USERNAME = "username";

    /**
     * Keys for onSaveInstanceState; the subjects key also decides in onCreateView whether a new
     * request is needed.
     */
    private static final String SUPPORT_MESSAGE = "support_message";
    private static final String TICKET_SUBJECTS = "ticket_subjects";

    public ContactUsFragment() {
        super();
    }

    /**
     * Use this factory method to create a new instance of {@link com.lanravo.fragment.ContactUsFragment}
     * with no configuration.
     *
     * @see #newInstance(String)
     *
     * @return A new instance of fragment {@link com.lanravo.fragment.ContactUsFragment}.
     */
    public static ContactUsFragment newInstance() {
        return new ContactUsFragment();
    }

    /**
     * Use this factory method to create a new instance of {@link com.lanravo.fragment.ContactUsFragment} with the
     * userName parameter pre-populated in the body of the contact us form.
     *
     * @param userName the userName to pre-populate in the body of the contact us form.
     * @return A new instance of fragment {@link com.lanravo.fragment.ContactUsFragment}.
     */
    public static ContactUsFragment newInstance(String userName) {
        ContactUsFragment contactUsFragment = new ContactUsFragment();
        // A null or empty name leaves the arguments null, so this fragment behaves the same as one
        // from newInstance().
        if (!TextUtils.isEmpty(userName)) {
            contactUsFragment.setArguments(new Bundle());
            contactUsFragment.getArguments().putString(ARG_USERNAME, userName);
        }
        return contactUsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The else branch clears any earlier value, so a fragment without the argument never
        // prefills a report.
        if (getArguments() != null && getArguments().containsKey(ARG_USERNAME)) {
            mUserToReport = getArguments().getString(ARG_USERNAME);
        } else {
            mUserToReport = null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so both APIs are ready when the view requests
        // subjects and when send is clicked.
        ApiClient apiClient = ApiClient.getInstance(activity);
        mUserApi = apiClient.user();
        mLanravoApi = apiClient.api();
        // The user is read once here, and the send listener later uses its id.
        mUser = LanravoUserPreferences.instance(activity).getUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View result = inflater.inflate(R.layout.fragment_contact_us, container, false);

        byIdWithClick(result, R.id.skz_contact_us_send_button, mSendListener);

        mSpinner = (Spinner) byId(result, R.id.skz_contact_us_spinner);
        // The listener is set before any adapter, so the selection the spinner reports once an
        // adapter is set reaches mSubject.
        mSpinner.setOnItemSelectedListener(mTicketSubjectSelectedListener);

        mMessage = (EditText) byId(result, R.id.ticket_text);

        // On recreation the subjects come from saved state instead of a new request, and the typed
        // text is restored. Without saved subjects (the request was pending or failed) they are
        // fetched again. The report prefill runs only after a fetch.
        if (savedInstanceState != null && savedInstanceState.getStringArray(TICKET_SUBJECTS) != null) {
            // No message key is saved when the text was empty, so getString gives null here and
            // TextView shows null as empty text.
            mMessage.setText(savedInstanceState.getString(SUPPORT_MESSAGE));
            mTicketSubjects = savedInstanceState.getStringArray(TICKET_SUBJECTS);
            setSpinnerAdapter();
        } else {
            // The success callback hides this modal only while the fragment is added; failure
            // always hides it.
            showProgressModal();
            mLanravoApi.getSupportTicketSubjects(getSupportTicketSubjectsCallback());
        }

        return result;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // A null array is stored if the subjects never loaded, so the restore check in
        // onCreateView fails and they are fetched again.
        outState.putStringArray(TICKET_SUBJECTS, mTicketSubjects);
        String message = mMessage.getText().toString();
        if (!TextUtils.isEmpty(message)) {
            outState.putString(SUPPORT_MESSAGE, message);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The spinner rows come from mTicketSubjects in order, which lets a spinner position index
     * straight into that array.
     */
    private void setSpinnerAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.ticket_subject_spinner_item, mTicketSubjects);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
    }

    private Callback<SupportInfo> getSupportTicketSubjectsCallback() {
        return new LanravoCallback<SupportInfo>(getActivity(), false) {

            @Override
            public void success(SupportInfo supportInfo) {
                // After the screen is left there is no context to build the spinner with.
                if (!isAdded()) {
                    return;
                }
                // Replaces the subjects; the new adapter's selection then sets mSubject through
                // the listener.
                mTicketSubjects = supportInfo.getTicketSubjects();
                setSpinnerAdapter();
                hideProgressModal();
                if (mUserToReport != null) {
                    // setSelection notifies the selection listener, so mSubject becomes the report
                    // subject, or index 0 when none matches.
                    mSpinner.setSelection(getIndex(REPORT_USER));
                    // The username fills the format string's placeholder, overwriting any text
                    // already typed.
                    mMessage.setText(getString(R.string.skz_report_player_message_format, mUserToReport));
                }
            }

            @Override
            public void failure(LanravoError error) {
                hideProgressModal();
            }
        };
    }

    /**
     * Sends only non-empty text; an empty field gets an error dialog and no request is made.
     */
    private android.view.View.OnClickListener mSendListener = new android.view.View.OnClickListener() {

        @Override
        public void onClick(android.view.View v) {
            String message = mMessage.getText().toString();
            if (!TextUtils.isEmpty(message)) {
                showProgressModal();
                // The subject is whatever the spinner last reported, so it depends on a selection
                // having arrived before the click.
                SupportTicket ticket = SupportTicket.createContactUsSupportTicket(mSubject, message);
                mUserApi.sendSupportTicket(mUser.getId(), ticket, getSendSupportTicketCallback());
            } else {
                GeneralAlertDialog dialog =
                        GeneralAlertDialog.newInstance(R.string.skz_contact_us_empty_message_error,
                                false, true);
                dialog.show(getFragmentManager());
            }
        }
    };

    private Callback<SupportTicket> getSendSupportTicketCallback() {
        // The manager is captured now, while the fragment is attached, because the callback runs
        // after the request finishes.
        final FragmentManager fragmentManager = getFragmentManager();
        return new LanravoCallback<SupportTicket>(getActivity(), false) {

            @Override
            public void success(SupportTicket supportTicket) {
                // The captured manager is saved or destroyed once the screen is rebuilt.
                if (!isAdded()) {
                    return;
                }
                hideProgressModal();
                GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
                    @Override
                    public void onDialogPositiveClick(DialogFragment dialog) {
                        // OK removes the contact screen by popping the back stack.
                        fragmentManager.popBackStack();
                    }

                    @Override
                    public void onDialogNegativeClick(DialogFragment dialog) {
                    }
                };
                GeneralAlertDialog dialog =
                        GeneralAlertDialog.newInstance(R.string.skz_contact_us_success_title,
                                R.string.skz_contact_us_success_message,
                                R.string.sign_in_okay);
                // These setters are called on the class, not on the dialog instance, before show.
                GeneralAlertDialog.setShowCancelButton(false);
                GeneralAlertDialog.setListener(listener);
                dialog.show(fragmentManager);
            }

            @Override
            public void failure(LanravoError error) {
                hideProgressModal();
            }
        };
    }

    private android.widget.AdapterView.OnItemSelectedListener mTicketSubjectSelectedListener =
            new android.widget.AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(android.widget.AdapterView<?> parent,
                                           android.view.View view, int position, long id) {
                    // The position is valid for the array because the adapter was built from that
                    // same array.
                    mSubject = mTicketSubjects[position];
                }

                @Override
                public void onNothingSelected(android.widget.AdapterView<?> parent) {
                    // Falls back to the first subject when the spinner reports no selection.
                    mSubject = mTicketSubjects[0];
                }
            };

    @Override
    public String getTitle() {
        return getString(R.string.menu_help);
    }

    /**
     * Returns the last index whose entry equals subject exactly, or 0 when none does. For
     * example, {"Billing", "Report Abuse"} gives 1.
     */
    private int getIndex(String subject) {

        int index = 0;

        for (int i = 0; i < mTicketSubjects.length; i++) {

            if (mTicketSubjects[i].equals(subject)) {
                index = i;
            }
        }

        return index;
    }
}
