/*
 * Sizes a dialog fragment's window to the screen width minus the side padding, never wider than
 * the dialog_max_width dimension. The screen width is read from the default display through the
 * WindowManager.
 */
package com.zendesk.toolkit.android.rateapp.util

import android.content.Context
import android.graphics.Point
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.zendesk.toolkit.android.rateapp.R
import kotlin.math.min

/**
 * Utility class for dealing with dialog size.
 */
internal object DisplayUtil {

    private const val PADDING_DEFAULT_MULTIPLIER = 2.0f

    private fun getScreenSize(context: Context): Point {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.defaultDisplay
        return Point().apply {
            display.getSize(this)
        }
    }

    /**
     * Sets the dialog width to the screen width minus padding, capped at the maximum dialog width.
     */
    fun DialogFragment.setDialogSize() {
        // Without a context, such as when the fragment is detached, the dialog size is left
        // unchanged.
        val context = context ?: return

        val maxWidth = resources.getDimensionPixelSize(R.dimen.dialog_max_width)
        val paddingSide = (resources.getDimensionPixelSize(R.dimen.dialog_padding) * PADDING_DEFAULT_MULTIPLIER)
            .toInt()
        // The padding dimension is doubled for each side and then counted for both sides. For
        // example, 16 px becomes 32 per side and 64 in all, so a 1080-px screen gives 1016 before
        // the cap is applied.
        val padding = paddingSide * 2
        val layoutParams = dialog?.window?.attributes
        layoutParams?.width = min(getScreenSize(context).x - padding, maxWidth)
        dialog?.window?.attributes = layoutParams
    }
}
