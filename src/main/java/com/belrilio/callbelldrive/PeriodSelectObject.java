/*
 * List row for choosing a time period. The label is Option when set; otherwise it is built from
 * Period in months. A check mark shows only while bSelected is true.
 */
package com.belrilio.callbelldrive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLTextView;

public class PeriodSelectObject extends BaseAdapterObject
{
    public int          Period;
    public String       Option;
    /**
     * Changed only through setSelected. The row shows the new state the next time loadView runs.
     */
    public boolean      bSelected = false;

    public PeriodSelectObject(int period)
    {
        Period = period;
        Option = null;
    }

    public PeriodSelectObject(int period, String option)
    {
        Period = period;
        Option = option;
    }

    @Override
    View loadView(Context context, View viewRecycled)
    {
        ViewHolder          vh;
        // Holder pattern: a new row is inflated and its child views are cached in a ViewHolder
        // tag. A recycled row reuses that tag, so it must have been built by this class.
        if(viewRecycled == null)
        {
            viewRecycled = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_period_select, null);
            vh = new ViewHolder();
            vh.tvPeriod  = viewRecycled.findViewById(R.id.TxtPeriod);
            vh.ivCheck   = viewRecycled.findViewById(R.id.ImgCheck);
            viewRecycled.setTag(vh);
        }

        else
        {
            vh  = (ViewHolder) viewRecycled.getTag();
        }

        // With an empty Option the label is built from Period; for example, 3 gives "3개월 적립내역".
        if(CLString.isEmpty(Option))
            vh.tvPeriod.setText(Period + "개월 적립내역");
        else
            vh.tvPeriod.setText(Option);
        // INVISIBLE, unlike GONE, keeps the check mark's space, so the text does not shift when
        // the selection changes.
        vh.ivCheck.setVisibility(bSelected ? View.VISIBLE : View.INVISIBLE);
        return viewRecycled;
    }

    public void setSelected(boolean selected)
    {
        bSelected = selected;
    }

    public class ViewHolder
    {
        CLTextView     tvPeriod;
        ImageView       ivCheck;
    }

}
