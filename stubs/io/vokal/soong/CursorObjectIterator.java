/*
 * Stands in for the io.vokal.soong ORM (not served): iterates the rows of a query as objects.
 */
package io.vokal.soong;

import android.database.Cursor;

import java.util.Iterator;

/**
 * Reads one object per row of an open cursor; close() releases the cursor.
 */
public class CursorObjectIterator<T> implements Iterator<T> {

    private final Cursor mCursor;
    private final ModelTable<T> mTable;

    CursorObjectIterator(Cursor aCursor, ModelTable<T> aTable) {
        mCursor = aCursor;
        mTable = aTable;
    }

    @Override
    public boolean hasNext() {
        return !mCursor.isClosed() && mCursor.getPosition() < mCursor.getCount() - 1;
    }

    @Override
    public T next() {
        mCursor.moveToNext();
        return mTable.fromCursor(mCursor);
    }

    public void close() {
        mCursor.close();
    }
}
