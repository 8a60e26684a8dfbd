/*
 * Shows a push message as a banner fragment that slides in from the top of a given container, with
 * a title, optional text and an optional icon. The static show stores the message in the
 * fragment's arguments and adds it by transaction; onCreate reads it back, onAttach takes the
 * activity as callback if it implements NotificationCallback, and onCreateView fills the views.
 * Tapping the banner passes the message to the callback when it carries navigation, then removes
 * the banner with the same slide animations.
 */
package com.lanravo.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.push.PushMessage;
import com.lanravo.util.Timber;

/**
 * Notification "Dialog" style class that slides in from the top
 *
 */
public class InAppNotification extends OverlayDialogFragment
{
    private static final String ARG_PUSH_MSG = "push_message";

    private PushMessage mMessage;

    private NotificationCallback mCallback;

    /**
     * Shows a InAppNotification
     *
     * @param mgr fragment manager to add the notification with
     * @param container id of the view the notification is added to
     * @param msg message to display
     */
    public static void show(FragmentManager mgr, @IdRes int container, PushMessage msg) {
        // A null manager or a null message adds nothing.
        if (mgr != null && msg != null) {
            InAppNotification notification = new InAppNotification();
            // Keeping the message in the arguments rather than in a field lets it come back when
            // the fragment is recreated.
            notification.setArguments(new Bundle());
            notification.getArguments().putParcelable(ARG_PUSH_MSG, msg);

            mgr.beginTransaction().setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top).add(container, notification)
                    .commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mMessage = getArguments().getParcelable(ARG_PUSH_MSG);
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        if (activity instanceof NotificationCallback) {
            mCallback = (NotificationCallback) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_in_app_notification, container, false);
        TextView title = byId(view, R.id.skz_notification_title);
        title.setText(mMessage.title);

        TextView message = byId(view, R.id.skz_notification_message);
        // A null message text hides that view with GONE instead of leaving an empty line.
        if (mMessage.message != null) {
            message.setText(mMessage.message);
        }
        else {
            message.setVisibility(View.GONE);
        }

        ImageView icon = byId(view, R.id.skz_notification_icon);
        // The icon value is used as a drawable resource id; zero or below means no icon and hides
        // the image view.
        if (mMessage.icon > 0) {
            Timber.d("Icon: %s", getResources().getResourceEntryName(mMessage.icon));
            icon.setImageDrawable(getResources().getDrawable(mMessage.icon));
        }
        else {
            icon.setVisibility(View.GONE);
        }

        byIdWithClick(view, R.id.skz_notification_root, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a callback or a navigation target, a tap only removes the banner.
                if (mCallback != null && mMessage.navigation != null) {
                    mCallback.navigatePushMessage(mMessage);
                }

                // Removal goes through the fragment manager because the banner was added as a
                // plain fragment into a container, not shown as a dialog.
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_slide_in_top, R.anim.abc_slide_out_top)
                        .remove(InAppNotification.this).commit();
            }
        });

        return view;
    }

    /**
     * Callback used to navigate a notification message back to the host activity
     */
    public interface NotificationCallback
    {
        public void navigatePushMessage(PushMessage msg);
    }
}
