package com.lanravo.stream;

import android.view.View;
import android.widget.TextView;

import com.lanravo.R;
import com.lanravo.model.Match;
import com.lanravo.widget.AdapterItem;
import com.lanravo.widget.StreamAdapter;

/**
 * Base row of the match stream: shows the match name and keeps the bound match for the buttons.
 */
public abstract class MatchStreamItemViewHolder extends StreamAdapter.ViewHolder {

    protected Match mMatch;
    private final TextView mName;

    public MatchStreamItemViewHolder(View aView) {
        super(aView);
        mName = (TextView) aView.findViewById(R.id.stream_match_name);
    }

    @Override
    public void bind(AdapterItem aItem) {
        MatchStreamItem item = (MatchStreamItem) aItem;
        mMatch = item.getMatch();
        mName.setText(mMatch.getName());
        setBackground(item.isLast());
    }

    /**
     * Lets a row look different when it is the last of its group.
     */
    public abstract void setBackground(boolean last);
}
