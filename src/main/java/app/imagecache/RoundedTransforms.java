/*
 * Builds an image-loader bitmap transformation that clips a bitmap to a rounded rectangle, after
 * optionally painting a colored border band. create hides the concrete class. The transformation's
 * key encodes all three parameters. transform paints the border onto the source, draws the source
 * through a shader into a new bitmap, and then recycles the source.
 */
package app.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import org.jetbrains.annotations.NotNull;

import java.util.Locale;

import imageloader.BitmapTransformation;

public class RoundedTransforms {

    public static BitmapTransformation create(int radius, int color, int border) {
        return new RoundedTransformation(radius, color, border);
    }

    private static class RoundedTransformation implements BitmapTransformation {

        private final int radius;
        private final int color;
        private final int border;

        RoundedTransformation(int radius, int color, int border) {
            this.radius = radius;
            this.color = color;
            this.border = border;
        }

        @NotNull
        @Override
        public String key() {
            // Radius, color and border all go into the key, so two transforms get different keys
            // whenever any parameter differs; radius 8, color -1 and border 2 give
            // "rounded-8--1-2".
            return String.format(Locale.US, "rounded-%s-%s-%s", radius, color, border);
        }

        @Override
        public Bitmap transform(@NotNull Bitmap source) {
            if (border > 0) {
                Canvas canvas = new Canvas(source);

                Paint paint = createColorPaint();

                Path path = new Path();
                // INVERSE_EVEN_ODD fills everything outside the inset rounded rectangle. On a
                // 100x100 source with border 4, the area outside the rounded rect (4,4)-(96,96),
                // corners included, is painted in the border color directly onto the source.
                path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
                RectF rect = insetRect(source.getWidth(), source.getHeight(), border);
                path.addRoundRect(rect, radius, radius, Path.Direction.CW);

                canvas.drawPath(path, paint);
            }

            Bitmap bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Paint paint = createShaderPaint(source);

            RectF rect = insetRect(source.getWidth(), source.getHeight(), 0);
            canvas.drawRoundRect(rect, radius, radius, paint);

            // The source is recycled only after its pixels have been drawn into the new bitmap
            // through the shader; the check keeps the returned bitmap from being recycled.
            if (source != bitmap) {
                source.recycle();
            }

            return bitmap;
        }

        private Paint createShaderPaint(Bitmap source) {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Shader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint.setShader(shader);
            return paint;
        }

        private Paint createColorPaint() {
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(color);
            return paint;
        }

        private RectF insetRect(int width, int height, int border) {
            return new RectF(border, border, width - border, height - border);
        }
    }


}
