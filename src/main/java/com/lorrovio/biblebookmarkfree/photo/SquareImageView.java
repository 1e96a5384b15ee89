/*
 * Image view whose height always equals its measured width, so it draws as a square grid cell.
 */
package com.lorrovio.biblebookmarkfree.photo;

import android.content.Context;
import android.widget.ImageView;

final class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures first, so getMeasuredWidth already holds the final width.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Set a square layout.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
