/*
 * Holds one bank code and its selection state as a grid cell, building or reusing a view that
 * shows the bank's name and icon taken from Const and highlights the cell when it is selected.
 * BaseArrayAdapter calls loadView for each position and gives this class view type 4.
 */
package com.belrilio.callbelldrive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import net.elleria.camilibrary.CLTextView;
import net.elleria.camilibrary.CLUtil;

public class BankGridObject extends BaseAdapterObject {

    public String BankCode;
    /**
     * loadView reads this on each bind, so after setSelected the grid's adapter must be notified
     * before the highlight changes.
     */
    public boolean bSelected;

    public BankGridObject(String bankCode) {
        bSelected = false;
        BankCode = bankCode;
    }

    public void setSelected(boolean bSelect) {
        bSelected = bSelect;
    }

    public class ViewHolder {
        CLTextView tvName;
        ImageView ivIcon;
        View vBackgr;
    }

    View loadView(Context context, View cvConvertView) {
        View cvView;
        ViewHolder viewHolder;

        // A view is inflated and its children cached in a ViewHolder tag only when no recycled
        // view is passed; a recycled view reuses its tag.
        if (cvConvertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cvView = inflater.inflate(R.layout.item_bank_grid, null);

            viewHolder = new ViewHolder();
            viewHolder.vBackgr = cvView.findViewById(R.id.ViewBg);
            viewHolder.tvName = cvView.findViewById(R.id.BankName);
            viewHolder.ivIcon = cvView.findViewById(R.id.BankIcon);
            cvView.setTag(viewHolder);
        } else {
            cvView = cvConvertView;
            viewHolder = (ViewHolder) cvView.getTag();
        }

        viewHolder.tvName.setText(Const.getBankName(BankCode));
        // The icon is looked up by name among mipmap resources, as bank_ followed by the result of
        // Const.getBankIcon.
        viewHolder.ivIcon.setBackgroundResource(CLUtil.getResMipMap(context, "bank_" + Const.getBankIcon(BankCode)));
        // A selected cell gets a blue name and a visible background; any other cell gets black
        // text with the background hidden.
        viewHolder.tvName.setTextColor(CLTextView.NORMAL, bSelected ? 0xFF00A0E9 : 0xFF000000);
        viewHolder.vBackgr.setVisibility(bSelected ? View.VISIBLE : View.INVISIBLE);

        return cvView;
    }
}
