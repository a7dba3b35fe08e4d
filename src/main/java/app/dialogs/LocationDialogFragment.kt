/*
 * Shows a dialog listing locations grouped under expandable headers and hands the tapped entry to
 * the hosting activity through LocationCallback. onAttach insists the activity implements that
 * callback, and onCreateDialog builds the bare list view inside a Material alert dialog. Each
 * onResume tries to bind a service through MaldivesTimes.bindService; if binding does not start,
 * it runs the disconnect handler directly. That handler loads saved locations from LocationPrefs
 * and installs the adapter. The shared bound flag decides whether onPause unbinds, and picking a
 * child forwards it and cancels the dialog.
 */
package app.dialogs

import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.view.View
import android.widget.ExpandableListView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.tafsir.adapters.LocationExpandableListAdapter
import app.util.LocationCallback
import app.util.ViewUtils
import com.cyneza.android.dharus.R
import com.cyneza.android.dharus.prayertimes.LocationPrefs
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import maldives.MaldivesTimes

class LocationDialogFragment : DialogFragment(), ExpandableListView.OnChildClickListener, View.OnClickListener {

    private lateinit var listView: ExpandableListView
    private lateinit var adapter: LocationExpandableListAdapter
    private var bound = false
    /**
     * onServiceConnected only marks the binding. The list is filled only in onServiceDisconnected,
     * whether the binding drops or onResume could not bind.
     */
    private val serviceConnection =
        object : ServiceConnection {
            override fun onServiceConnected(
                componentName: ComponentName?,
                service: IBinder,
            ) {
                Log.i("LocationDialogFragment", "onServiceConnected")
                bound = true
            }

            override fun onServiceDisconnected(componentName: ComponentName?) {
                Log.i("LocationDialogFragment", "onServiceDisconnected")
                bound = false
                // When LocationPrefs returns null, the handler returns before setting an adapter,
                // so the list stays empty.
                val locationsMap = LocationPrefs.loadMaldivesLocations(context) ?: return

                // Group headers follow the map's key iteration order, and the adapter resolves
                // group i to listHeader[i] and its children in locationsMap.
                val listHeader: List<String> = ArrayList(locationsMap.keys)
                adapter =
                    LocationExpandableListAdapter(
                        listHeader,
                        locationsMap,
                    )
                listView.setAdapter(adapter)
            }
        }
    private var listener: LocationCallback? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // onChildClick dereferences listener with !!, which relies on this check having passed at
        // attach time.
        if (context is LocationCallback) {
            listener = context
        } else {
            throw RuntimeException("$context must implement LocationCallback")
        }
    }

    override fun onChildClick(
        parent: ExpandableListView,
        child: View,
        groupPosition: Int,
        childPosition: Int,
        id: Long,
    ): Boolean {
        Log.d("TAG", "Click id: $id")
        // The adapter's child at the tapped group and child position is the selected location.
        listener!!.onLocationSelected(adapter.getChild(groupPosition, childPosition))
        dialog!!.cancel()
        // Returning false tells the list view the click was not consumed.
        return false
    }

    override fun onClick(v: View) {
        dialog!!.cancel()
    }

    // Pad the list on the left by 8dp
    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        listView = ExpandableListView(activity)
        listView.setDivider(null)
        // LIST_PADDING is in dp and is converted to pixels here for the left edge only.
        listView.setPadding(ViewUtils.dpToPx(LIST_PADDING.toFloat()), 0, 0, 0)
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        listView.setSelector(R.drawable.list_selector)
        listView.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.transparent))
        listView.setOnChildClickListener(this)
        listView.isVerticalFadingEdgeEnabled = false
        listView.isScrollingCacheEnabled = false
        // show() both builds and displays the dialog, and the shown instance is what the fragment
        // manages.
        return MaterialAlertDialogBuilder(requireContext())
            .setView(listView)
            .setTitle("Select a location")
            .show()
    }

    override fun onPause() {
        super.onPause()
        if (bound) {
            requireContext().unbindService(serviceConnection)
        }
    }

    override fun onResume() {
        super.onResume()
        // A true result means a binding is pending, so the list waits for the connection
        // callbacks.
        if (MaldivesTimes.bindService(context, serviceConnection)) {
            bound = true
            return
        }
        // A null component name is passed because no service was involved. The call only reaches
        // the local fallback that loads locations from preferences.
        serviceConnection.onServiceDisconnected(null)
    }

    companion object {
        /**
         * Left list padding in dp, used by onCreateDialog.
         */
        private const val LIST_PADDING = 8
    }
}
