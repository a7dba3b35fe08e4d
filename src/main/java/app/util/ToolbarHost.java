package app.util;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

public interface ToolbarHost {
    void setTitle2(String title2);
    ActionBar setupActionBar(Toolbar bar, boolean sticky);
}
