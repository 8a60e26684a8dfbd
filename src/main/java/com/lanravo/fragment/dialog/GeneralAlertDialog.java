package com.lanravo.fragment.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.model.Error;
import com.lanravo.util.Timber;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Protocol;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The app's alert: an optional title, a message, a Cancel button and a positive button that reads
 * OK (or the given text), or Retry where OK is not shown. The static setters, called between
 * newInstance and show, set the buttons and listener of the dialog being shown.
 */
public class GeneralAlertDialog extends OverlayDialogFragment {

    /**
     * Told which button was pressed; backing out of the dialog counts as the negative button.
     */
    public interface NoticeDialogListener {
        void onDialogPositiveClick(DialogFragment dialog);

        void onDialogNegativeClick(DialogFragment dialog);
    }

    private static final String TAG = "alert";
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE_RES = "message_res";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_BUTTON = "button";
    private static final String ARG_SHOW_CANCEL = "show_cancel";
    private static final String ARG_SHOW_OK = "show_ok";
    private static final String ARG_CANCELABLE = "cancelable";

    private static boolean sShowCancel;
    private static boolean sShowOk;
    private static NoticeDialogListener sListener;

    private NoticeDialogListener mListener;

    /**
     * Message only, with whether to show Cancel and whether the positive button reads OK.
     */
    public static GeneralAlertDialog newInstance(int aMessageRes, boolean aShowCancel, boolean aShowOk) {
        return newInstance(aMessageRes, aShowCancel, aShowOk, true);
    }

    /**
     * As above; a dialog that is not cancelable closes only through its buttons.
     */
    public static GeneralAlertDialog newInstance(int aMessageRes, boolean aShowCancel, boolean aShowOk, boolean aCancelable) {
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_RES, aMessageRes);
        args.putBoolean(ARG_CANCELABLE, aCancelable);
        return create(args, aShowCancel, aShowOk, null);
    }

    /**
     * Title, message and the positive button's text; Cancel is shown unless turned off.
     */
    public static GeneralAlertDialog newInstance(int aTitleRes, int aMessageRes, int aButtonRes) {
        Bundle args = new Bundle();
        args.putInt(ARG_TITLE, aTitleRes);
        args.putInt(ARG_MESSAGE_RES, aMessageRes);
        args.putInt(ARG_BUTTON, aButtonRes);
        return create(args, true, true, null);
    }

    /**
     * A message text, with Retry and Cancel unless the setters change them.
     */
    public static GeneralAlertDialog newInstance(String aMessage) {
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, aMessage);
        return create(args, true, false, null);
    }

    /**
     * The server's message for a failed request, or the generic error message, with OK.
     */
    public static GeneralAlertDialog newInstance(RetrofitError aError) {
        Bundle args = new Bundle();
        Error error = errorFromRetrofitError(aError);
        if (error != null && error.message != null && error.message.length() > 0) {
            args.putString(ARG_MESSAGE, error.message);
        } else {
            args.putInt(ARG_MESSAGE_RES, R.string.skz_friendly_error_msg);
        }
        return create(args, false, true, null);
    }

    /**
     * The message and buttons of a dialog type; the error is only logged.
     */
    public static GeneralAlertDialog newInstance(RetrofitError aError, GeneralAlertDialogType aType) {
        return newInstance(aError, aType, null);
    }

    public static GeneralAlertDialog newInstance(RetrofitError aError, GeneralAlertDialogType aType, NoticeDialogListener aListener) {
        if (aError != null) {
            Timber.d("%s dialog for: %s", aType, aError.getMessage());
        }
        Bundle args = new Bundle();
        args.putInt(ARG_MESSAGE_RES, aType.getErrorMessage());
        return create(args, aType.isShowCancel(), aType.isShowOk(), aListener);
    }

    private static GeneralAlertDialog create(Bundle aArgs, boolean aShowCancel, boolean aShowOk, NoticeDialogListener aListener) {
        sShowCancel = aShowCancel;
        sShowOk = aShowOk;
        sListener = aListener;
        GeneralAlertDialog dialog = new GeneralAlertDialog();
        dialog.setArguments(aArgs);
        return dialog;
    }

    public static void setShowCancelButton(boolean aShow) {
        sShowCancel = aShow;
    }

    public static void setShowOkButton(boolean aShow) {
        sShowOk = aShow;
    }

    public static void setListener(NoticeDialogListener aListener) {
        sListener = aListener;
    }

    /**
     * The first error of a failed request's body (see {@link Error#fromResponse}); null when
     * there is no body or it holds no error.
     */
    public static Error errorFromRetrofitError(RetrofitError aError) {
        if (aError == null || aError.getResponse() == null || aError.getResponse().getBody() == null) {
            return null;
        }
        Response response = aError.getResponse();
        byte[] body;
        try {
            InputStream in = response.getBody().in();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            body = out.toByteArray();
        } catch (IOException e) {
            Timber.e(e, "Reading the error body failed");
            return null;
        }
        String mimeType = response.getBody().mimeType();
        com.squareup.okhttp.Response okResponse = new com.squareup.okhttp.Response.Builder()
                .request(new Request.Builder().url(response.getUrl()).build())
                .protocol(Protocol.HTTP_1_1)
                .code(response.getStatus())
                .message(response.getReason() == null ? "" : response.getReason())
                .body(ResponseBody.create(mimeType == null ? null : MediaType.parse(mimeType), body))
                .build();
        return Error.fromResponse(okResponse);
    }

    /**
     * Shows the dialog with the buttons and listener set since newInstance.
     */
    public void show(FragmentManager aManager) {
        getArguments().putBoolean(ARG_SHOW_CANCEL, sShowCancel);
        getArguments().putBoolean(ARG_SHOW_OK, sShowOk);
        mListener = sListener;
        sListener = null;
        show(aManager, TAG);
    }

    @Override
    public void onCreate(Bundle aState) {
        super.onCreate(aState);
        setCancelable(getArguments().getBoolean(ARG_CANCELABLE, true));
    }

    @Override
    public View onCreateView(LayoutInflater aInflater, ViewGroup aContainer, Bundle aState) {
        super.onCreateView(aInflater, aContainer, aState);
        View view = aInflater.inflate(R.layout.dialog_general_alert, aContainer, false);
        Bundle args = getArguments();

        TextView title = byId(view, R.id.alert_title);
        if (args.containsKey(ARG_TITLE)) {
            title.setText(args.getInt(ARG_TITLE));
        } else {
            title.setVisibility(View.GONE);
        }

        TextView message = byId(view, R.id.alert_message);
        if (args.containsKey(ARG_MESSAGE)) {
            message.setText(args.getString(ARG_MESSAGE));
        } else {
            message.setText(args.getInt(ARG_MESSAGE_RES));
        }

        Button ok = byIdWithClick(view, R.id.alert_ok, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();
                if (mListener != null) {
                    mListener.onDialogPositiveClick(GeneralAlertDialog.this);
                }
            }
        });
        if (args.containsKey(ARG_BUTTON)) {
            ok.setText(args.getInt(ARG_BUTTON));
        } else {
            ok.setText(args.getBoolean(ARG_SHOW_OK) ? R.string.ui_alert_ok : R.string.ui_alert_retry);
        }

        View cancel = byIdWithClick(view, R.id.alert_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View aView) {
                dismiss();
                if (mListener != null) {
                    mListener.onDialogNegativeClick(GeneralAlertDialog.this);
                }
            }
        });
        cancel.setVisibility(args.getBoolean(ARG_SHOW_CANCEL) ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    public void onCancel(DialogInterface aDialog) {
        super.onCancel(aDialog);
        if (mListener != null) {
            mListener.onDialogNegativeClick(this);
        }
    }
}
