/*
 * Shows a layout with its own toolbar, which the host activity installs, and a spacer view whose
 * height is set to the status bar inset once layout has run. onAttach requires the host to
 * implement ToolbarHost and keeps it. onCreateView then uses it to set up the toolbar with an up
 * arrow, and onResume reports the screen to it by TAG. The lifecycle runs onAttach before
 * onCreateView, so callbacks is set when the view is built.
 */
package app.tafsir.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.cyneza.android.dharus.R;

import app.util.ToolbarHost;
import app.util.ViewUtils;

public class DharusListFragment extends Fragment {
    /**
     * The simple class name doubles as the screen identifier sent to onScreenShown.
     */
    public static final String TAG = DharusListFragment.class.getSimpleName();

    private ToolbarHost callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails on attach when the host cannot set up toolbars, so later uses of callbacks never
        // meet a null or a bad cast.
        if (!(context instanceof ToolbarHost))
            throw new RuntimeException(context.toString()
                    + " must implement ToolbarHost");
        callbacks = (ToolbarHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(
                R.layout.fragment_dharus_list, container, false);

        // The host installs the layout's toolbar and returns the resulting ActionBar, which is
        // then given an up arrow.
        final ActionBar actionBar = callbacks
                .setupActionBar(rootView.findViewById(R.id.toolbar), false);
        actionBar.setDisplayHomeAsUpEnabled(true);

        final View statusBarBackground = rootView.findViewById(R.id.status_bar_background);
        // The height is set after the first global layout, when the view is attached and has
        // layout params; the cast assumes its parent is a LinearLayout.
        statusBarBackground.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the sizing run once, since setLayoutParams
                // starts another layout pass that would fire it again.
                ViewUtils.removeLayoutListener(statusBarBackground, this);
                LinearLayout.LayoutParams layoutparams = (LinearLayout.LayoutParams) statusBarBackground.getLayoutParams();
                layoutparams.height = ViewUtils.getStatusBarInset(getContext());
                statusBarBackground.setLayoutParams(layoutparams);
            }
        });
        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment returns to the foreground, not only when it is first
        // created.
        callbacks.onScreenShown(TAG);

    }
}
