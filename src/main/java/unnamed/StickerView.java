/*
 * Draws one movable bitmap, adds a white frame and a delete icon while in edit state, and turns
 * touches into drags and callbacks. The position is kept as an offset from the view's centre, so
 * bitmapRect works out the drawn rectangle from the current view size on every draw and every
 * touch. A down on the delete icon reports onDeleteClick. A down on the bitmap reports onEdit and
 * then onTop, and begins a drag that the move events follow. setBitmap and setOperationListener
 * must be called before the view draws or is touched, since both fields are used without null
 * checks.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import videoeditor.phototomoviemaker.R;

/**
 * A bitmap laid over the image, filling its parent: it starts in the middle and is dragged by
 * its bitmap. In edit state it shows a frame and a delete control on the bitmap's top-left
 * corner. Touches that miss both are left unconsumed for the parent.
 */
public class StickerView extends View {

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView sticker);

        void onTop(StickerView sticker);
    }

    private final Bitmap deleteIcon;
    private final Paint framePaint = new Paint();
    private Bitmap bitmap;
    private boolean inEdit;
    private OperationListener operationListener;
    // The bitmap's offset from the middle of the view, and the last touch of a drag.
    private float offsetX, offsetY, lastX, lastY;

    public StickerView(Context context) {
        super(context);
        deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_delete);
        framePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, so at density 3 the frame is 6 px wide.
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        framePaint.setColor(Color.WHITE);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    /**
     * Example: a 100x50 bitmap in a 300x200 view with zero offset spans (100,75) to (200,125).
     */
    private RectF bitmapRect() {
        float left = (getWidth() - bitmap.getWidth()) / 2f + offsetX;
        float top = (getHeight() - bitmap.getHeight()) / 2f + offsetY;
        return new RectF(left, top, left + bitmap.getWidth(), top + bitmap.getHeight());
    }

    private RectF deleteRect(RectF bounds) {
        // Centres the icon on the bitmap's top-left corner, so half of it hangs outside the
        // bitmap.
        float halfWidth = deleteIcon.getWidth() / 2f, halfHeight = deleteIcon.getHeight() / 2f;
        return new RectF(bounds.left - halfWidth, bounds.top - halfHeight, bounds.left + halfWidth, bounds.top + halfHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF bounds = bitmapRect();
        canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
        if (inEdit) {
            canvas.drawRect(bounds, framePaint);
            RectF delete = deleteRect(bounds);
            canvas.drawBitmap(deleteIcon, delete.left, delete.top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF bounds = bitmapRect();
                // The delete test comes before the bitmap test because the icon overlaps the
                // bitmap's corner, so a down there deletes instead of starting a drag. This
                // handler only reports the tap; removing the view is left to the listener.
                if (inEdit && deleteRect(bounds).contains(x, y)) {
                    operationListener.onDeleteClick();
                    return true;
                }
                // Returning false on a miss means the rest of this gesture is not sent to this
                // view, so later moves cannot drag it.
                if (!bounds.contains(x, y)) {
                    return false;
                }
                operationListener.onEdit(this);
                operationListener.onTop(this);
                break;
            case MotionEvent.ACTION_MOVE:
                // The offset grows by the change since the previous event. Because the down stored
                // lastX and lastY, the first move is measured from where the finger landed.
                offsetX += x - lastX;
                offsetY += y - lastY;
                invalidate();
                break;
        }
        // Stored for every handled event, the down included, so each move is measured from the
        // event before it.
        lastX = x;
        lastY = y;
        return true;
    }
}
