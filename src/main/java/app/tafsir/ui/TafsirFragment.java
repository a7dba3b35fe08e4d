/*
 * Shows one ayah followed by its tafsir entries in a RecyclerView. The ayah arrives through the
 * fragment arguments. onCreateView installs the host's toolbar, sizes the status-bar strip, and
 * asks TafsirViewModel for the entries keyed by the ayah. Each time that data changes, a new list
 * is built with the ayah at index 0 and a new TafsirAdapter is installed. DividerItemDecoration
 * adds a gap above each section start and draws lines between cards inside a section, using the
 * entry each holder stores.
 */
package app.tafsir.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.tafsirmodel.AbsTafsirEntry;
import com.cyneza.android.dharus.tafsirmodel.Ayah;
import com.cyneza.android.dharus.tafsirmodel.Tafsir;

import app.tafsir.adapters.TafsirAdapter;
import viewmodel.TafsirViewModel;
import app.util.ToolbarHost;
import app.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class TafsirFragment extends Fragment {
  private static final String ARG_AYAH = "ARG_AYAH";

  private List<AbsTafsirEntry> tafsirs;
  private Ayah ayah;

  /**
   * Host activity, set in onAttach and used in onCreateView to install the toolbar.
   */
  private ToolbarHost callbacks;

  public TafsirFragment() {
  }

  /**
   * Packs the ayah as a Parcelable; onCreate reads it back under ARG_AYAH.
   */
  public static TafsirFragment newInstance(Ayah ayah) {
    TafsirFragment fragment = new TafsirFragment();
    Bundle args = new Bundle();
    args.putParcelable(ARG_AYAH, ayah);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Attaching to a context that is not a ToolbarHost fails here, before onCreateView would need
    // the callbacks.
    if (context instanceof ToolbarHost) {
      callbacks = (ToolbarHost) context;
    } else {
      throw new RuntimeException(context.toString()
        + " must implement ToolbarHost");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      ayah = getArguments().getParcelable(ARG_AYAH);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    final View view
      = inflater.inflate(R.layout.fragment_tafsir, container, false);
    callbacks.setupActionBar(view.findViewById(R.id.toolbar), false)
      .setDisplayHomeAsUpEnabled(true);

    // Patch in status bar inset
    final View statusBar = view.findViewById(R.id.status_bar_background);
    statusBar.getViewTreeObserver().addOnGlobalLayoutListener(
      new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Removed before resizing, because setLayoutParams triggers another layout pass that would
        // call this listener again.
        ViewUtils.removeLayoutListener(statusBar, this);
        // The cast requires the strip's parent to be a LinearLayout.
        LinearLayout.LayoutParams lp =
          (LinearLayout.LayoutParams) statusBar.getLayoutParams();
        lp.height = ViewUtils.getStatusBarInset(getContext());
        statusBar.setLayoutParams(lp);
      }
    });

    final RecyclerView recyclerView
      = view.findViewById(R.id.list);
    recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
    recyclerView.addItemDecoration(
      new DividerItemDecoration(view.getContext()));

    TafsirViewModel viewModel
      = ViewModelProviders.of(this).get(TafsirViewModel.class);
    // Observation is tied to the view lifecycle, so updates stop arriving once this view is
    // destroyed.
    viewModel.loadTafsirs(ayah.getKey())
      .observe(getViewLifecycleOwner(), new Observer<List<Tafsir>>() {
        private void setEntries(List<Tafsir> entries) {
          // A null result leaves the current list and adapter as they are.
          if (entries == null) return;
          tafsirs = new ArrayList<AbsTafsirEntry>();
          // The ayah goes first; the adapter treats index 0 as a section edge and the card after
          // an ayah as a section start.
          tafsirs.add(ayah);
          tafsirs.addAll(entries);
          // A fresh adapter on each update rebinds every row instead of diffing against the old
          // list.
          recyclerView.setAdapter(new TafsirAdapter(tafsirs));
        }

      @Override
      public void onChanged(List<Tafsir> entries) {
        this.setEntries(entries);
      }
      });

    return view;
  }

  public static class DividerItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Reads the theme's listDivider drawable; the TypedArray is recycled as soon as it has been
     * read.
     */
    private final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    public DividerItemDecoration(Context context) {
      final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
      divider = styledAttributes.getDrawable(0);
      styledAttributes.recycle();
    }

    @Override
    public void getItemOffsets(Rect outRect,
                               View view,
                               RecyclerView parent,
                               RecyclerView.State state) {
      // Adds no offsets until an adapter is set, since the type lookup below needs one.
      if (parent.getAdapter() == null) return;
      TafsirAdapter.TafsirViewHolder tafsirViewHolder =
        (TafsirAdapter.TafsirViewHolder) parent.getChildViewHolder(view);
      int position = parent.getChildAdapterPosition(view);

      // A section starts at a section-head holder or at the row right after an ayah; unlike the
      // adapter's rule, index 0 on its own does not count.
      final boolean isStartOfSection =
        (tafsirViewHolder instanceof TafsirAdapter.SectionHeadViewHolder)
          || (position - 1 >= 0
          && parent.getAdapter().getItemViewType(position - 1)
              == TafsirAdapter.TYPE_AYAH);
      if (isStartOfSection)
        // Start of section
        outRect.set(0, ViewUtils.dpToPx(10.0F), 0, 0);
      else
        outRect.set(0, ViewUtils.dpToPx(0.0F), 0, 0);
    }

    @Override
    public void onDrawOver(Canvas canvas,
                           RecyclerView parent,
                           RecyclerView.State state) {
      // Lines are inset 16dp from each side, inside the list's padding.
      final int left = parent.getPaddingLeft() + ViewUtils.dpToPx(16.0F);
      final int right =
        parent.getWidth() - parent.getPaddingRight() - ViewUtils.dpToPx(16.0F);

      final int childCount = parent.getChildCount();
      for (int i = 0; i < childCount; i++) {
        final View child = parent.getChildAt(i);
        TafsirAdapter.TafsirViewHolder tafsirViewHolder =
          (TafsirAdapter.TafsirViewHolder) parent.getChildViewHolder(child);
        // The next entry is taken from the next attached child, not from adapter position + 1, so
        // the last visible row never gets a line.
        AbsTafsirEntry nextEntry = i == childCount - 1 ? null
          : ((TafsirAdapter.TafsirViewHolder)
            parent.getChildViewHolder(parent.getChildAt(i + 1))).entry;

        // No line is drawn after the last visible row, before a primary card, or below the ayah
        // card.
        if (nextEntry == null
          || (nextEntry instanceof Tafsir && ((Tafsir) nextEntry).isPrimary())
          || tafsirViewHolder.entry.getType() == TafsirAdapter.TYPE_AYAH) {
          // Skip primary
          continue;
        }

        final boolean nextCardIsPrimary =
          nextEntry.getType() == TafsirAdapter.TYPE_HEAD;

        // No line is drawn below a section head or above a new head either; those edges already
        // have rounded corners and a section gap.
        final boolean isEndOfSection =
          (tafsirViewHolder instanceof TafsirAdapter.SectionHeadViewHolder)
            || nextCardIsPrimary;

        if (!isEndOfSection) {
          final RecyclerView.LayoutParams params =
            (RecyclerView.LayoutParams) child.getLayoutParams();

          // The line starts at the child's bottom plus its bottom margin and is as tall as the
          // drawable's intrinsic height.
          final int top = child.getBottom() + params.bottomMargin;
          final int bottom = top + divider.getIntrinsicHeight();

          divider.setBounds(left, top, right, bottom);
          divider.draw(canvas);
        }
      }
    }
  }
}
