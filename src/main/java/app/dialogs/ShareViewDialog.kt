/*
 * Base dialog that captures a view as a bitmap, writes it as a PNG under the app cache and offers
 * it through a share chooser. onCreateDialog inflates dialog_share_view and pins the container's
 * height after its first layout. onResume blocks touches on the container and, after a one-second
 * delay, calls the subclass's onContentReady. shareView captures a view and starts SaveBitmapTask,
 * whose completion dismisses the dialog and launches the share intent. Pausing always dismisses,
 * and dismissal drops the pending callback and cancels the task, so a share begins only while the
 * dialog stays resumed.
 */
package app.dialogs

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.cyneza.android.dharus.R
import app.util.ViewUtils
import com.afollestad.materialdialogs.customview.customView
import com.afollestad.materialdialogs.customview.getCustomView
import java.io.File
import java.io.FileOutputStream

abstract class ShareViewDialog : DialogFragment() {
    private inner class SaveBitmapTask(
        private val path: String,
        private val fileName: String,
    ) : AsyncTask<Bitmap, Void, File>() {
        /**
         * Cleared when the background write starts and set once shareFile runs. onResume reads it
         * through isFinished to close a dialog whose share already happened.
         */
        private var finished = false

        public override fun doInBackground(vararg params: Bitmap): File? {
            // Save the bitmap to the file system in PNG format.
            // Then return the file for sharing
            finished = false
            // Only the first bitmap is used. It is read outside the try, so calling with no
            // bitmaps throws instead of returning null.
            val bitmap = params[0]
            return try {
                val dir = File(path)
                // The result of mkdirs is ignored. If the directory cannot be made, the stream
                // constructor throws and the catch returns null.
                dir.mkdirs()
                // For example, the default name gives
                // cacheDir/shared/namaadhu_app_shared_image.png, and a later share with the same
                // name overwrites it.
                val outputFile = File(dir.toString(), "$fileName.png")
                // use closes the stream even if compress throws. For PNG the quality argument of
                // 90 is ignored, because the format is lossless.
                FileOutputStream(outputFile).use { outputStream ->
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
                }
                outputFile
            } catch (e: Exception) {
                Log.e("ShareViewDialog", "Unable to save bitmap to file: $fileName, $e")
                null
            }
        }

        /**
         * Runs on the main thread and only if the task was not cancelled, so a dismissal that
         * cancels the task also suppresses sharing.
         */
        public override fun onPostExecute(file: File?) {
            shareFile(file)
        }

        val isFinished: Boolean
            get() = finished

        private fun shareFile(outputFile: File?) {
            // Set before the resume check so that a later onResume still sees the work as done and
            // dismisses.
            finished = true
            // Don't share the view if the fragment is no longer resumed
            if (!isResumed) {
                return
            }
            dismiss()
            if (outputFile != null) {
                // The authority string must match a FileProvider declared for the app, or
                // getUriForFile throws.
                val uri =
                    FileProvider.getUriForFile(
                        requireContext(),
                        "com.cyneza.android.dharus.fileprovider",
                        outputFile,
                    )

                // Include all the information in the intent.
                // Let the user choose how to send it.
                val intent = Intent(Intent.ACTION_SEND)
                intent.setDataAndType(uri, requireContext().contentResolver.getType(uri))
                // Lets the app chosen in the chooser read the content URI without broader storage
                // access.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.putExtra(Intent.EXTRA_TEXT, "Download from app-download.example/get")
                try {
                    startActivity(
                        Intent.createChooser(
                            intent,
                            "Share using...",
                        ),
                    )
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(activity, "There are no apps to handle image files.", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(activity, "Unable to generate content for sharing.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Null until onCreateDialog runs. onResume treats null as having no content and dismisses.
     */
    var container: ViewGroup? = null
        private set
    private var shareTask: SaveBitmapTask? = null
    /**
     * Base name without extension. SaveBitmapTask appends .png.
     */
    private var fileName = "namaadhu_app_shared_image"
    /**
     * Created with the fragment and bound to that thread's looper. It runs the delayed
     * onContentReady call.
     */
    private val handler = Handler()

    abstract fun onContentReady()

    private fun consumeTouch(
        v: View,
        event: MotionEvent,
    ): Boolean {
        // Consume all touches
        return true
    }

    /**
     * A null name keeps the previous one.
     */
    fun setFileName(name: String?) {
        if (name != null) {
            fileName = name
        }
    }

    fun shareView(v: View) {
        val separator = File.separator
        shareTask = SaveBitmapTask(requireContext().cacheDir.toString() + separator + "shared" + separator, fileName)

        // The capture runs on the calling thread, and only the file write happens in the
        // background.
        shareTask!!.execute(ViewUtils.captureBitmap(v))
    }

    public override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = MaterialDialog(requireContext())
        builder.title(text = "Preparing content...")
        builder.customView(R.layout.dialog_share_view, scrollable = false)

        builder.show()

        container = builder.getCustomView().findViewById(R.id.scroll_view)
        // The listener removes itself on its first layout pass, so it fixes the container to the
        // height measured then with full width.
        container!!.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                ViewUtils.removeLayoutListener(container!!, this)
                container!!.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, container!!.height)
            }
        })
        return builder
    }

    public override fun onDismiss(dialogInterface: DialogInterface) {
        // Drops a pending onContentReady so it cannot run after the dialog is gone.
        handler.removeCallbacksAndMessages(null)
        if (shareTask != null) {
            // A cancelled AsyncTask skips onPostExecute, so no share starts after dismissal.
            shareTask!!.cancel(true)
        }
        super.onDismiss(dialogInterface)
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen always ends the dialog; the share is not resumed later.
        dismiss()
    }

    override fun onResume() {
        super.onResume()
        // && binds tighter than ||. The dialog closes when there is no container, or when a task
        // exists and has already shared, for example when returning from the chooser.
        if (container == null || shareTask != null && shareTask!!.isFinished) {
            dismiss()
            return
        }

        // Block all touch events
        container!!.setOnTouchListener { v: View, event: MotionEvent ->
            consumeTouch(
                v,
                event,
            )
        }

        // Call onContentReady after a one second delay
        handler.postDelayed({ onContentReady() }, 1000)
    }
}
