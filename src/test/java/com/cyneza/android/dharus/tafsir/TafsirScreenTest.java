/*
 * Starts MainActivity under Robolectric, waits for the daily ayah card to show its source, then
 * clicks the card's tafsir button and checks the list on the tafsir screen. The list must hold the
 * ayah plus eight entries, each row a MaterialCardView. The first row's reference must equal the
 * card's source text. Each view type from 0 to 7 must be inflated from its own layout, in a fixed
 * order. The waiting and text reading are done with runUntil and text from DailyAyahTest.
 */
package com.cyneza.android.dharus.tafsir;

import static com.cyneza.android.dharus.tafsir.DailyAyahTest.runUntil;
import static com.cyneza.android.dharus.tafsir.DailyAyahTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.ui.MainActivity;
import com.google.android.material.card.MaterialCardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import app.tafsir.adapters.TafsirAdapter;
import app.tafsir.ui.TafsirFragment;

/** Job 6: the ayah card's tafsir button opens the tafsir screen. */
@RunWith(RobolectricTestRunner.class)
public class TafsirScreenTest {
    @Test
    public void tafsirButtonOpensTheAyahWithItsTafsirEntriesEachInItsCard() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The source is read only once it is non-empty, so it can be compared later with the
        // tafsir head's reference.
        runUntil(() -> text(activity, R.id.ayah_source_text_view).length() > 0);
        String source = text(activity, R.id.ayah_source_text_view);

        activity.findViewById(R.id.tafsir_btn).performClick();
        // The fragment swap is not awaited by the click itself, so the test polls until the
        // container holds a TafsirFragment.
        runUntil(() -> activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof TafsirFragment);
        RecyclerView list = activity.findViewById(R.id.list);
        runUntil(() -> list.getAdapter() != null);

        // Lay out every row, not only those that fit the screen
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        // Without this 40000-pixel layout, rows off screen have no view holder,
        // findViewHolderForAdapterPosition returns null for them, and holder.itemView below fails.
        list.layout(0, 0, 1080, 40000);

        TafsirAdapter adapter = (TafsirAdapter) list.getAdapter();
        assertEquals(1 + 8, adapter.getItemCount()); // the ayah, then its 8 sample tafsir entries
        // Nine rows must fall into the eight view types checked below, so at least one type is
        // shared by two rows; for a shared type the map keeps the layout of the last row that has
        // it.
        Map<Integer, Integer> layouts = new HashMap<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            int type = adapter.getItemViewType(i);
            assertTrue(holder.itemView instanceof MaterialCardView);
            // getSourceLayoutResId gives the layout resource the row's view was inflated from.
            layouts.put(type, holder.itemView.getSourceLayoutResId());
        }
        // Position 0 is the ayah row, whose reference must match the source on the main screen's
        // card.
        TextView reference = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.reference);
        assertEquals(source, reference.getText().toString());

        int[] expected = {R.layout.tafsir_list_item_head, R.layout.tafsir_list_item_section_head,
                R.layout.tafsir_list_item_text, R.layout.tafsir_list_item_quote,
                R.layout.tafsir_list_item_quote_ayah, R.layout.tafsir_list_item_quote_hadith,
                R.layout.tafsir_list_item_inquote_ayah, R.layout.tafsir_list_item_inquote_hadith};
        assertEquals(expected.length, layouts.size());
        // A view type's number must equal its index in expected, so renumbering the adapter's
        // types breaks this loop.
        for (int type = 0; type < expected.length; type++) {
            assertEquals(expected[type], (int) layouts.get(type));
        }
    }
}
