/*
 * Builds a shareable card for one Ayah: newInstance packs the ayah and file name into fragment
 * arguments, onCreate unpacks them, and onContentReady inflates the card, fills it and adds it to
 * the container. The card goes to shareView only after its first layout pass, so it has real sizes
 * by then. onCreate must run before onContentReady, which reads ayah with no null check.
 */
package app.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.cyneza.android.dharus.R;
import com.cyneza.android.dharus.tafsirmodel.Ayah;

import app.util.GradientUtils;
import app.util.ViewUtils;

public class ShareAyahFragment extends ShareViewDialog {
    private Ayah ayah;
    private String footerText;

    public static ShareAyahFragment newInstance(Ayah ayah, String fileName) {
        ShareAyahFragment fragment = new ShareAyahFragment();
        Bundle args = new Bundle();
        args.putParcelable("arg_ayah", ayah);
        args.putString("arg_file_name", fileName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onContentReady() {
        // Without a container there is nowhere to attach the card, so the dialog closes instead.
        if (getContainer() == null) {
            dismiss();
            return;
        }

        // Inflated with attachToRoot false, so it is attached only at the end, after the layout
        // listener is in place.
        final View root = requireActivity().getLayoutInflater()
                .inflate(R.layout.share_ayah, getContainer(), false);

        // newInstance stores no footer key, so unless the arguments carry one, the layout's own
        // footer text is left as it is.
        if (footerText != null && !footerText.isEmpty()) {
            TextView footerView = root.findViewById(R.id.footer_text);
            footerView.setText(footerText);
        }

        View shadowView = root.findViewById(R.id.shadow_view);
        // Black at 0.45 of 255 alpha rounds to 115; with six stops and TOP gravity the gradient
        // runs from transparent at the bottom edge up to alpha 115 at the top.
        ViewUtils.setBackground(
                shadowView,
                GradientUtils.createGradientDrawable(
                        ViewUtils.withAlpha(Color.BLACK, 0.45F),
                        6,
                        Gravity.TOP
                )
        );

        TextView ayahTextView = root.findViewById(R.id.ayah_text_view);
        TextView ayahTranslationTextView = root.findViewById(R.id.ayah_translation_text_view);
        TextView ayahSourceTextView = root.findViewById(R.id.ayah_source_text_view);
        ayahTextView.setText(ayah.getText());
        ayahTranslationTextView.setText(ayah.getTranslation());
        ayahSourceTextView.setText(ayah.getReference());

        ayahTranslationTextView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so shareView runs once, on the first layout pass, and not on every
                // later relayout.
                ViewUtils.removeLayoutListener(ayahTranslationTextView, this);
                shareView(root);
            }
        });

        ViewGroup container = getContainer().findViewById(R.id.view_container);
        container.addView(root);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ayah = getArguments().getParcelable("arg_ayah");
            setFileName(getArguments().getString("arg_file_name"));
            footerText = getArguments().getString("arg_footer_text");
        }
    }
}
