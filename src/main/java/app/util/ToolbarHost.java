/*
 * Host contract for reporting a shown screen by tag and setting up a Toolbar as the ActionBar.
 */
package app.util;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

public interface ToolbarHost {
    void onScreenShown(String tag);
    ActionBar setupActionBar(Toolbar bar, boolean sticky);
}
