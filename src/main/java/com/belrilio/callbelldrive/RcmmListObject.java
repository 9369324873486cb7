/*
 * Adapter row for one recommended contact: a formatted mobile number and the RecentCall count,
 * shown with a unit suffix. Two comparators order these rows by mobile text or by count, both
 * ascending.
 */
package com.belrilio.callbelldrive;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;

import java.util.Comparator;

import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLTextView;

public class RcmmListObject extends BaseAdapterObject
{
    public String       Mobile;
    public int          Count;

    public RcmmListObject(CallRes.RcmmInfo ri)
    {
        // A null mobile becomes "", so CompMobile never calls compareTo on null. Sorting compares
        // this formatted text, not the raw digits.
        Mobile      = ri.Mobile == null ? "" : PhoneNumberUtils.formatNumber(ri.Mobile);
        Count       = ri.RecentCall;
    }

    @Override
    View loadView(Context context, View viewRecycled)
    {
        ViewHolder      vh;

        // Holder pattern: a new row is inflated and tagged with a ViewHolder; a recycled row must
        // carry a tag set here.
        if(viewRecycled == null)
        {
            viewRecycled = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_rcmm_list, null);
            vh = new ViewHolder();
            vh.tvMobile = viewRecycled.findViewById(R.id.TxtMobile);
            vh.tvCount  = viewRecycled.findViewById(R.id.TxtCount);
            viewRecycled.setTag(vh);
        }

        else
        {
            vh  = (ViewHolder) viewRecycled.getTag();
        }

        vh.tvMobile.setText(Mobile);
        vh.tvCount.setText(CLString.toMoney(Count) + " 건");
        return viewRecycled;
    }

    public class ViewHolder
    {
        CLTextView     tvMobile;
        CLTextView     tvCount;
    }

    static class CompMobile implements Comparator<BaseAdapterObject>
    {
        @Override
        public int compare(BaseAdapterObject obj1, BaseAdapterObject obj2)
        {
            // Both comparators cast, so every object being sorted must be an RcmmListObject; any
            // other BaseAdapterObject throws ClassCastException.
            RcmmListObject      item1 = (RcmmListObject) obj1;
            RcmmListObject      item2 = (RcmmListObject) obj2;

            // Orders rows by String.compareTo on the formatted text, ascending.
            return item1.Mobile.compareTo(item2.Mobile);
        }
    }

    static class CompCount implements Comparator<BaseAdapterObject>
    {
        @Override
        public int compare(BaseAdapterObject obj1, BaseAdapterObject obj2)
        {
            RcmmListObject      item1 = (RcmmListObject) obj1;
            RcmmListObject      item2 = (RcmmListObject) obj2;

            // Ascending by count: counts 3 and 5 give -2, so the row with 3 comes first.
            return item1.Count - item2.Count;
        }
    }
}
