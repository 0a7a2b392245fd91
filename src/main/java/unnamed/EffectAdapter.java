/*
 * Feeds a list of drawable resource ids to a list view as numbered thumbnail items, with at most
 * one position highlighted. setSelectedPosition only records the position and does not notify
 * observers, so the caller must make the list redraw before the highlight moves.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import videoeditor.phototomoviemaker.R;

/**
 * The effect list: each item is its thumbnail over its number; the selected one has the
 * buttonbackground colour behind it.
 */
public class EffectAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<Integer> thumbs;
    /**
     * -1 matches no position, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;

    public EffectAdapter(Context context, ArrayList<Integer> thumbs) {
        this.context = context;
        this.thumbs = thumbs;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        return thumbs.size();
    }

    @Override
    public Object getItem(int position) {
        return thumbs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView, and every property is set again
        // below, so nothing carries over from the position it showed before.
        TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // The resource id goes in the top slot, which puts the thumbnail above the number.
        item.setCompoundDrawablesWithIntrinsicBounds(0, thumbs.get(position), 0, 0);
        // Numbers start at 1: position 0 shows "1".
        item.setText(String.valueOf(position + 1));
        item.setGravity(Gravity.CENTER);
        // These padding values are raw pixels and are not scaled by screen density.
        item.setPadding(8, 4, 8, 4);
        item.setBackgroundColor(position == selectedPosition
                ? ColorHelper.getColor(context, R.color.buttonbackground) : Color.TRANSPARENT);
        return item;
    }
}
