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
import com.lanravo.fragment.dialog.GeneralAlertDialog;
import com.lanravo.util.LanravoUserPreferences;
import com.lanravo.util.ViewUtils;

import java.util.Calendar;
import java.util.Locale;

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
        birthDate.clear();
        birthDate.set(mDate.getYear(), mDate.getMonth(), mDate.getDayOfMonth());

        Calendar adultSince = (Calendar) birthDate.clone();
        adultSince.add(Calendar.YEAR, 18);

        FragmentManager manager = getFragmentManager();
        Context context = getActivity();
        dismiss();
        if (adultSince.after(Calendar.getInstance())) {
            // Nothing is stored, so the next cash game asks again.
            GeneralAlertDialog.newInstance(R.string.capture_age_under_18, false, true).show(manager);
            return;
        }
        LanravoUserPreferences.instance(context).setBirthDate(String.format(Locale.US, "%04d-%02d-%02d",
                mDate.getYear(), mDate.getMonth() + 1, mDate.getDayOfMonth()));
        if (getTargetFragment() instanceof AgeListener) {
            ((AgeListener) getTargetFragment()).ageIsOver18();
        }
    }
}
