/*
 * Draws the theme's list divider between RecyclerView rows and one more below the last attached
 * row. getItemOffsets reserves the divider's intrinsic height above every item from adapter
 * position 1 on, and below the final adapter item. onDraw paints into that space with the
 * horizontal insets set up in the constructor. When the theme supplies no listDivider drawable,
 * neither method reserves space nor draws.
 */
package battery2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public final int leftOffset;
    public final int rightOffset;
    public final Drawable divider;
    public final boolean showLastDivider;

    public DividerItemDecoration(Context context, int _leftOffset, int _rightOffset) {
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.listDivider});
        this.divider = a.getDrawable(0);
        a.recycle();
        this.showLastDivider = true;
        // Offsets arrive in dp and are stored as pixels: 16 at density 2.0 gives 32.
        float scale = context.getResources().getDisplayMetrics().density;
        this.leftOffset = Math.round((float)_leftOffset * scale);
        this.rightOffset = Math.round((float)_rightOffset * scale);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if(this.divider == null) {
            return;
        }

        int childCount = parent.getChildCount();
        int dividerHeight = this.divider.getIntrinsicHeight();
        // A zero offset falls back to the parent's padding, so an inset of exactly zero cannot be
        // requested.
        int dividerLL = this.leftOffset == 0?parent.getPaddingLeft():this.leftOffset;
        int dividerLR = this.rightOffset == 0?parent.getWidth() - parent.getPaddingRight():parent.getWidth() - this.rightOffset;

        // Each child except the adapter's first gets a divider above it, matching the space
        // from getItemOffsets.
        for(int i = 0; i < childCount; ++i) {
            View child = parent.getChildAt(i);
            // Position 0 gets no divider above it, and neither do views without an adapter
            // position, which report -1.
            if(parent.getChildAdapterPosition(child) < 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
            // The divider ends at the top of the child's margin and extends up by its
            // intrinsic height.
            int dividerTop = child.getTop() - params.topMargin - dividerHeight;
            int dividerTB = dividerTop + dividerHeight;
            this.divider.setBounds(dividerLL, dividerTop, dividerLR, dividerTB);
            this.divider.draw(c);
        }

        // This divider goes under the last attached child, which is the last adapter item only
        // when the list is scrolled to its end.
        if(this.showLastDivider && childCount > 0) {
            View child1 = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params1 = (RecyclerView.LayoutParams)child1.getLayoutParams();
            int dividerTop1 = child1.getBottom() + params1.bottomMargin;
            int dividerTB1 = dividerTop1 + dividerHeight;
            this.divider.setBounds(dividerLL, dividerTop1, dividerLR, dividerTB1);
            this.divider.draw(c);
        }

    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewLayoutPosition();
        // Zeroing first means every early return leaves the item without extra space.
        outRect.set(0, 0, 0, 0);
        if(this.divider == null) {
            return;
        }

        int position = parent.getChildAdapterPosition(view);
        if(position < 1) {
            return;
        }

        outRect.top = this.divider.getIntrinsicHeight();
        // The last adapter item also gets room below for the closing divider drawn in onDraw.
        if(this.showLastDivider && position == state.getItemCount() - 1) {
            outRect.bottom = outRect.top;
        }

    }
}
