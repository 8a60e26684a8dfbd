/*
 * Stands in for the io.vokal.soong ORM (not served): a query over one model's table.
 */
package io.vokal.soong;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds a WHERE clause from parts joined with AND / OR, each part in parentheses, with its `?`
 * values bound as parameters. Rows come back in the order they were first stored.
 */
public class QueryBuilder<T> {

    private final SQLiteDatabase mDb;
    private final ModelTable<T> mTable;
    private final StringBuilder mSelection = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();

    public QueryBuilder(SQLiteDatabase aDb, ModelTable<T> aTable) {
        mDb = aDb;
        mTable = aTable;
    }

    public QueryBuilder<T> where(String aSql, String... aArgs) {
        return add(mSelection.length() == 0 ? "" : " AND ", aSql, aArgs);
    }

    public QueryBuilder<T> and(String aSql, String... aArgs) {
        return add(" AND ", aSql, aArgs);
    }

    public QueryBuilder<T> or(String aSql, String... aArgs) {
        return add(" OR ", aSql, aArgs);
    }

    private QueryBuilder<T> add(String aJoin, String aSql, String[] aArgs) {
        if (mSelection.length() > 0) {
            mSelection.append(aJoin);
        }
        mSelection.append('(').append(aSql).append(')');
        mArgs.addAll(Arrays.asList(aArgs));
        return this;
    }

    private Cursor cursor() {
        return mDb.query(mTable.quotedName(), null, mSelection.length() == 0 ? null : mSelection.toString(),
                mArgs.toArray(new String[0]), null, null, "_id");
    }

    public List<T> list() {
        List<T> result = new ArrayList<>();
        CursorObjectIterator<T> rows = iterable();
        try {
            while (rows.hasNext()) {
                result.add(rows.next());
            }
        } finally {
            rows.close();
        }
        return result;
    }

    /**
     * The caller closes the returned iterator.
     */
    public CursorObjectIterator<T> iterable() {
        return new CursorObjectIterator<>(cursor(), mTable);
    }
}
