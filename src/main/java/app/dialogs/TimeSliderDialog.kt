/*
 * Shows one labelled seek bar per entry in seekbarLabels, each picking a number of minutes. It
 * saves all picks as a JSON array of milliseconds through ValueStore to the PreferencesFragment in
 * MainActivity's fragment_container. newInstance packs the arguments and onCreate unpacks them.
 * onCreateDialog inflates a label, minutes text and seek bar per row into a GridLayout, seeds each
 * bar from initValues and wires the buttons. onProgressChanged keeps each minutes label in step
 * with its bar. seekBars and minsLabels are parallel lists indexed by row. Set stores the values,
 * and Cancel removes the stored value for tag.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import com.afollestad.materialdialogs.MaterialDialog
import com.cyneza.android.dharus.R
import com.cyneza.android.dharus.ui.MainActivity
import com.google.gson.Gson
import app.tafsir.ui.PreferencesFragment
import app.util.ViewUtils
import com.afollestad.materialdialogs.customview.customView

class TimeSliderDialog : DialogFragment(), SeekBar.OnSeekBarChangeListener {

    /**
     * Key passed to listener when values are stored or removed.
     */
    private var tag: String? = null
    private var title: String? = null
    private var description: String? = null
    private var seekbarLabels: Array<String>? = null
    /**
     * Milliseconds, with only indices 0 and 1 read as the start and end shared by every bar.
     */
    private var seekbarRange: LongArray? = null
    /**
     * Milliseconds, one per label, used to set the starting position of each bar.
     */
    private var initValues: LongArray? = null
    private var accentColor = 0
    private var hintColor = 0
    private var listener: ValueStore? = null
    /**
     * Entry i here and in minsLabels belong to row i. onProgressChanged relies on that to find a
     * bar's label.
     */
    private val seekBars: MutableList<SeekBar?> = ArrayList()
    private val minsLabels: MutableList<TextView> = ArrayList()
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Only MainActivity is accepted, because the listener is looked up in its
        // fragment_container.
        if (context !is MainActivity) {
            throw RuntimeException("TimeSliderDialog can only be attached to a fragment added to R.id.fragment_container in MainActivity.")
        }
        val parentFragment: Fragment? = context.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
        if (parentFragment is PreferencesFragment) {
            listener = parentFragment
        } else {
            throw RuntimeException("PreferencesFragment must be added to R.id.fragment_container")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Applies a Holo light dialog style to the fragment's dialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light_Dialog)

        // Without arguments these fields stay null, and onCreateDialog's !! reads of seekbarLabels
        // and seekbarRange would throw.
        if (arguments != null) {
            tag = requireArguments().getString(ARG_TAG)
            title = requireArguments().getString(ARG_TITLE)
            description = requireArguments().getString(ARG_DESCRIPTION)
            seekbarLabels = requireArguments().getStringArray(ARG_SEEKBAR_LABELS)
            seekbarRange = requireArguments().getLongArray(ARG_SEEKBAR_RANGE)
            initValues = requireArguments().getLongArray(ARG_INIT_VALUES)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = MaterialDialog(requireContext())
            .positiveButton(R.string.set_label) {
                // Each value is the range start plus progress minutes. For example, with a start
                // of 60000 ms and progress 4, the result is 240000 + 60000 = 300000 ms.
                val values = LongArray(seekbarLabels!!.size)
                // Convert minutes to milliseconds
                for (i in seekBars.indices) values[i] =
                    (seekBars[i]!!.progress * 60000 +
                        seekbarRange!![0])
                // Stored as a JSON number array such as [300000,600000], one entry per bar in row
                // order.
                listener!!.putValue(tag, Gson().toJson(values))
            }
            .negativeButton(R.string.cancel_label) {
                // Cancel clears the stored value instead of leaving it unchanged.
                listener!!.removeValue(tag)
                dismiss()
            }
        // Set the layout for the dialog
        val layoutInflater = requireActivity().layoutInflater
        val layout = layoutInflater.inflate(R.layout.dialog_time_slider, null) as ViewGroup
        var params: GridLayout.LayoutParams
        for (i in seekbarLabels!!.indices) {
            // Insert spinner text view and seekbar into layout
            val nChildPrior = layout.childCount
            layoutInflater.inflate(R.layout.dialog_time_slider_spinner_row, layout, true)

            // Set the label of the spinner
            val spinner = layout.getChildAt(nChildPrior) as TextView
            spinner.text = seekbarLabels!![i]
            params = spinner.layoutParams as GridLayout.LayoutParams
            // Row i puts its label and minutes text on grid row 2i+1 and its bar on 2i+2. For
            // example, i=0 uses rows 1 and 2, and i=1 uses rows 3 and 4.
            params.rowSpec = GridLayout.spec(i * 2 + 1, GridLayout.LEFT)
            spinner.layoutParams = params
            if (seekbarLabels!!.size == 1) {
                // A lone row gets 12dp of top padding (ROW_PADDING plus 4).
                spinner.setPadding(0, ViewUtils.dpToPx(ROW_PADDING + 4f), 0, 0)
            }
            minsLabels.add(layout.getChildAt(nChildPrior + 1) as TextView)
            params = minsLabels[minsLabels.size - 1].layoutParams as GridLayout.LayoutParams
            params.rowSpec = GridLayout.spec(i * 2 + 1, GridLayout.RIGHT)
            minsLabels[minsLabels.size - 1].layoutParams = params

            // Set position of seekBar
            seekBars.add(layout.getChildAt(nChildPrior + 2) as SeekBar)
            val seekBar = seekBars[seekBars.size - 1]!!
            // Max is the range width in whole minutes. For example, 0 to 3600000 ms gives 60.
            seekBar.max = ((seekbarRange!![1] - seekbarRange!![0]) / 60 / 1000).toInt()
            params = seekBar.layoutParams as GridLayout.LayoutParams
            params.rowSpec = GridLayout.spec((i + 1) * 2, GridLayout.CENTER)
            seekBar.layoutParams = params
            seekBar.contentDescription = seekbarLabels!![i]
        }
        if (title != null) {
            dialog.title(text = title)
        }
        val descTextView = layout.findViewById<TextView>(R.id.description)
        if (description != null) {
            descTextView.visibility = View.VISIBLE
            descTextView.text = description
            dialog.title(text = title)
        } else {
            descTextView.visibility = View.GONE
        }
        // Colours used by onProgressChanged: accent for an active time and hint for Disabled.
        accentColor = ContextCompat.getColor(requireContext(), R.color.accent)
        hintColor =
            ContextCompat.getColor(requireContext(), R.color.material_light_hint_text)
        for (i in seekBars.indices) {
            val seekBar = seekBars[i]!!
            seekBar.setOnSeekBarChangeListener(this)
            // nValue is the range start in minutes, so progress is the initial minutes minus that
            // start. For example, start 0 and an initial 900000 ms give 15. Without initValues,
            // progress is 0.
            val nValue =
                (seekbarRange!![0] / 60 / 1000).toInt() // Convert range[0] to mins
            val progress =
                if (initValues != null) ((initValues!![i] / 60 / 1000).toInt() - nValue) else 0
            seekBar.progress = progress
            // Called directly so the label is filled even when setting progress does not change
            // the bar's value and so fires no callback.
            onProgressChanged(seekBar, progress, false)
        }
        dialog.customView(view = layout, scrollable = true)
        dialog.show()
        return dialog
    }

    override fun onProgressChanged(sb: SeekBar, progress: Int, fromUser: Boolean) {
        // The minute count is the range start plus progress. A value of zero or less shows
        // Disabled in the hint colour. For example, 1 shows "1 min" and 5 shows "5 mins".
        val nMins = (seekbarRange!![0] / 60 / 1000).toInt() + progress
        val text: String = if (nMins <= 0) "Disabled" else if (nMins == 1) "%d min" else "%d mins"
        // indexOf finds the bar's row, whose label sits at the same index in minsLabels.
        val label = minsLabels[seekBars.indexOf(sb)]
        label.setTextColor(if (nMins <= 0) hintColor else accentColor)
        label.text = String.format(text, nMins)
    }

    override fun onStartTrackingTouch(sb: SeekBar) {
        // Ignore
    }

    override fun onStopTrackingTouch(sb: SeekBar) {
        // Ignore
    }

    companion object {
        private const val ARG_TAG = "TimeSliderDialog"
        private const val ARG_TITLE = "com.cyneza.android.dharus.dialogs.TimeSliderDialog.TITLE"
        private const val ARG_DESCRIPTION =
            "com.cyneza.android.dharus.dialogs.TimeSliderDialog.ARG_DESCRIPTION"
        private const val ARG_SEEKBAR_LABELS =
            "com.cyneza.android.dharus.dialogs.TimeSliderDialog.ARG_SEEKBAR_LABELS"
        private const val ARG_SEEKBAR_RANGE =
            "com.cyneza.android.dharus.dialogs.TimeSliderDialog.ARG_SEEKBAR_RANGE"
        private const val ARG_INIT_VALUES =
            "com.cyneza.android.dharus.dialogs.TimeSliderDialog.ARG_INIT_VALUES"

        private const val ROW_PADDING = 8
        /**
         * Packs every argument into the fragment's Bundle. Title and description may be null,
         * which onCreateDialog treats as omitted.
         */
        fun newInstance(
            tag: String,
            title: String?,
            description: String?,
            seekbarLabels: Array<String>,
            seekbarRange: LongArray,
            initValues: LongArray,
        ): TimeSliderDialog {
            val fragment = TimeSliderDialog()
            val args = Bundle()
            args.putString(ARG_TAG, tag)
            args.putString(ARG_TITLE, title)
            args.putString(ARG_DESCRIPTION, description)
            args.putStringArray(ARG_SEEKBAR_LABELS, seekbarLabels)
            args.putLongArray(ARG_SEEKBAR_RANGE, seekbarRange)
            args.putLongArray(ARG_INIT_VALUES, initValues)
            fragment.arguments = args
            return fragment
        }
    }
}
