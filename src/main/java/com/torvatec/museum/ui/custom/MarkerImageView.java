/*
 * Zoomable SubsamplingScaleImageView that draws one map-pin bitmap over the image at a point given
 * in source-image coordinates, so the pin follows the image as it is scaled and panned.
 */
package com.torvatec.museum.ui.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.torvatec.museum.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class MarkerImageView extends SubsamplingScaleImageView {

    private PointF sPin;
    private Bitmap pin;

    public MarkerImageView(Context context) {
        this(context, null);
    }

    public MarkerImageView(Context context, AttributeSet attr) {
        super(context, attr);
        initialize();
    }

    /**
     * Stores the point, reloads the scaled pin bitmap and forces a redraw; a null point leaves the
     * pin undrawn.
     */
    public void setPin(PointF sPin) {
        this.sPin = sPin;
        initialize();
        invalidate();
    }

    public PointF getPin() {
        return sPin;
    }

    private void initialize() {
        float density = getResources().getDisplayMetrics().densityDpi;
        pin = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon_map_pin);
        // scale the pin relative to a 420 dpi reference density
        float w = (density / 420f) * pin.getWidth();
        float h = (density / 420f) * pin.getHeight();
        pin = Bitmap.createScaledBitmap(pin, (int) w, (int) h, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Nothing is drawn over the image until the view reports itself ready.
        if (!isReady()) {
            return;
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        if (sPin != null && pin != null) {
            PointF vPin = sourceToViewCoord(sPin);
            // Offsets by half the width and the full height so the bottom-centre tip of the pin
            // sits on the point.
            float vX = vPin.x - (pin.getWidth() / 2.0f);
            float vY = vPin.y - pin.getHeight();
            canvas.drawBitmap(pin, vX, vY, paint);
        }
    }
}
