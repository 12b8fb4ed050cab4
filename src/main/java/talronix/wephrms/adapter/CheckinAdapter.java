/*
 * Binds a list of check-in records to ListView rows, reusing row views through a CheckinHolder
 * stored as each view's tag. Each row shows client name, in and out times, hours and ticket
 * number. A row is highlighted orange with white labels while its record has no out time and is
 * still active. Inactive records show Cancelled as their status.
 */
package talronix.wephrms.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import talronix.wephrms.R;
import talronix.wephrms.holder.CheckinHolder;
import talronix.wephrms.model.ChekinClass;

public class CheckinAdapter extends BaseAdapter{
    Context mContext;
    /**
     * The caller's list is kept by reference, so changes to it appear only after the adapter is
     * notified of them.
     */
    private ArrayList<ChekinClass> arrayList;
    LayoutInflater inflater;

    public CheckinAdapter(Context context, ArrayList<ChekinClass> arrayList) {
        this.mContext = context;
        this.arrayList = arrayList;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int i) {
        return arrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id, so ids do not stay with a record when the list
        // changes.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        CheckinHolder holder=null;

        // A new row inflates the layout and looks up its views once; a recycled row takes the
        // holder back from its tag, so findViewById runs only for new rows.
        if (view==null) {
            view=inflater.inflate(R.layout.listitem_checkinchekout,null);

            TextView txt_clientname=(TextView)view.findViewById(R.id.item_checkin_txt_clientname);
            TextView txt_intime=(TextView)view.findViewById(R.id.item_checkin_txt_intime);
            TextView txt_outtime=(TextView)view.findViewById(R.id.item_checkin_txt_outtime);
            TextView txt_hours=(TextView)view.findViewById(R.id.item_checkin_txt_hours);
            TextView txt_ticketnumber=(TextView)view.findViewById(R.id.item_checkin_txt_ticketno);
            TextView txt_status=(TextView)view.findViewById(R.id.item_checkin_txt_status);
            TextView lbl_intime=(TextView)view.findViewById(R.id.lbl_intime);
            TextView lbl_outtime=(TextView)view.findViewById(R.id.lbl_outtime);
            TextView lbl_hours=(TextView)view.findViewById(R.id.lbl_hours);
            TextView lbl_clientname=(TextView)view.findViewById(R.id.lbl_clinetname);
            TextView lbl_ticketno=(TextView)view.findViewById(R.id.lbl_ticketno);
            LinearLayout ll_main=(LinearLayout)view.findViewById(R.id.ll_main);

            holder=new CheckinHolder(txt_intime, txt_outtime, txt_hours, txt_clientname, txt_ticketnumber, txt_status, lbl_intime, lbl_outtime, lbl_hours, lbl_clientname, lbl_ticketno, ll_main);
            view.setTag(holder);
        }
        else{
            holder=(CheckinHolder)view.getTag();
        }

        // Every field is set on each call because a recycled view still shows the previous
        // record's values.
        holder.getTxt_clientname().setText(arrayList.get(position).getClientname());
        holder.getTxt_intime().setText(arrayList.get(position).getIntime());
        holder.getTxt_outtime().setText(arrayList.get(position).getOuttime());
        holder.getTxt_hours().setText(arrayList.get(position).getHours());
        holder.getTxt_ticketno().setText(arrayList.get(position).getTicketno());

        // Example: an empty out time on an active record gives the orange row, while an empty out
        // time on an inactive record, or any non-empty out time, gives the normal row. Both
        // branches set the background and all five labels, so a recycled row never keeps the other
        // style. getOuttime must not return null, or isEmpty throws.
        if(arrayList.get(position).getOuttime().isEmpty() && arrayList.get(position).isActive()) {
            // setBackground exists only from API 16 on; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.getLl_main().setBackground(mContext.getResources().getDrawable(R.drawable.orangebgselector));
            else
                holder.getLl_main().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.orangebgselector));

            holder.getLbl_intime().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getLbl_outtime().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getLbl_hours().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getLbl_clientname().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getLbl_ticketno().setTextColor(mContext.getResources().getColor(R.color.white));
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.getLl_main().setBackground(mContext.getResources().getDrawable(R.drawable.bgselector));
            else
                holder.getLl_main().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bgselector));

            holder.getLbl_intime().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getLbl_outtime().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getLbl_hours().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getLbl_clientname().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getLbl_ticketno().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
        }

        // The status is cleared for active records rather than left alone, because the view may be
        // recycled from a cancelled row.
        if(!arrayList.get(position).isActive())
            holder.getTxt_status().setText("Cancelled");
        else
            holder.getTxt_status().setText("");


        return view;
    }
}
