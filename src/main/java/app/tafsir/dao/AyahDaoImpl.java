/*
 * Implements those reads on a Room database. Each method builds parameterised SQL, binds its
 * arguments into a pooled RoomSQLiteQuery statement, and wraps the read in LiveData from the
 * invalidation tracker. Each Callable opens a cursor, maps columns by name into model values and
 * closes the cursor in finally. The tracker reruns the Callable whenever the ayah table is
 * invalidated while the LiveData is observed. The statement is therefore kept for the LiveData's
 * lifetime and goes back to the pool only when the Callable is finalized.
 */
package app.tafsir.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.cyneza.android.dharus.tafsirmodel.Ayah;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class AyahDaoImpl implements AyahDao {
    /**
     * Supplies both the invalidation tracker and query execution, and is shared by every LiveData
     * this instance creates.
     */
    private final RoomDatabase database;

    public AyahDaoImpl(RoomDatabase database) {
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
    public LiveData<Ayah> loadAyah(long ayahId) {
        final String sql = "SELECT * FROM ayah WHERE _id = ?";
        // Acquires a pooled statement sized for one bind argument. It is not released here,
        // because the returned LiveData reruns it on every invalidation.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        // Bind positions are 1-based, so the id fills the single placeholder.
        int argIndex = 1;
        statement.bindLong(argIndex, ayahId);
        // Watches only the ayah table, and with inTransaction false each rerun queries outside a
        // transaction.
        return database.getInvalidationTracker().createLiveData(new String[]{"ayah"}, false, new Callable<Ayah>() {
            @Override
            public Ayah call() {
                // Requests no cursor copy and no cancellation signal.
                final Cursor cur = DBUtil.query(database, statement, false, null);
                try {
                    // Resolves column indices by name once, before any row is read. A missing
                    // column throws IllegalArgumentException rather than reading a wrong position.
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(cur, "_id");
                    final int chapterIndex = CursorUtil.getColumnIndexOrThrow(cur, "chapter");
                    final int verseIndex = CursorUtil.getColumnIndexOrThrow(cur, "verse");
                    final int titleIndex = CursorUtil.getColumnIndexOrThrow(cur, "title");
                    final int subtitleIndex = CursorUtil.getColumnIndexOrThrow(cur, "subtitle");
                    final int ayahIndex = CursorUtil.getColumnIndexOrThrow(cur, "ayah");
                    final int translationIndex = CursorUtil.getColumnIndexOrThrow(cur, "translation");
                    final int referenceIndex = CursorUtil.getColumnIndexOrThrow(cur, "reference");
                    final int typeIndex = CursorUtil.getColumnIndexOrThrow(cur, "type");
                    final int orderingIndex = CursorUtil.getColumnIndexOrThrow(cur, "ordering");
                    final Ayah result;
                    // Only the first row is read. An empty result yields null, which the LiveData
                    // then emits as its value.
                    if (cur.moveToFirst()) {
                        final long id = cur.getLong(idIndex);
                        final int chapter = cur.getInt(chapterIndex);
                        final int verse = cur.getInt(verseIndex);
                        // Text columns keep SQL NULL as Java null, unlike the numeric columns read
                        // through getLong and getInt.
                        final String title = cur.isNull(titleIndex) ? null : cur.getString(titleIndex);
                        final String subtitle = cur.isNull(subtitleIndex) ? null : cur.getString(subtitleIndex);
                        final String ayahString = cur.isNull(ayahIndex) ? null : cur.getString(ayahIndex);
                        final String translation = cur.isNull(translationIndex) ? null : cur.getString(translationIndex);
                        final String reference = cur.isNull(referenceIndex) ? null : cur.getString(referenceIndex);
                        final int type = cur.getInt(typeIndex);
                        final int ordering = cur.getInt(orderingIndex);
                        // The Ayah constructor takes ordering before type, so these two arguments
                        // are in the reverse of the column read order.
                        result = new Ayah(id, chapter, verse, title, subtitle, ayahString, translation, reference, ordering, type);
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    // Closing in finally frees the cursor even when a column lookup throws.
                    cur.close();
                }
            }

            @Override
            protected void finalize() {
                // Returns the statement to Room's pool only once the Callable, and with it the
                // LiveData holding it, is garbage collected.
                statement.release();
            }
        });
    }

    @Override
    public LiveData<List<Long>> loadAyahIds() {
        // Returns ids in ascending order, and DISTINCT drops any repeated _id value.
        final String sql = "SELECT DISTINCT _id FROM ayah ORDER BY _id";
        // Takes zero bind arguments, since the query has no placeholders.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 0);
        return database.getInvalidationTracker().createLiveData(new String[]{"ayah"}, false, new Callable<List<Long>>() {
            @Override
            public List<Long> call() {
                final Cursor cur = DBUtil.query(database, statement, false, null);
                try {
                    // Presizes the list to the row count. An empty table gives an empty list, not
                    // null.
                    List<Long> ids = new ArrayList<>(cur.getCount());
                    while (cur.moveToNext()) {
                        // Reads column 0 by position because only _id is selected. A NULL id is
                        // added as null rather than as 0.
                        ids.add(cur.isNull(0) ? null : cur.getLong(0));
                    }
                    return ids;
                } finally {
                    cur.close();
                }
            }

            @Override
            protected void finalize() {
                statement.release();
            }
        });
    }
}
