/*
 * Loads, as LiveData, every tafsir row whose verseId matches a given ayah id, sorted by ordering.
 * It goes through Room's invalidation tracker, so the list is requeried whenever the tafsir table
 * changes while observed. The Callable maps each cursor row by column name into a Tafsir,
 * converting integer flags to booleans, and closes the cursor in finally. The bound statement
 * comes from Room's pool and is held until the Callable is finalized.
 */
package app.tafsir.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.cyneza.android.dharus.tafsirmodel.Tafsir;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class TafsirDaoImpl implements TafsirDao {
    /**
     * Provides the invalidation tracker and query execution for every LiveData built here.
     */
    private final RoomDatabase database;

    public TafsirDaoImpl(RoomDatabase database) {
        this.database = database;
    }

    /**
     * Reports that no type converters are needed, since each column is read as a primitive or
     * String.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public LiveData<List<Tafsir>> loadTafsir(long ayahId) {
        // Matches on verseId rather than _id, so one ayah can yield many rows. ORDER BY fixes the
        // list order, so orderings 3, 1, 2 come back as 1, 2, 3.
        final String sql =
                "SELECT * FROM tafsir\n" +
                        "WHERE verseId = ?\n" +
                        "ORDER BY ordering";
        // Holds one bind argument, and stays acquired because each invalidation reruns the same
        // statement.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        int argIndex = 1;
        statement.bindLong(argIndex, ayahId);
        // Only changes to the tafsir table rerun this query. Edits to ayah rows do not refresh it.
        return database.getInvalidationTracker().createLiveData(new String[]{"tafsir"}, false, new Callable<List<Tafsir>>() {
            @Override
            public List<Tafsir> call() {
                final Cursor cur = DBUtil.query(database, statement, false, null);
                try {
                    // Column indices are resolved by name once per run, and a missing column
                    // throws IllegalArgumentException.
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(cur, "_id");
                    final int verseIdIndex = CursorUtil.getColumnIndexOrThrow(cur, "verseId");
                    final int contIndex = CursorUtil.getColumnIndexOrThrow(cur, "cont");
                    final int bulletIndex = CursorUtil.getColumnIndexOrThrow(cur, "bullet");
                    final int preTextIndex = CursorUtil.getColumnIndexOrThrow(cur, "preText");
                    final int textIndex = CursorUtil.getColumnIndexOrThrow(cur, "text");
                    final int translationIndex = CursorUtil.getColumnIndexOrThrow(cur, "translation");
                    final int referenceIndex = CursorUtil.getColumnIndexOrThrow(cur, "reference");
                    final int postTextIndex = CursorUtil.getColumnIndexOrThrow(cur, "postText");
                    final int typeIndex = CursorUtil.getColumnIndexOrThrow(cur, "type");
                    final int orderingIndex = CursorUtil.getColumnIndexOrThrow(cur, "ordering");
                    // Presized to the row count. No matching rows gives an empty list, not null.
                    List<Tafsir> result = new ArrayList<>(cur.getCount());
                    while (cur.moveToNext()) {
                        final Tafsir item;
                        final long id = cur.getLong(idIndex);
                        final long verseId = cur.getLong(verseIdIndex);
                        // Flags are stored as integers and any nonzero value counts as true, so 1
                        // and 2 both become true and 0 becomes false.
                        final boolean cont = cur.getInt(contIndex) != 0;
                        final boolean bullet = cur.getInt(bulletIndex) != 0;
                        // Text columns keep SQL NULL as Java null instead of an empty string.
                        final String preText = cur.isNull(preTextIndex) ? null : cur.getString(preTextIndex);
                        final String tafsirString = cur.isNull(textIndex) ? null : cur.getString(textIndex);
                        final String translation = cur.isNull(translationIndex) ? null : cur.getString(translationIndex);
                        final String reference = cur.isNull(referenceIndex) ? null : cur.getString(referenceIndex);
                        final String postText = cur.isNull(postTextIndex) ? null : cur.getString(postTextIndex);
                        final int type = cur.getInt(typeIndex);
                        final int ordering = cur.getInt(orderingIndex);
                        // The Tafsir constructor takes ordering before type, the reverse of the
                        // order in which they were read.
                        item = new Tafsir(id, verseId, cont, bullet, preText, tafsirString, translation, reference, postText, ordering, type);
                        result.add(item);
                    }
                    return result;
                } finally {
                    // Closing in finally frees the cursor even if mapping a row throws.
                    cur.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the statement to the pool only when the Callable, and so its LiveData,
                // is garbage collected.
                statement.release();
            }
        });
    }
}
