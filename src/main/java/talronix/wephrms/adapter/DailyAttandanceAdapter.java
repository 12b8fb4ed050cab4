/*
 * Binds daily attendance records to ListView rows, reusing views through a DailyAttandanceHolder
 * kept in each view's tag. Each row shows date, mark-in and mark-out times, total hours and the
 * approval status text. Rows with no mark-out time are highlighted orange with white labels.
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
import talronix.wephrms.holder.DailyAttandanceHolder;
import talronix.wephrms.model.DailyAttandanceClass;

public class DailyAttandanceAdapter extends BaseAdapter {
    Context mContext;
    /**
     * Held by reference, not copied; every adapter call reads the current contents.
     */
    private ArrayList<DailyAttandanceClass> arrayList;
    LayoutInflater inflater;

    public DailyAttandanceAdapter(Context context, ArrayList<DailyAttandanceClass> arrayList) {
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
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        DailyAttandanceHolder holder = null;

        // Only a new row is inflated and searched with findViewById; a recycled convertView
        // carries its holder as its tag.
        if (convertView == null) {


            // With a null parent the layout root's layout_ attributes are not applied to the row.
            view = inflater.inflate(R.layout.listitem_dailyattendance, null);

            TextView txt_date = (TextView) view
                    .findViewById(R.id.item_dailyatt_txt_date);

            TextView txt_intime = (TextView) view
                    .findViewById(R.id.item_dailyatt_txt_intime);

            TextView txt_outtime = (TextView) view
                    .findViewById(R.id.item_dailyatt_txt_outtime);

            TextView txt_totalhours = (TextView) view
                    .findViewById(R.id.item_dailyatt_txt_hours);

            TextView txt_status = (TextView) view
                    .findViewById(R.id.item_dailyatt_txt_status);

            TextView lbl_dt = (TextView) view
                    .findViewById(R.id.listatt_dt);

            TextView lbl_intime = (TextView) view
                    .findViewById(R.id.listatt_intime);

            TextView lbl_outtime = (TextView) view
                    .findViewById(R.id.listatt_outtime);

            TextView lbl_totalhrs = (TextView) view
                    .findViewById(R.id.listatt_totalhrs);

            LinearLayout llmain = (LinearLayout) view
                    .findViewById(R.id.ll_main);

            holder = new DailyAttandanceHolder(txt_date, txt_intime,
                    txt_outtime, txt_totalhours, txt_status, lbl_dt,
                    lbl_intime, lbl_outtime, lbl_totalhrs, llmain);

            view.setTag(holder);

        } else {
            holder = (DailyAttandanceHolder) view.getTag();
        }

        // All five values are rewritten each time because a recycled row still holds the previous
        // record's text.
        holder.getTxt_attdt().setText(arrayList.get(position).getAttdate());
        holder.getTxt_intime().setText(arrayList.get(position).getMarkintime());
        holder.getTxt_outtime().setText(arrayList.get(position).getMarkouttime());
        holder.getTxt_hours().setText(arrayList.get(position).getTotalhours());
        // The approval status is shown as given; no cancelled state is derived here.
        holder.getTxt_status().setText(arrayList.get(position).getApprovalStatus());

        // Unlike the check-in list, the highlight depends only on an empty mark-out time, with no
        // active flag. Example: a mark-in set and mark-out empty gives orange with white labels,
        // while any mark-out value gives the grey style. Both branches restyle the same views, so
        // recycled rows keep nothing of the other look. getMarkouttime must not return null.
        if(arrayList.get(position).getMarkouttime().isEmpty()) {
            // setBackground requires API 16; earlier versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.getLl_main().setBackground(mContext.getResources().getDrawable(R.drawable.orangebgselector));
            else
                holder.getLl_main().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.orangebgselector));

            holder.getLbl_intime().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getLbl_outtime().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getLbl_hours().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getLbl_attdt().setTextColor(mContext.getResources().getColor(R.color.white));
        }
        else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                holder.getLl_main().setBackground(mContext.getResources().getDrawable(R.drawable.bgselector));
            else
                holder.getLl_main().setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.bgselector));

            holder.getLbl_intime().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getLbl_outtime().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getLbl_hours().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getLbl_attdt().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
        }

        return view;
    }


}
