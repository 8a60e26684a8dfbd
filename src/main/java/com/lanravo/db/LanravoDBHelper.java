/*
 * Keeps one SQLiteOpenHelper per application context for the local copy of matches and players,
 * with a ModelTable cached per model class. query and bulkUpsert run the model table's create
 * before using it. Deleted match ids live in their own table: deleteMatch fills it and bulkUpsert
 * reads it. clearDB empties every table listed in sqlite_master, that one included, so after a
 * clear, deleted matches can be stored again.
 */
package com.lanravo.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanravo.model.Match;
import com.lanravo.model.Player;

import io.vokal.soong.Model;
import io.vokal.soong.ModelTable;
import io.vokal.soong.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The local store of the user's matches and their players (`lanravo.db`), a table per model, and
 * the ids of the matches the user deleted, which later syncs leave out.
 */
public class LanravoDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "lanravo.db";
    private static final int DB_VERSION = 1;
    private static final String DELETED_MATCHES = "deleted_match";

    private static LanravoDBHelper sInstance;

    private final Context mContext;
    private final Map<Class<?>, ModelTable<?>> mTables = new HashMap<>();

    private LanravoDBHelper(Context aContext) {
        super(aContext, DB_NAME, null, DB_VERSION);
        mContext = aContext;
    }

    public synchronized static LanravoDBHelper getInstance(Context aContext) {
        Context app = aContext.getApplicationContext();
        // A new application (as in each test run) gets its own helper.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new LanravoDBHelper(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase aDb) {
        table(Match.class).create(aDb);
        table(Player.class).create(aDb);
    }

    @Override
    public void onUpgrade(SQLiteDatabase aDb, int aOldVersion, int aNewVersion) {
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> ModelTable<T> table(Class<T> aType) {
        ModelTable<T> table = (ModelTable<T>) mTables.get(aType);
        if (table == null) {
            table = new ModelTable<>(aType);
            mTables.put(aType, table);
        }
        return table;
    }

    public <T> QueryBuilder<T> query(Class<T> aType) {
        SQLiteDatabase db = getWritableDatabase();
        ModelTable<T> table = table(aType);
        table.create(db);
        return new QueryBuilder<>(db, table);
    }

    /**
     * Inserts or updates each model by its unique columns, in one transaction, and fills in its _id.
     * A deleted match and its players are skipped.
     */
    public void bulkUpsert(Object[] aModels) {
        SQLiteDatabase db = getWritableDatabase();
        // The deleted ids are read once per call, before the transaction, rather than once per
        // model.
        Set<String> deleted = deletedMatchIds(db);
        db.beginTransaction();
        try {
            for (Object model : aModels) {
                // A Match is filtered by its own id and a Player by its matchId. For example, with
                // "m1" recorded as deleted, both the match "m1" and a player whose matchId is "m1"
                // are skipped. Any other class yields null here.
                String matchId = model instanceof Match ? ((Match) model).getId()
                        : model instanceof Player ? ((Player) model).getMatchId() : null;
                if (deleted.contains(matchId)) {
                    continue;
                }
                ModelTable<?> table = table(model.getClass());
                table.create(db);
                table.upsert(db, (Model) model);
            }
            // If any upsert throws, this line is skipped and endTransaction rolls back every row
            // of the batch, not just the failing one.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Deletes the match with this id and its players, and keeps its id out of later upserts.
     */
    public void deleteMatch(String aMatchId) {
        SQLiteDatabase db = getWritableDatabase();
        createDeletedMatches(db);
        // OR IGNORE lets the same match be deleted twice without a primary-key failure. The id is
        // recorded before the rows are removed, and none of these statements share a transaction.
        db.execSQL("INSERT OR IGNORE INTO " + DELETED_MATCHES + " (id) VALUES (?)", new Object[]{aMatchId});
        // Matches are matched on their id column and players on matchRemoteId.
        db.delete(table(Match.class).quotedName(), "id = ?", new String[]{aMatchId});
        db.delete(table(Player.class).quotedName(), "matchRemoteId = ?", new String[]{aMatchId});
    }

    private static void createDeletedMatches(SQLiteDatabase aDb) {
        aDb.execSQL("CREATE TABLE IF NOT EXISTS " + DELETED_MATCHES + " (id TEXT PRIMARY KEY)");
    }

    private static Set<String> deletedMatchIds(SQLiteDatabase aDb) {
        createDeletedMatches(aDb);
        Set<String> ids = new HashSet<>();
        Cursor cursor = aDb.rawQuery("SELECT id FROM " + DELETED_MATCHES, null);
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }

    /**
     * Deletes every stored row.
     */
    public void clearDB() {
        SQLiteDatabase db = getWritableDatabase();
        List<String> tables = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT IN ('android_metadata', 'sqlite_sequence')", null);
        try {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String table : tables) {
            // Names are double-quoted so they are read as identifiers. A null where clause removes
            // all rows but keeps the tables.
            db.delete("\"" + table + "\"", null, null);
        }
    }

    /**
     * Clears the database if its file already exists.
     */
    public void clearDBOnExists() {
        // Checking the file first avoids getWritableDatabase, which would create an empty database
        // just to clear it.
        if (mContext.getDatabasePath(DB_NAME).exists()) {
            clearDB();
        }
    }
}
