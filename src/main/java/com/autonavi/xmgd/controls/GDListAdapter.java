/*
 * Adapts a list of items, each expected to be a GDMenuItem, into rows built from the menu_item
 * layout that show the item's icon and title. A ViewHolder stored as the row's tag caches the icon
 * and text views, so recycled rows skip findViewById. The type chosen at construction decides how
 * a new row is set up, and the dialog variant differs only by drawing its text in black.
 */
package com.autonavi.xmgd.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.autonavi.xmgd.navigator.phone.moto.xt910.R;

import java.util.ArrayList;

public class GDListAdapter<T> extends BaseAdapter {

    public final static int LIST_ADAPTER = 0;
    public final static int GRID_ADAPTER = 1;
    public final static int DIALOG_LIST_ADAPTER = 2;

    private LayoutInflater mInflater;

    /**
     * The caller's list reference is kept, so later changes to that list show up on the next
     * getCount and getView.
     */
    private ArrayList<T> alist;
    private int type = LIST_ADAPTER;

    /**
     * Holds the last known size; while alist is null it keeps its previous value, which is 0 for a
     * fresh adapter.
     */
    private int count = 0;

    /**
     * Leaves the inflater and the list null, so getCount returns 0 and no rows are built.
     */
    public GDListAdapter(){
        
    }

    public GDListAdapter(Context context, ArrayList<T> al, int tp) {
        mInflater = LayoutInflater.from(context);

        alist = al;
        type = tp;
    }

    public int getCount() {
        if(alist != null)
            count = alist.size();
        return count;
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = null;
        ViewHolder holder = null;
        // A row is inflated only when there is nothing to recycle; a recycled row already carries
        // the ViewHolder tag set on its first pass.
        if (convertView == null) {
            holder = new ViewHolder();

            if (type == LIST_ADAPTER || type == GRID_ADAPTER) {
                v = mInflater.inflate(R.layout.menu_item, null);

                holder.itemIcon = (ImageView) v
                        .findViewById(R.id.item_icon_listactivity);
                holder.itemText = (TextView) v
                        .findViewById(R.id.item_text_listactivity);

                v.setTag(holder);
            } else if (type == GRID_ADAPTER) {
                v = convertView;
            } else if (type == DIALOG_LIST_ADAPTER) {
                v = mInflater.inflate(R.layout.menu_item, null);

                holder.itemIcon = (ImageView) v
                        .findViewById(R.id.item_icon_listactivity);
                holder.itemText = (TextView) v
                        .findViewById(R.id.item_text_listactivity);
                // Black text is the only difference from the LIST_ADAPTER setup.
                holder.itemText.setTextColor(Color.BLACK);

                v.setTag(holder);
            } else {
                v = convertView;
            }
        } else {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        }

        // Each element is cast to GDMenuItem whatever T is, so a list holding any other type
        // throws ClassCastException here.
        GDMenuItem mi = (GDMenuItem) alist.get(position);
        holder.itemText.setText(mi.getTitle());
        holder.itemIcon.setImageBitmap(mi.getIcon());

        return v;
    }

    public class ViewHolder { 
        ImageView itemIcon;
        TextView itemText;
    }
}
