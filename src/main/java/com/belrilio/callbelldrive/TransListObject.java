/*
 * Converts one transaction record into the fields of a list row and binds them to a recycled row
 * view. The constructor sets the direction, amount and balance once. loadView inflates
 * item_trans_list only when no view is passed in, keeps the child views in a ViewHolder tag, and
 * fills them on every call.
 */
package com.belrilio.callbelldrive;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import net.elleria.camilibrary.CLString;
import net.elleria.camilibrary.CLTextView;

public class TransListObject extends BaseAdapterObject {

    //region 변수정의

    public String TrDate;
    public String TrMemb;
    public String TrSubj;
    public String TrMemo;
    public String State;
    public boolean bIncome;
    public int Amount;
    public int Balance;

    //endregion


    //region 함수정의

    public TransListObject(CallRes.TransInfo transInfo) {
        TrDate = transInfo.DayTrans;
        TrMemb = transInfo.MemName;
        TrSubj = "[" + transInfo.Subject + "]";
        TrMemo = transInfo.Memo;
        // A record counts as income only when AmntIn is positive.
        bIncome = transInfo.AmntIn > 0;
        // For example, AmntIn 0 and AmntOut 5000 give a withdrawal of 5000. When both are 0, the
        // row is a withdrawal of 0.
        Amount = (transInfo.AmntIn > 0) ? transInfo.AmntIn : transInfo.AmntOut;
        Balance = transInfo.Mileage;
        State = transInfo.State;
    }

    @Override
    View loadView(Context mContext, View view) {
        ViewHolder holder;

        // A new view is inflated only when no recycled one is passed in. Its child lookups are
        // done once and cached in the tag.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_trans_list, null);

            holder = new ViewHolder();
            holder.tvDate = (CLTextView) view.findViewById(R.id.TxtDate);
            holder.tvMemb = (CLTextView) view.findViewById(R.id.TxtMemb);
            holder.tvType = (CLTextView) view.findViewById(R.id.TxtType);
            holder.tvAmnt = (CLTextView) view.findViewById(R.id.TxtAmnt);
            holder.tvBala = (CLTextView) view.findViewById(R.id.TxtBala);
            holder.tvSubj = (CLTextView) view.findViewById(R.id.TxtSubj);
            holder.tvMemo = (CLTextView) view.findViewById(R.id.TxtMemo);

            view.setTag(holder);
        } else {
            // A recycled view must come from this same layout, because its tag is cast to this
            // ViewHolder.
            holder = (ViewHolder) view.getTag();
        }

        holder.tvDate.setText(TrDate);
        holder.tvMemb.setText(TrMemb);
        holder.tvType.setText(bIncome ? "입금" : "출금");
        // Income rows are shown in red and withdrawals in blue.
        holder.tvType.setTextColor(CLTextView.NORMAL, bIncome ? 0xffED1C24 : 0xff00A0E9);
        // The amount and balance are formatted by CLString.toMoney and followed by a space and the
        // won unit.
        holder.tvAmnt.setText(CLString.toMoney(Amount) + " 원");
        holder.tvBala.setText(CLString.toMoney(Balance) + " 원");
        holder.tvSubj.setText(TrSubj);
        holder.tvMemo.setText(TrMemo);

        return view;
    }

    public class ViewHolder
    {
        CLTextView tvDate;
        CLTextView tvMemb;
        CLTextView tvType;
        CLTextView tvAmnt;
        CLTextView tvBala;
        CLTextView tvSubj;
        CLTextView tvMemo;
    }

    //endregion

}
