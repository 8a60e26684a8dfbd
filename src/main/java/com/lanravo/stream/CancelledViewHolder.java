package com.lanravo.stream;

import android.view.View;

/**
 * Row of a cancelled match: its name and the cancelled label of its layout.
 */
public abstract class CancelledViewHolder extends MatchStreamItemViewHolder {

    public CancelledViewHolder(View aView) {
        super(aView);
    }
}
