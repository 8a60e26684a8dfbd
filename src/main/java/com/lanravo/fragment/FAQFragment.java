/*
 * Runs an FAQ browser that needs two steps of network data. First a server call gives SupportInfo,
 * whose help-categories URL RetrieveData fetches as a JSON array of title/id pairs that fill the
 * spinner. Picking a category fetches that URL plus "/" plus the id, a JSON array of title/body
 * entries, which is formatted into HTML for the WebView. A contact button hands off to a listener
 * after popping this screen. A home-page link asks for confirmation before opening a browser.
 */
package com.lanravo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.api.LanravoApi;
import com.lanravo.api.LanravoCallback;
import com.lanravo.fragment.base.BaseHomeFragment;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.SupportInfo;
import com.lanravo.util.RetrieveData;
import com.lanravo.util.Timber;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.LanravoError;

/**
 * This class represents the FAQ screen
 */
public class FAQFragment extends BaseHomeFragment {


    private Spinner mSpinner;
    private WebView mSubjectBody;
    private ScrollView mContentLayout;

    /**
     * Parallel arrays: entry i of the ids belongs to entry i of the titles, so the spinner
     * position picks the id.
     */
    private String[] mSubjectTitleArray;
    private String[] mSubjectIDArray;

    /**
     * The base URL saved from the first response; every detail request is built on it.
     */
    private String mHelpURL;

    private LanravoApi mLanravoAPI;

    /**
     * While this is null, the contact button does nothing at all, and the screen is not popped
     * either.
     */
    private ContactLanraVoListener mContactLanraVoListener;



    public FAQFragment() {
    }


    public void setContactLanraVoListener(ContactLanraVoListener listener) {
        this.mContactLanraVoListener = listener;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        // The API is fetched here, not in onAttach, because setupSpinner below uses it straight
        // away.
        mLanravoAPI = ApiClient.getInstance(getActivity()).api();

        View root = inflater.inflate(R.layout.skz_new_faq_dialog , container,false);
        mSpinner = (Spinner) byId(root, R.id.skz_faq_sinpper);
        mSpinner.setOnItemSelectedListener(mTicketSubjectSelectedListener);
        mSubjectBody = (WebView) byId(root, R.id.skz_faq_context_body);
        mContentLayout = (ScrollView)byId(root, R.id.content_layout);

        Button contactLanraVoButton = (Button) byId(root, R.id.skz_contact_custom_service);
        contactLanraVoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mContactLanraVoListener != null) {
                        // Pops the FAQ screen and then notifies the listener, which is expected to
                        // show the contact screen.
                        getFragmentManager().popBackStack();
                        mContactLanraVoListener.onContactLanraVo();
                    }
                }
            });

        View homePage  = byId(root, R.id.skz_home_page);
        homePage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });




        setupSpinner();

        return root;
    }


    private void showDialog(){
        // Asks for confirmation before the app opens the home page outside itself.
        GeneralAlertDialog dialog = GeneralAlertDialog.newInstance(R.string.skz_title_leave_app, R.string.skz_view_page_in_browser, R.string.ok);

        GeneralAlertDialog.NoticeDialogListener listener = new GeneralAlertDialog.NoticeDialogListener() {
            @Override
            public void onDialogPositiveClick(DialogFragment dialog) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.skz_home_page_url)));
                // The URL comes from a string resource, and ACTION_VIEW lets the system pick the
                // app that opens it.
                startActivity(browserIntent);
                dialog.dismiss();
            }

            @Override
            public void onDialogNegativeClick(DialogFragment dialog) {
                dialog.dismiss();
            }

        };
        // The listener and button flags are set on the class before show, so they are in place for
        // this dialog.
        GeneralAlertDialog.setListener(listener);
        GeneralAlertDialog.setShowOkButton(true);
        GeneralAlertDialog.setShowCancelButton(true);
        dialog.show(getFragmentManager());

    }

    private AdapterView.OnItemSelectedListener mTicketSubjectSelectedListener =
            new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Each selection, including the first one the spinner reports after its
                    // adapter is set, starts a new detail fetch.
                    setupSubjectDetail(mSubjectIDArray[position]);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    // implement nothing
                }
            };


    private void setupSpinner(){
        // Failure hides this modal; on success it stays up until the category list has been
        // fetched and parsed.
        showProgressModal();
        mLanravoAPI.getSupportTicketSubjects(getSupportTicketSubjectsCallback());
    }
    private void setSpinnerAdapter() {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                R.layout.ticket_subject_spinner_item, mSubjectTitleArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
    }

    private Callback<SupportInfo> getSupportTicketSubjectsCallback() {

        return new LanravoCallback<SupportInfo>(getActivity(), false) {

            @Override
            public void success(SupportInfo supportInfo) {
                // Kept for setupSubjectDetail, which appends a category id to it.
                mHelpURL = supportInfo.getHelpCategoriesUrl();

                RetrieveData retrieveData = new RetrieveData();
                retrieveData.setListener(new RetrieveData.JsonGetterListener() {
                    @Override
                    public void onJsonStringRetrieved(String result) {
                        JSONObject j;
                        try {
                            JSONArray jsonArray = new JSONArray(result);
                            // Both arrays are rebuilt at the same length so their indices stay
                            // paired.
                            mSubjectTitleArray = new String[jsonArray.length()];
                            mSubjectIDArray = new String[jsonArray.length()];
                            for (int i = 0; i < jsonArray.length(); i++) {
                                j = jsonArray.getJSONObject(i);
                                mSubjectTitleArray[i]=j.getString("title");
                                mSubjectIDArray[i]=j.getString("id");
                            }
                            setSpinnerAdapter();
                        } catch (JSONException e) {
                            Timber.e("Getting subject lists error");
                        }
                        // Hidden whether or not parsing succeeded, so a bad response cannot leave
                        // the modal stuck.
                        hideProgressModal();
                    }
                });
                retrieveData.execute(supportInfo.getHelpCategoriesUrl());
            }

            @Override
            public void failure(LanravoError error) {
                hideProgressModal();
            }
        };
    }


    private void setupSubjectDetail(String id){
        // Each selection shows its own modal, which is hidden once that response has been handled.
        showProgressModal();
        RetrieveData retrieveData = new RetrieveData();
        retrieveData.setListener(new RetrieveData.JsonGetterListener() {

            @Override
            public void onJsonStringRetrieved(String result){
                try {
                    StringBuilder finalContentBuilder = new StringBuilder();
                    JSONObject content;
                    JSONArray allContents = new JSONArray(result);
                    for(int i=0; i<allContents.length(); i++){
                        content = (JSONObject)allContents.get(i);

                        // Entries are formatted one by one with the title/body resource and joined
                        // in the order the array gives them.
                        finalContentBuilder.append(
                                String.format(getString(R.string.skz_faq_subject_format),
                                content.getString("title"),
                                content.getString("body")));
                    }
                    mSubjectBody.getSettings().setDefaultTextEncodingName("utf-8");
                    // A null base URL with explicit HTML and UTF-8 encoding renders the built
                    // string as a page.
                    mSubjectBody.loadDataWithBaseURL(null, finalContentBuilder.toString(),
                            "text/html", "utf-8", null);

                    // Scrolls the outer view back to the top so each new subject starts at its
                    // beginning.
                    mContentLayout.scrollTo(0, 0);

                }catch(JSONException e){
                    Timber.e("Getting subject detail error");
                }
                hideProgressModal();
            }
        });
        // For a base URL B and an id of 7, this requests B/7.
        retrieveData.execute(mHelpURL + "/" + id);
    }

}
