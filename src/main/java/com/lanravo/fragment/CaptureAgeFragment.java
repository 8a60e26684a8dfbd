/*
 * Collects a birth date from a DatePicker. On confirm, it checks whether the user turns 18 on or
 * before the current moment. An adult's date is saved in the user preferences and sent to the
 * server, and a target fragment implementing AgeListener is told. A younger user only gets an
 * alert.
 */
package com.lanravo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.lanravo.R;
import com.lanravo.api.ApiClient;
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.model.UserPersonalInfo;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.Timber;
import com.lanravo.util.ViewUtils;

import java.util.Calendar;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Dialog that asks the birth date before cash play; only an adult's date is stored and reported.
 */
public class CaptureAgeFragment extends DialogFragment {

    private DatePicker mDate;

    public interface AgeListener {
        void ageIsOver18();
    }

    public static CaptureAgeFragment newInstance() {
        return new CaptureAgeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aSavedState) {
        View result = aInflater.inflate(R.layout.fragment_capture_age, aContainer, false);
        if (getDialog() != null) {
            getDialog().setTitle(R.string.capture_age_title);
        }
        mDate = ViewUtils.byId(result, R.id.capture_age_date);
        ViewUtils.byIdWithClick(result, R.id.capture_age_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                confirm();
            }
        });
        return result;
    }

    private void confirm() {
        Calendar birthDate = Calendar.getInstance();
        // clear() zeroes the time fields, so the birth date starts at midnight. DatePicker months
        // are zero-based, like Calendar's.
        birthDate.clear();
        birthDate.set(mDate.getYear(), mDate.getMonth(), mDate.getDayOfMonth());

        Calendar adultSince = (Calendar) birthDate.clone();
        // For example, for someone whose 18th birthday is today, adultSince is today at midnight.
        // That is not after the current time, so they pass.
        adultSince.add(Calendar.YEAR, 18);

        // Read before dismiss so the alert and the API call still have a manager and a context
        // once the dialog is gone.
        FragmentManager manager = getFragmentManager();
        Context context = getActivity();
        dismiss();
        if (adultSince.after(Calendar.getInstance())) {
            // Nothing is stored, so the next cash game asks again.
            GeneralAlertDialog.newInstance(R.string.capture_age_under_18, false, true).show(manager);
            return;
        }
        UserPersonalInfo info = new UserPersonalInfo();
        // The month gets one added to turn the picker's zero-based value into the calendar month:
        // month 0, day 5 becomes "-01-05". Locale.US keeps the digits ASCII.
        info.setBirthDate(String.format(Locale.US, "%04d-%02d-%02d",
                mDate.getYear(), mDate.getMonth() + 1, mDate.getDayOfMonth()));
        LanravoUserPreferences prefs = LanravoUserPreferences.instance(context);
        prefs.setBirthDate(info.getBirthDate());
        // The server keeps it too, so a later home visit reads it back.
        ApiClient.getInstance(context).user().updateUserPersonalInfo(prefs.getUser().getId(), info, new Callback<UserPersonalInfo>() {
            @Override
            public void success(UserPersonalInfo aInfo, Response aResponse) {
            }

            @Override
            public void failure(RetrofitError aError) {
                Timber.e(aError, "Could not send the birth date");
            }
        });
        if (getTargetFragment() instanceof AgeListener) {
            ((AgeListener) getTargetFragment()).ageIsOver18();
        }
    }
}
