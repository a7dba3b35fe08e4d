/*
 * Callback that receives a selected MaldivesLocation.
 */
package app.util;

import com.cyneza.android.dharus.prayertimes.model.MaldivesLocation;

public interface LocationCallback {
    void onLocationSelected(MaldivesLocation location);
}
