/*
 * An AdapterView that lays out every adapter item side by side and scrolls with view scrolling
 * instead of recycling views. A change in the adapter only sets a flag and requests layout.
 * onLayout then rebuilds all the children from the adapter, places them, and records the total
 * width used to clamp scrolling. Touches go to a GestureDetector, which turns drags into clamped
 * scrollTo calls and taps into performItemClick. Every item is created at once, so the cost grows
 * with the adapter's count.
 */
package videoeditor.phototomoviemaker.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows every view of its adapter in one row, left to right, at the list's full height. A drag
 * scrolls the row sideways and a tap on an item is an item click. The row is built again when
 * the adapter's data changes.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /**
     * Set by the observer and cleared by onLayout, so several changes before one layout cause only
     * one rebuild.
     */
    private boolean dataChanged;
    /**
     * The sum of the children's measured widths; scrollToClamped treats it as the right end of the
     * row.
     */
    private int contentWidth;
    private int selection = INVALID_POSITION;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final GestureDetector gestureDetector;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on the down is needed for the detector to report the scroll and
                // tap events that follow.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous x minus the current x, so a drag to the left gives a
                // positive value and scrolls toward later items.
                scrollToClamped(getScrollX() + (int) distanceX);
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Converts the tap into content coordinates: with scrollX at 120, a tap at x 30
                // hits the child that covers x 150.
                int x = (int) e.getX() + getScrollX();
                for (int position = 0; position < getChildCount(); position++) {
                    View child = getChildAt(position);
                    // A child's index equals its adapter position, because onLayout adds the
                    // children in position order.
                    if (x >= child.getLeft() && x < child.getRight()) {
                        performItemClick(child, position, adapter.getItemId(position));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        adapter = newAdapter;
        adapter.registerDataSetObserver(dataSetObserver);
        // Calling the observer directly marks the data changed, so the next layout builds the row
        // for the new adapter.
        dataSetObserver.onChanged();
    }

    @Override
    public View getSelectedView() {
        // The selection is a child index; for INVALID_POSITION or any other index out of range,
        // getChildAt returns null.
        return getChildAt(selection);
    }

    @Override
    public void setSelection(int position) {
        selection = position;
        View child = getChildAt(position);
        if (child != null) {
            // Scrolls the chosen item to the left edge, or as far as the clamp allows. Before the
            // first layout there are no children, so only the index is stored.
            scrollToClamped(child.getLeft());
        }
    }

    private void scrollToClamped(int x) {
        // min runs before max, so when the row is narrower than the list the result is 0. Example:
        // with content 500 wide and the list 300 wide, the scroll stays within 0–200.
        scrollTo(Math.max(0, Math.min(x, contentWidth - getWidth())), 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Children are rebuilt only after a data change; an ordinary relayout keeps the existing
        // ones.
        if (dataChanged) {
            dataChanged = false;
            removeAllViewsInLayout();
            for (int position = 0; position < adapter.getCount(); position++) {
                // A null convertView means no view is reused, and the true flag stops
                // addViewInLayout from requesting another layout.
                addViewInLayout(adapter.getView(position, null, this), position,
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
            }
        }
        int height = bottom - top;
        contentWidth = 0;
        for (int position = 0; position < getChildCount(); position++) {
            View child = getChildAt(position);
            // An unspecified width lets each item take its natural width, while its height is
            // forced to the list's height.
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(contentWidth, 0, contentWidth + child.getMeasuredWidth(), height);
            contentWidth += child.getMeasuredWidth();
        }
        // Clamps the current scroll again, because the content or the list may have become
        // narrower.
        scrollToClamped(getScrollX());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector does not consume fall through to AdapterView's default handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
