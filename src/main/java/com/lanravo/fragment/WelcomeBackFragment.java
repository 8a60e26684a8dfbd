/*
 * Shows the user a summary of results on their return: the total won, shown as real cash, Z or
 * Ticketz depending on which is positive, above a list of matches. The summary is read from the
 * arguments in onAttach, which runs before onCreateView, so the view code can use it directly. The
 * single button hands control to HomeActivity to go home.
 */
package com.lanravo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.activity.HomeActivity;
import com.lanravo.model.events.MatchSummaryEvent;
import com.lanravo.util.LanravoPreferences;
import com.lanravo.util.ViewUtils;
import com.lanravo.welcomeBack.WelcomeBackItemAdapter;

public class WelcomeBackFragment extends Fragment {
    MatchSummaryEvent mSummary;
    TextView mCash;
    TextView mTicketz;
    RecyclerView mList;

    /**
     * The summary is stored under "summary", the key onAttach reads back.
     */
    public static WelcomeBackFragment newInstance(MatchSummaryEvent summary) {
        WelcomeBackFragment frag = new WelcomeBackFragment();
        Bundle args = new Bundle();
        args.putParcelable("summary", summary);
        frag.setArguments(args);
        return frag;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View result = inflater.inflate(R.layout.welcome_back, container, false);

        mCash = ViewUtils.byId(result, R.id.cash);
        mTicketz = ViewUtils.byId(result, R.id.ticketz);
        mList = ViewUtils.byId(result, R.id.matches);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mList.setLayoutManager(layoutManager);
        RelativeLayout ticketzLayout = ViewUtils.byId(result,R.id.welcome_back_ticketz_layout);

        //if there is real Cash in summary is show this value
        if(mSummary.totalCash > 0)
        {
            result.setBackgroundResource(R.drawable.bg_welcome_back_cash);
            mCash.setText(String.format("$%.2f", mSummary.totalCash));
        }
        //else if there is Lanravo cash to show
        else if(mSummary.totalZ > 0)
        {
            result.setBackgroundResource(R.drawable.bg_welcome_back);
            mCash.setText("z" + String.valueOf(mSummary.totalZ));
            mCash.setTextColor(getResources().getColor(R.color.z_bottom));
        }
        else{
            mCash.setVisibility(View.GONE);
        }

        //if there is Ticketz to show and there are not Lanravo Cash
        if(mSummary.totalZ > 0 || mSummary.totalCash > 0)
            ticketzLayout.setVisibility(View.GONE);
        else
            mTicketz.setText(String.format("%d",mSummary.totalTicketz));

        WelcomeBackItemAdapter adapter = new WelcomeBackItemAdapter(mSummary.matches);
        mList.setAdapter(adapter);

        // Outside portrait the list gets a fixed height of 60dp per match, so four matches on a
        // screen with density 2 get 480 pixels.
        if (!LanravoPreferences.instance(getActivity()).isPortraitOrientation()) {
            mList.getLayoutParams().height = (int)(mSummary.matches.size() * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics()));
        }

        // The click casts the host to HomeActivity, so this fragment expects to live in that
        // activity.
        ViewUtils.byId(result, R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((HomeActivity)getActivity()).navigateHome();
            }
        });

        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mSummary = getArguments().getParcelable("summary");
    }
}
