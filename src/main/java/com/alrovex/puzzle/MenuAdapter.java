/*
 * Gives the main grid 21 image cells, each showing the drawable that matches its position. getView
 * inflates a new menu_item layout on each call and injects its ImageView into the shared menuItem
 * field. It then sets that view's icon from a list built in order from item_1 to item_21. Because
 * menuItem is overwritten on every call, it always points at the cell built most recently.
 */
package com.alrovex.puzzle;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
    @InjectView(R.id.menuItem)
    ImageView menuItem;
    private Context mContext;
    private ArrayList<Integer> mItems;

    public MenuAdapter(Context c, ArrayList<Integer> items ) {
        mContext = c;
        mItems = items;
    }

    public int getCount() {
        // Fixed at 21, the size of the icon list in getView, so the grid asks only for positions 0
        // through 20.
        return 21;
    }

    public Object getItem(int position) {
        // Reads the list passed to the constructor, so a position is valid here only if it is
        // below that list's size, whatever getCount says.
        return mItems.get(position);
    }

    public long getItemId(int position) {
        // Every cell reports id 0, so the id given to click listeners tells cells apart in no way;
        // MainActivity uses the position instead.
        return 0;
    }

    // inflate a new item view for each position and show its icon
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout attributes are not resolved against the
        // grid.
        v = vi.inflate(R.layout.menu_item, null);
        // Binds menuItem to the ImageView inside the view just inflated; it must run after inflate
        // and before the icon is set.
        ButterKnife.inject(this, v);
        ArrayList<Drawable> menuIcons = new ArrayList<>();

        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_1));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_2));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_3));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_4));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_5));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_6));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_7));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_8));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_9));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_10));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_11));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_12));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_13));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_14));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_15));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_16));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_17));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_18));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_19));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_20));
        menuIcons.add(ContextCompat.getDrawable(mContext, R.drawable.item_21));

        // The index follows the order of the adds above: position 0 gives item_1 and position 20
        // gives item_21.
        Drawable iconDrawable = menuIcons.get(position);
        menuItem.setImageDrawable(iconDrawable);
        return v;
    }
}
