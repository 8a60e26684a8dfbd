package com.lanravo.widget;

import android.os.Parcelable;

/**
 * A row of a list adapter; Parcelable so a list can be kept in a Bundle.
 */
public interface AdapterItem extends Parcelable {
}
