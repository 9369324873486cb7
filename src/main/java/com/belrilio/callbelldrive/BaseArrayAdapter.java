/*
 * Adapter for mixed lists of BaseAdapterObject items, in which each item inflates or rebinds its
 * own row in loadView.
 */
package com.belrilio.callbelldrive;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public class BaseArrayAdapter extends ArrayAdapter<BaseAdapterObject> {

    public BaseArrayAdapter(Context context, List<BaseAdapterObject> objects) {
        // Resource id 0 is passed because getView never uses ArrayAdapter's default inflation.
        super(context, 0, objects);
    }

    @Override
    public int getItemViewType(int position) {
        // Each item class gets its own view type, so a recycled view is handed only to an item of
        // the same class, whose loadView reads its tag as its own ViewHolder; any other class
        // falls to type 0.
        if (getItem(position) instanceof MenuSelectObject) {
            return 1;
        } else if (getItem(position) instanceof PeriodSelectObject) {
            return 2;
        } else if (getItem(position) instanceof TransListObject) {
            return 3;
        } else if (getItem(position) instanceof BankGridObject) {
            return 4;
        } else if (getItem(position) instanceof RcmmListObject) {
            return 5;
        }

        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterObject item = getItem(position);
        convertView = item.loadView(getContext(), convertView);
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        // Must be greater than the largest type returned, which is 5; a count of 10 leaves room
        // for more types.
        return 10;
    }
}
