/*
 * Rebuilds the rating bar's progress drawable so each star image repeats horizontally as bitmap
 * tiles. At construction, tileify walks wrappers and layers, rasterizes non-bitmap drawables,
 * paints each bitmap into a rounded shape with a repeating shader, and clips the progress layers.
 * The first bitmap it meets is kept in sampleTile, and onMeasure uses that bitmap to size the bar
 * to numStars tiles.
 */
package com.zendesk.toolkit.android.rateapp.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ClipDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.RoundRectShape
import android.graphics.drawable.shapes.Shape
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.graphics.drawable.DrawableWrapper
import androidx.appcompat.widget.AppCompatRatingBar

@Suppress("UseDataClass")
class RateAppVectorRatingBar @JvmOverloads internal constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.ratingBarStyle,
) : AppCompatRatingBar(context, attributeSet, defStyleAttr) {
    /**
     * Set once, by the first bitmap that tileify reaches. It stays null if no bitmap was reached,
     * and then onMeasure keeps the default width.
     */
    private var sampleTile: Bitmap? = null

    init {
        val drawable: Drawable = progressDrawable
        val outDrawable: Drawable = tileify(drawable, false)
        // The cast holds only when the original progress drawable is a LayerDrawable, because that
        // is the one input for which tileify builds a new LayerDrawable.
        progressDrawable = outDrawable as LayerDrawable
    }

    /**
     * A drawable without a positive intrinsic width and height makes createBitmap throw.
     */
    private fun getBitmapDrawableFromVectorDrawable(drawable: Drawable): BitmapDrawable {
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth,
            drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return BitmapDrawable(resources, bitmap)
    }

    private fun getDrawableShape(): Shape {
        // The eight values are an x and a y radius for each corner, so all four corners get the
        // same rounding.
        val radii = floatArrayOf(
            roundedCorner, roundedCorner, roundedCorner, roundedCorner,
            roundedCorner, roundedCorner, roundedCorner, roundedCorner
        )
        return RoundRectShape(radii, null, null)
    }

    /**
     * Converts a drawable to a tiled version of itself. It will recursively
     * traverse layer and wrapped drawables.
     */
    @SuppressLint("RestrictedApi")
    private fun tileify(
        drawable: Drawable,
        clip: Boolean
    ): Drawable {

        if (drawable is DrawableWrapper) {
            val inner = drawable.wrappedDrawable
            if (inner != null) {
                drawable.wrappedDrawable = tileify(inner, clip)
            }
            return drawable
        } else if (drawable is LayerDrawable) {
            val background: LayerDrawable = drawable
            val N = background.numberOfLayers
            val outDrawables = arrayOfNulls<Drawable>(N)

            for (i in 0 until N) {
                val id = background.getId(i)
                // Only the progress and secondaryProgress layers are clipped, so the background
                // row of empty stars is always drawn in full.
                outDrawables[i] = tileify(
                    background.getDrawable(i),
                    id == android.R.id.progress || id == android.R.id.secondaryProgress
                )
            }

            val newBg = LayerDrawable(outDrawables)

            // The ids are copied so the rating bar can still find its progress layers in the
            // rebuilt drawable.
            for (i in 0 until N) {
                newBg.setId(i, background.getId(i))
            }
            return newBg
        } else if (drawable is BitmapDrawable) {
            val bitmap = drawable.bitmap
            if (sampleTile == null) {
                sampleTile = bitmap
            }
            val shapeDrawable = ShapeDrawable(getDrawableShape())

            // REPEAT lays the star bitmap side by side across the width, and CLAMP keeps a single
            // row vertically.
            val bitmapShader = BitmapShader(
                bitmap,
                Shader.TileMode.REPEAT,
                Shader.TileMode.CLAMP
            )
            shapeDrawable.paint.shader = bitmapShader
            shapeDrawable.paint.colorFilter = drawable.paint.colorFilter
            // The clip shows part of the row from the start edge according to its level, so a
            // rating of 3 out of 5 stars shows the left 60 percent.
            return if (clip) {
                ClipDrawable(shapeDrawable, Gravity.START, ClipDrawable.HORIZONTAL)
            } else {
                shapeDrawable
            }
        }

        val bitmapDrawable = getBitmapDrawableFromVectorDrawable(drawable)
        return tileify(bitmapDrawable, clip)
    }

    @Synchronized
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (sampleTile != null) {
            // There is one tile per star: a 48-pixel tile and five stars request 240 pixels, which
            // are then fitted to the parent's constraint. The height measured by super is kept.
            val width = sampleTile!!.width * numStars
            setMeasuredDimension(View.resolveSizeAndState(width, widthMeasureSpec, 0), measuredHeight)
        }
    }

    companion object {
        private const val roundedCorner = 5.0F
    }
}
