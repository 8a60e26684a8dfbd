/*
 * Presents a full-screen tutorial overlay that the user cannot cancel. The tutorial type and a
 * target fragment id travel in the arguments. When the view is built, a Tutorial is rebuilt from
 * those arguments, the dim amount is chosen from it, and the target fragment is looked up in the
 * activity's fragment manager. The tutorial's enter step is then run after the view is posted.
 * Taps close the overlay only for the STORE type, and replace swaps this overlay for a new one.
 */
package com.lanravo.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.fragment.base.OverlayDialogFragment;
import com.lanravo.tutorial.Tutorial;
import com.lanravo.tutorial.TutorialType;

public class TutorialOverlayFragment extends OverlayDialogFragment {

    public static final String TYPE   = "type";
    public static final String TARGET = "target";

    private float mDefaultDim = 0.6f;
    private ViewGroup mRootView;


    public float getDefaultDim() {
        return mDefaultDim;
    }

    public static TutorialOverlayFragment create(TutorialType type, int target) {
        TutorialOverlayFragment frag = new TutorialOverlayFragment();
        Bundle b = new Bundle();
        b.putString(TYPE, type.name());
        b.putInt(TARGET, target);
        frag.setArguments(b);
        // Full screen and not cancelable, so the back key and outside touches do not dismiss it.
        frag.setFullscreen(true);
        frag.setCancelable(false);
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View view = inflater.inflate(R.layout.dlg_tutorial_base, container, false);
        mRootView = (ViewGroup) view;

        final Tutorial info = Tutorial.fromBundle(getArguments());

        if(info.transparentBackground) {
            // A transparent tutorial removes the dim entirely; other types use getDefaultDim's
            // 0.6.
            getDialog().getWindow().setDimAmount(0);
        } else {
            getDialog().getWindow().setDimAmount(mDefaultDim);
        }

        // A missing id reads as -1; when no fragment is found for the id, no target is set.
        int targetId = getArguments().getInt(TARGET, -1);

        Fragment f = getActivity().getSupportFragmentManager().findFragmentById(targetId);
        if(f != null) {
            setTargetFragment(f, 0);
        }

        // Tapping the content view closes a store tutorial
        View contentView = view.findViewById(R.id.tutorial_content_view);
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps on other tutorial types do nothing here.
                if (getArguments().getString(TYPE, "").equalsIgnoreCase(TutorialType.STORE.toString()))
                    closeTutorial();

            }
        });

        // Tapping anywhere on the root view closes a store tutorial as well
        mRootView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (getArguments().getString(TYPE, "").equalsIgnoreCase(TutorialType.STORE.toString()))
                    closeTutorial();

            }
        });

        // Posting queues enter on the UI thread, so it runs after onCreateView returns and the
        // view has been attached.
        view.post(new Runnable() {
            @Override
            public void run() {
                info.enter(view, TutorialOverlayFragment.this);
            }
        });

        return view;
    }

    private void closeTutorial() {
        this.dismiss();
    }



    public void replace(TutorialType type, int target) {
        // Does nothing when detached or when hosted by any activity other than HomeActivity. The
        // new overlay is shown under the same "dialog" tag after this one is dismissed.
        if(!isDetached() && (getActivity() instanceof HomeActivity)) {
            HomeActivity act = (HomeActivity) getActivity();
            final TutorialOverlayFragment frag = create(type, target);

            dismiss();

            frag.show(act.getSupportFragmentManager(), "dialog");
        }
    }

    public RelativeLayout getmRootView(){
        // Expects the root of dlg_tutorial_base to be a RelativeLayout; the cast throws otherwise.
        return (RelativeLayout) mRootView;
    }
}
