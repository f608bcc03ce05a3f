/*
 * RecyclerView decoration in two halves. getItemOffsets reserves the divider's intrinsic height
 * under each row, and onDraw paints the divider into that space. Both skip the final adapter item
 * through isLast, so no gap or line follows the end of the list. If the theme has no list divider,
 * there are no offsets and nothing is drawn.
 */
package graphics;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws the theme's list divider (android:listDivider) below every row of a vertical list except
 * the last one, and reserves room for it.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = {android.R.attr.listDivider};

    private final Drawable divider;

    public DividerDecoration(Context context) {
        // The styled attributes are read once and recycled right away; only the drawable is kept.
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            return;
        }
        // Dividers span the list's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (isLast(parent, child, state)) {
                continue;
            }
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the divider with its row while the row animates. Example:
            // bottom 200, bottomMargin 8 and translation 0 put the divider from 208 to 208 plus
            // its intrinsic height.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            final int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (divider == null || isLast(parent, view, state)) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        }
    }

    private static boolean isLast(RecyclerView parent, View child, RecyclerView.State state) {
        final int position = parent.getChildAdapterPosition(child);
        // A view with no adapter position, such as one being removed, counts as last and gets no
        // divider. The last index comes from the State's item count.
        return position == RecyclerView.NO_POSITION || position == state.getItemCount() - 1;
    }
}
