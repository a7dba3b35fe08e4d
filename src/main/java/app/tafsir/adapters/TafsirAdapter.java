/*
 * Turns a flat list of tafsir entries into RecyclerView cards, choosing the layout and view holder
 * from each entry's type. The value of getType() is used directly as the view type, so
 * onCreateViewHolder and bindEntry must agree on the same eight constants. bindEntry works out
 * from neighbouring entries whether a card opens or closes a section, and applyCardCorners rounds
 * only those edges so that consecutive cards read as one block. Each holder keeps its bound entry
 * in its entry field, which the list's divider decoration reads back when drawing. Two static
 * helpers colour marks and bracketed parts inside the text and translation strings.
 */
package app.tafsir.adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.tafsirmodel.AbsTafsirEntry;
import com.cyneza.android.dharus.tafsirmodel.Ayah;
import com.cyneza.android.dharus.tafsirmodel.Tafsir;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.shape.CornerFamily;
import com.google.android.material.shape.ShapeAppearanceModel;

import app.util.ViewUtils;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TafsirAdapter extends RecyclerView.Adapter<TafsirAdapter.TafsirViewHolder> {
  /**
   * View type constants; they must equal the values returned by AbsTafsirEntry.getType(), because
   * getItemViewType passes that value straight through.
   */
  public static final int TYPE_AYAH = 0;
  public static final int TYPE_HEAD = 1;
  public static final int TYPE_TEXT = 2;
  public static final int TYPE_QUOTE = 3;
  public static final int TYPE_QUOTE_AYAH = 4;
  public static final int TYPE_QUOTE_HADITH = 5;
  public static final int TYPE_INQUOTE_AYAH = 6;
  public static final int TYPE_INQUOTE_HADITH = 7;
  /**
   * Card content padding in pixels, computed once when the class loads.
   */
  private static final int horizontalPadding = ViewUtils.dpToPx(24.0F);
  private static final int topPadding = ViewUtils.dpToPx(24.0F);
  private static final int bottomPadding = ViewUtils.dpToPx(24.0F);

  /**
   * Stored as given; its order defines both adapter positions and where sections begin and end.
   */
  private final List<AbsTafsirEntry> entries;

  public TafsirAdapter(List<AbsTafsirEntry> entries) {
    this.entries = entries;
  }

  /**
   * Colours every match of the mark pattern. Matches equal to the pattern's first alternative get
   * accentColor, and all other marks and numbers get lightColor. Spans cover only the matched
   * characters, so the rest of the string keeps the view's default colour.
   */
  public static Spannable highlightBullets(Context context, String text) {
    final int accentColor =
      ContextCompat.getColor(context, R.color.material_light_hint_text);
    final int lightColor =
      ContextCompat.getColor(context, R.color.material_light_secondary_text);
    final Spannable result = new SpannableString(text);
    final Matcher matcher = Pattern.compile(
      "\u25cf| \u06da| \u06d6| \u06d7| \u06dc| \u06d8| \u06d9| \u06db|\\d+.").matcher(text);
    // Loops until the matcher reports that it has reached the end of the input; a failed find sets
    // that flag, and the continue just returns to this check.
    while (!matcher.hitEnd()) {
      final boolean matched = matcher.find();
      if (!matched) continue;
      final int color = "\u25cf".equals(matcher.group()) ? accentColor : lightColor;
      result.setSpan(new ForegroundColorSpan(color),
        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return result;
  }

  /**
   * Greys each [..] or (..) group including its brackets. The lazy .*? stops at the first closing
   * bracket, so "a (b) c (d)" yields two spans, "(b)" and "(d)", rather than one span across both.
   */
  public static Spannable highlightBrackets(Context context, String text) {
    final int lightColor =
      ContextCompat.getColor(context, R.color.material_light_secondary_text);
    final Spannable result = new SpannableString(text);
    final Matcher matcher = Pattern.compile("\\[(.*?)\\]|\\((.*?)\\)").matcher(text);
    while (matcher.find()) {
      result.setSpan(new ForegroundColorSpan(lightColor),
        matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    return result;
  }

  public AbsTafsirEntry getEntry(int position) {
    return entries.get(position);
  }

  /**
   * Rounds a card's top corners when it starts a section and its bottom corners when it ends one,
   * 12dp each. A primary card gets a top padding of 0, while every other card gets the standard
   * top padding.
   */
  private void applyCardCorners(MaterialCardView card,
                                boolean isPrimary,
                                boolean isStartOfSection,
                                boolean isEndOfSection) {
    // All corners are reset to 0 first because a recycled card still carries the shape from its
    // previous bind.
    ShapeAppearanceModel.Builder shapeAppearanceModelBuilder =
      card.getShapeAppearanceModel().toBuilder()
        .setAllCorners(CornerFamily.ROUNDED, 0);

    if (isStartOfSection) {
      shapeAppearanceModelBuilder
        .setTopRightCornerSize(ViewUtils.dpToPx(12.0F))
        .setTopLeftCornerSize(ViewUtils.dpToPx(12.0F));
    }

    if (isEndOfSection) {
      shapeAppearanceModelBuilder
        .setBottomRightCornerSize(ViewUtils.dpToPx(12.0F))
        .setBottomLeftCornerSize(ViewUtils.dpToPx(12.0F));
    }

    card.setShapeAppearanceModel(shapeAppearanceModelBuilder.build());
    card.setContentPadding(
      horizontalPadding, isPrimary ? 0 : topPadding, horizontalPadding, bottomPadding);
  }

  /**
   * Binds one position: it first works out the section edges from the neighbouring entries, then
   * fills the holder that matches the entry type. The holder passed in must be the class
   * onCreateViewHolder built for getItemViewType(position), or the casts below fail.
   */
  public void bindEntry(TafsirViewHolder viewHolder, int position) {
    final int entryType = getItemViewType(position);
    // A card starts a section at index 0, right after an ayah, or when it is itself a head.
    // Example: types [AYAH, HEAD, TEXT, HEAD] give starts at 0, 1 and 3.
    final boolean startOfSection = position == 0
      || (position > 0 && getEntry(position - 1).getType() == TYPE_AYAH)
      || getEntry(position).getType() == TYPE_HEAD;
    // A card ends a section at index 0, at the last index, or when the next entry is a head. The
    // last-index test comes first, so getEntry(position + 1) is never read past the end. For
    // [AYAH, HEAD, TEXT, HEAD], ends fall at 0, 2 and 3.
    final boolean endOfSection = position == 0
      || position == getItemCount() - 1
      || getEntry(position + 1).getType() == TYPE_HEAD;

    switch (entryType) {
      case TYPE_AYAH:
        AyahViewHolder ayahVH = (AyahViewHolder) viewHolder;

        Ayah ayah = (Ayah) getEntry(position);
        // Storing the entry on the holder lets the divider decoration inspect it later.
        ayahVH.entry = ayah;

        // The title is optional; GONE also removes the space a reused card kept for a previous
        // title.
        if (!TextUtils.isEmpty(ayah.getTitle())) {
          ayahVH.title.setText(ayah.getTitle());
          ayahVH.title.setVisibility(View.VISIBLE);
        } else {
          ayahVH.title.setVisibility(View.GONE);
        }

        ayahVH.subtitle.setText(ayah.getSubtitle());
        ayahVH.ayahText.setText(
          highlightBullets(ayahVH.card.getContext(), ayah.getText()));
        ayahVH.translation.setText(
          highlightBrackets(ayahVH.card.getContext(), ayah.getTranslation()));
        ayahVH.reference.setText(ayah.getReference());

        // The ayah card is never treated as primary, so it always keeps its top padding.
        applyCardCorners(ayahVH.card, false, startOfSection, endOfSection);
        break;
      case TYPE_HEAD:
        SectionHeadViewHolder sectionHeadViewHolder =
          (SectionHeadViewHolder) viewHolder;
        Tafsir tafsir = (Tafsir) getEntry(position);
        sectionHeadViewHolder.entry = tafsir;
        // Visibility is set on both branches because holders move between positions and would
        // otherwise keep the state of their last bind.
        if (tafsir.hasPreText()) {
          sectionHeadViewHolder.pretext.setVisibility(View.VISIBLE);
          sectionHeadViewHolder.pretext.setText(tafsir.getPreText());
        } else {
          sectionHeadViewHolder.pretext.setVisibility(View.GONE);
        }
        sectionHeadViewHolder.ayahText.setText(tafsir.getText());
        sectionHeadViewHolder.translation.setText(tafsir.getTranslation());
        applyCardCorners(sectionHeadViewHolder.card,
          ((Tafsir) getEntry(position)).isPrimary(),
          startOfSection,
          endOfSection);
        break;
      case TYPE_QUOTE_AYAH:
      case TYPE_QUOTE_HADITH:
      case TYPE_INQUOTE_AYAH:
      case TYPE_INQUOTE_HADITH:
        // The four quote-like types share one holder and one binding path; their only difference
        // is the layout chosen in onCreateViewHolder.
        ExtendedQuoteViewHolder extendedQuoteViewHolder =
          (ExtendedQuoteViewHolder) viewHolder;
        Tafsir entry = (Tafsir) getEntry(position);
        extendedQuoteViewHolder.entry = entry;

        // bullet is null when the inflated layout has no R.id.bullet view; this check skips it in
        // that case.
        if (extendedQuoteViewHolder.bullet != null) {
          extendedQuoteViewHolder.bullet.setVisibility(
            entry.hasBullet() ? View.VISIBLE : View.GONE);
        }

        if (!TextUtils.isEmpty(entry.getPreText())) {
          extendedQuoteViewHolder.preQuote.setVisibility(View.VISIBLE);
          extendedQuoteViewHolder.preQuote.setText(entry.getPreText());
        } else {
          extendedQuoteViewHolder.preQuote.setVisibility(View.GONE);
        }

        // Both the quote and its translation get highlighting here, whereas the plain quote card
        // sets its text unstyled.
        extendedQuoteViewHolder.quote.setText(
          highlightBullets(extendedQuoteViewHolder.card.getContext(),
          entry.getText()));
        extendedQuoteViewHolder.translation.setText(
          highlightBrackets(extendedQuoteViewHolder.card.getContext(),
          entry.getTranslation()));

        // The reference line is shown only when it is non-empty.
        if (!TextUtils.isEmpty(entry.getReference())) {
          extendedQuoteViewHolder.reference.setVisibility(View.VISIBLE);
          extendedQuoteViewHolder.reference.setText(entry.getReference());
        } else {
          extendedQuoteViewHolder.reference.setVisibility(View.GONE);
        }

        if (entry.hasPostText()) {
          extendedQuoteViewHolder.postQuote.setVisibility(View.VISIBLE);
          extendedQuoteViewHolder.postQuote.setText(entry.getPostText());
        } else {
          extendedQuoteViewHolder.postQuote.setVisibility(View.GONE);
        }

        applyCardCorners(extendedQuoteViewHolder.card,
          entry.isPrimary(),
          startOfSection,
          endOfSection);
        break;
      case TYPE_QUOTE:
        QuoteViewHolder quoteViewHolder = (QuoteViewHolder) viewHolder;
        Tafsir quoteEntry = (Tafsir) getEntry(position);
        quoteViewHolder.entry = quoteEntry;

        // Here bullet is used without a null check, so the plain quote layout needs an R.id.bullet
        // view.
        quoteViewHolder.bullet.setVisibility(
          quoteEntry.hasBullet() ? View.VISIBLE : View.GONE);

        if (!TextUtils.isEmpty(quoteEntry.getPreText())) {
          quoteViewHolder.preQuote.setVisibility(View.VISIBLE);
          quoteViewHolder.preQuote.setText(quoteEntry.getPreText());
        } else {
          quoteViewHolder.preQuote.setVisibility(View.GONE);
        }

        quoteViewHolder.quote.setText(quoteEntry.getText());

        if (quoteEntry.hasPostText()) {
          quoteViewHolder.postQuote.setVisibility(View.VISIBLE);
          quoteViewHolder.postQuote.setText(quoteEntry.getPostText());
        } else {
          quoteViewHolder.postQuote.setVisibility(View.GONE);
        }

        applyCardCorners(quoteViewHolder.card,
          quoteEntry.isPrimary(),
          startOfSection,
          endOfSection);
        break;
      case TYPE_TEXT:
        TextViewHolder textViewHolder = (TextViewHolder) viewHolder;
        Tafsir textEntry = (Tafsir) getEntry(position);

        if (textEntry.hasPreText()) {
          textViewHolder.pretext.setVisibility(View.VISIBLE);
          textViewHolder.pretext.setText(textEntry.getPreText());
        } else {
          textViewHolder.pretext.setVisibility(View.GONE);
        }

        textViewHolder.entry = textEntry;
        textViewHolder.text.setText(textEntry.getText());
        applyCardCorners(textViewHolder.card,
          textEntry.isPrimary(),
          startOfSection,
          endOfSection);
        break;
    }
  }

  /**
   * Maps each view type to a layout. The four quote-like types share ExtendedQuoteViewHolder and
   * differ only in layout. Any other type throws, so adding an entry type needs a case both here
   * and in bindEntry.
   */
  @Override
  public TafsirViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    switch (viewType) {
      case TYPE_AYAH:
        return new AyahViewHolder(LayoutInflater.from(viewGroup.getContext()).
          inflate(R.layout.tafsir_list_item_head, viewGroup, false));
      case TYPE_HEAD:
        return new SectionHeadViewHolder(LayoutInflater.from(viewGroup.getContext()).
          inflate(R.layout.tafsir_list_item_section_head, viewGroup, false));
      case TYPE_TEXT:
        return new TextViewHolder(LayoutInflater.from(viewGroup.getContext()).
          inflate(R.layout.tafsir_list_item_text, viewGroup, false));
      case TYPE_QUOTE:
        return new QuoteViewHolder(LayoutInflater.from(viewGroup.getContext()).
          inflate(R.layout.tafsir_list_item_quote, viewGroup, false));
      case TYPE_QUOTE_AYAH:
        return new ExtendedQuoteViewHolder(LayoutInflater.from(viewGroup.getContext()).
          inflate(R.layout.tafsir_list_item_quote_ayah, viewGroup, false));
      case TYPE_QUOTE_HADITH:
        return new ExtendedQuoteViewHolder(LayoutInflater.from(viewGroup.getContext()).
          inflate(R.layout.tafsir_list_item_quote_hadith, viewGroup, false));
      case TYPE_INQUOTE_AYAH:
        return new ExtendedQuoteViewHolder(LayoutInflater.from(viewGroup.getContext()).
          inflate(R.layout.tafsir_list_item_inquote_ayah, viewGroup, false));
      case TYPE_INQUOTE_HADITH:
        return new ExtendedQuoteViewHolder(LayoutInflater.from(viewGroup.getContext()).
          inflate(R.layout.tafsir_list_item_inquote_hadith, viewGroup, false));
      default:
        throw new RuntimeException("Unexpected view type: " + viewType);
    }
  }

  @Override
  public int getItemCount() {
    return entries.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Returns the type stored on the entry; bindEntry and the divider decoration compare it
    // against the TYPE_ constants.
    return entries.get(position).getType();
  }

  @Override
  public void onBindViewHolder(TafsirViewHolder viewHolder, int position) {
    bindEntry(viewHolder, position);
  }

  /**
   * Base class for every holder here; entry is set during binding and read by the divider
   * decoration to decide where lines go.
   */
  public abstract class TafsirViewHolder extends RecyclerView.ViewHolder {
    public AbsTafsirEntry entry;

    public TafsirViewHolder(View itemView) {
      super(itemView);
    }
  }

  /**
   * Each holder looks up its views once at creation, so binding only sets text, visibility and
   * card shape.
   */
  public class AyahViewHolder extends TafsirViewHolder {
    public final MaterialCardView card;
    public final TextView title;
    public final TextView subtitle;
    public final TextView ayahText;
    public final TextView translation;
    public final TextView reference;

    public AyahViewHolder(View root) {
      super(root);
      card = root.findViewById(R.id.card_view);
      title = root.findViewById(R.id.title);
      subtitle = root.findViewById(R.id.subtitle);
      ayahText = root.findViewById(R.id.ayah);
      translation = root.findViewById(R.id.translation);
      reference = root.findViewById(R.id.reference);
    }
  }

  public class SectionHeadViewHolder extends TafsirViewHolder {
    public final MaterialCardView card;
    public final TextView pretext;
    public final TextView ayahText;
    public final TextView translation;

    public SectionHeadViewHolder(View root) {
      super(root);
      card = root.findViewById(R.id.card_view);
      pretext = root.findViewById(R.id.pretext);
      ayahText = root.findViewById(R.id.ayah);
      translation = root.findViewById(R.id.translation);
    }
  }

  public class TextViewHolder extends TafsirViewHolder {
    public final MaterialCardView card;
    public final TextView pretext;
    public final TextView text;

    public TextViewHolder(View root) {
      super(root);
      card = root.findViewById(R.id.card_view);
      pretext = root.findViewById(R.id.pretext);
      text = root.findViewById(R.id.text);
    }
  }

  public class QuoteViewHolder extends TafsirViewHolder {
    public final MaterialCardView card;
    public final View bullet;
    public final TextView preQuote;
    public final TextView quote;
    public final TextView postQuote;

    public QuoteViewHolder(View root) {
      super(root);
      card = root.findViewById(R.id.card_view);

      bullet = root.findViewById(R.id.bullet);
      preQuote = root.findViewById(R.id.pre_quote_text);
      quote = root.findViewById(R.id.quote_text);
      postQuote = root.findViewById(R.id.post_quote_text);
    }
  }

  public class ExtendedQuoteViewHolder extends TafsirViewHolder {
    public final MaterialCardView card;
    public final View bullet;
    public final TextView preQuote;
    public final TextView quote;
    public final TextView translation;
    public final TextView reference;
    public final TextView postQuote;

    /**
     * The quote text comes from R.id.quote here, while QuoteViewHolder reads R.id.quote_text.
     */
    public ExtendedQuoteViewHolder(View root) {
      super(root);
      card = root.findViewById(R.id.card_view);

      bullet = root.findViewById(R.id.bullet);
      preQuote = root.findViewById(R.id.pre_quote_text);
      quote = root.findViewById(R.id.quote);
      translation = root.findViewById(R.id.translation);
      reference = root.findViewById(R.id.reference);
      postQuote = root.findViewById(R.id.post_quote_text);
    }
  }
}
