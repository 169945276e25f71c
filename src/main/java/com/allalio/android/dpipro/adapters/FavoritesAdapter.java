/*
 * Backs the favorites list with its own copy of the given values and inflates one row per value,
 * each with a label and a remove button. A removal changes only this copy and redraws the list;
 * callers read the edited list back through getValues.
 */
package com.allalio.android.dpipro.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allalio.android.dpipro.R;

import java.util.Vector;

public class FavoritesAdapter extends BaseAdapter {
    private Activity activity;
    private Context context;

    private Vector<Integer> values;
    private TextView lblDPI;
    private Button btnRemove;
    private int value;

    private RelativeLayout itemLayout;

    public FavoritesAdapter(Activity activity, Vector<Integer> values) {
        this.activity = activity;
        this.context = activity.getApplicationContext();

        this.values = new Vector<Integer>(values);
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int loc) {
        return values.get(loc);
    }

    @Override
    public long getItemId(int loc) {
        return loc;
    }

    /**
     * Returns the live vector rather than a copy, so callers see later removals.
     */
    public Vector<Integer> getValues() {
        return this.values;
    }

    /**
     * A new row is inflated on every call and the recycled frame view is not used; the row fields
     * hold only the row built most recently.
     */
    @Override
    public View getView(final int loc, View frame, ViewGroup parent) {
        // get the DPI value
        value = values.get(loc);

        // inflate the layout XML to create a view
        itemLayout = (RelativeLayout)LayoutInflater.from(context).inflate(R.layout.favorites_list_item,
                parent, false);

        // get the list item's label and button
        lblDPI = (TextView)itemLayout.findViewById(R.id.lblDPI);
        btnRemove = (Button)itemLayout.findViewById(R.id.btnRemove);

        lblDPI.setText(String.valueOf(value));

        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Vector.remove(int) removes by index, not by Integer value; with values 160, 240
                // and 320, tapping row 1 removes 240, and the redraw moves the later rows up.
                values.remove(loc);
                notifyDataSetChanged();
            }
        });

        itemLayout.setId(loc);
        return itemLayout;
    }
}
