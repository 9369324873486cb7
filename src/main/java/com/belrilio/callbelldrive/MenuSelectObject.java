/*
 * One row of the option list shown by OptionDialog, holding an optional icon resource and a label.
 * loadView inflates a row the first time and keeps its views in a ViewHolder tag. A reused view
 * reads the holder back from that tag. Both branches then set the icon and the text's x position,
 * so recycled rows carry nothing over from their last item.
 */
package com.belrilio.callbelldrive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import net.elleria.camilibrary.CLSmartLayout;
import net.elleria.camilibrary.CLTextView;

public class MenuSelectObject extends BaseAdapterObject {

    /**
     * 0 means no icon.
     */
    private int ResId;
    private String Menu;

    public MenuSelectObject (int resId, String menu) {
        ResId= resId;
        Menu= menu;
    }

    public class ViewHolder {
        ImageView ivIcon;
        CLTextView tvMenu;
    }

    @Override
    View loadView (Context context, View view) {
        ViewHolder vholder;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService (Context. LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the holder stored as the tag lets a recycled view skip
            // the findViewById lookups.
            view = inflater.inflate (R.layout.item_menu_select, null);

            vholder = new ViewHolder ();
            vholder. ivIcon = (ImageView) view.findViewById (R.id.ImgIcon);
            vholder. tvMenu = (CLTextView) view.findViewById (R.id.TxtMenu);
            view.setTag (vholder) ;
        }
        else
            vholder= (ViewHolder)view.getTag ();

        // The layout parameters are changed and then applied to the text view: x 30 when the icon
        // is hidden, 130 when it is shown.
        CLSmartLayout.LayoutParams lp = (CLSmartLayout.LayoutParams) vholder. tvMenu. getLayoutParams ();
        if (ResId== 0) {
            vholder. ivIcon. setVisibility (View.INVISIBLE);
            lp.setFrame (CLSmartLayout.LayoutParams.FRAME_X, "30");
        }
        else {
            vholder. ivIcon. setVisibility (View.VISIBLE);
            vholder. ivIcon. setBackgroundResource (ResId);
            lp.setFrame (CLSmartLayout.LayoutParams.FRAME_X, "130");
        }
        lp. applyToView (vholder. tvMenu);
        vholder. tvMenu. setText (Menu);

        return view;
    }

    /**
     * Returns the label text given to the constructor.
     */
    public String getMenuText () {
        return Menu;
    }
}
