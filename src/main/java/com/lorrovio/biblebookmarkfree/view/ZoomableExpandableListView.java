/*
 * Lets an expandable list be drawn scaled by a zoom factor, optionally over a bitmap snapshot of
 * itself. buildCache captures the snapshot, and onDraw paints it unscaled before drawing the
 * scaled list content on top.
 */
package com.lorrovio.biblebookmarkfree.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class ZoomableExpandableListView extends ExpandableListView {
    float zoom = 1.0f;

    /**
     * When non-null, this bitmap is drawn under the list on every onDraw. cacheActive is only
     * stored here; onDraw checks only whether cache is non-null.
     */
    Bitmap cache = null;
    boolean cacheActive = false;

    public void clearCache() {
        this.cache = null;
    }

    public boolean isCacheActive() {
        return this.cacheActive;
    }

    public void setCacheActive(boolean cacheActive) {
        this.cacheActive = cacheActive;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    /**
     * Copies the drawing cache into a new bitmap so the snapshot stays with this view after the
     * drawing cache is disabled again.
     */
    public void buildCache() {
        this.setDrawingCacheEnabled(true);
        this.cache = Bitmap.createBitmap(this.getDrawingCache());
        this.setDrawingCacheEnabled(false);
    }

    public ZoomableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Disabled transcript mode keeps the list from scrolling itself to the bottom when its
        // data changes.
        setTranscriptMode(TRANSCRIPT_MODE_DISABLED);

        this.setVerticalFadingEdgeEnabled(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The snapshot is drawn at the top-left before scaling, so only the live content is
        // zoomed; at zoom 2 the content is drawn at twice its size.
        if (this.cache != null) {
            canvas.drawBitmap(this.cache, 0, 0, null);
            canvas.scale(this.zoom, this.zoom);

            super.onDraw(canvas);
        } else {
            canvas.scale(this.zoom, this.zoom);

            super.onDraw(canvas);
        }
    }
}
