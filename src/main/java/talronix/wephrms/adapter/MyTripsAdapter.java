/*
 * Binds trip records to ListView rows through a MyTripsHolder stored as each view's tag, showing
 * in and out times, kilometres, fare, source and destination names and a vehicle icon. Styling is
 * applied in two passes. First, an in-progress trip (no out time and active) gets the orange
 * background and white labels. Then the active flag alone picks the value text colour and status,
 * and cancelled trips also have their background overwritten with plain white. Each view either
 * pass touches is set in every branch, so recycled rows carry nothing over.
 */
package talronix.wephrms.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import talronix.wephrms.R;
import talronix.wephrms.holder.MyTripsHolder;
import talronix.wephrms.model.MyTripsClass;

public class MyTripsAdapter extends BaseAdapter{
    Context mContext;
    /**
     * Kept by reference; getCount and getView read the current list on every call.
     */
    private ArrayList<MyTripsClass> arraylist;
    LayoutInflater inflater ;

    public MyTripsAdapter(Context mContext, ArrayList<MyTripsClass> arraylist) {
        this.mContext = mContext;
        this.arraylist = arraylist;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return arraylist.size();
    }

    @Override
    public Object getItem(int position) {
        return arraylist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions and shift when the list changes.
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        MyTripsHolder holder=null;

        // Only a new row is inflated and has its fifteen views looked up; a recycled row gets them
        // back from its tag.
        if(convertView==null){

            view=inflater.inflate(R.layout.listitem_mytrips,null);

            TextView txt_intime=(TextView)view.findViewById(R.id.limytrips_intime);
            TextView txt_outtime=(TextView)view.findViewById(R.id.limytrips_outtime);
            TextView txt_fare=(TextView)view.findViewById(R.id.limytrips_fare);
            TextView txt_totalkm=(TextView)view.findViewById(R.id.limytrips_totalkm);
            TextView txt_status=(TextView)view.findViewById(R.id.limytrips_txt_status);
            TextView lbl_fare=(TextView)view.findViewById(R.id.limytrips_labelfare);
            TextView lbl_intime=(TextView)view.findViewById(R.id.limytrips_labelintime);
            TextView lbl_outtime=(TextView)view.findViewById(R.id.limytrips_labelouttime);
            TextView lbl_totalkm=(TextView)view.findViewById(R.id.limytrips_labeltotalkm);
            TextView txt_inlocation=(TextView)view.findViewById(R.id.limytrips_inlocation);
            TextView txt_outlocation=(TextView)view.findViewById(R.id.limytrips_outlocation);
            TextView lbl_inlocation=(TextView)view.findViewById(R.id.limytrips_labelinlocation);
            TextView lbl_outlocation=(TextView)view.findViewById(R.id.limytrips_labeloutlocation);
            ImageView im_vehicletype=(ImageView)view.findViewById(R.id.limytrips_im_vehicletype);
            LinearLayout llmain=(LinearLayout)view.findViewById(R.id.limytrips_ll);

            holder=new MyTripsHolder(txt_intime, txt_outtime, txt_totalkm, txt_fare, txt_inlocation, txt_outlocation, txt_status, lbl_intime, lbl_outtime, lbl_totalkm, lbl_fare, lbl_inlocation, lbl_outlocation, im_vehicletype, llmain);
            view.setTag(holder);

        }else{
            holder=(MyTripsHolder)view.getTag();
        }

        // Texts are reset on each call since a recycled row still shows the previous trip. The out
        // location shows the destination name and the in location the source name.
        holder.getTxtTripInTime().setText(arraylist.get(position).getTripInTime());
        holder.getTxtTripOutTime().setText(arraylist.get(position).getTripOutTime());
        holder.getTxtTotalKM().setText(arraylist.get(position).getActualKM());
        holder.getTxtFare().setText(arraylist.get(position).getFare());
        holder.getTxtOutLocation().setText(arraylist.get(position).getDestinationName());
        holder.getTxtInlocation().setText(arraylist.get(position).getSourceName());
        // The vehicle code is matched as text: 1 bike, 2 car, 3 rickshaw, 4 train, 5 bus, and any
        // other value, including an empty one, the walk icon. A null code throws here.
        if(arraylist.get(position).getVehicleType().equalsIgnoreCase("1")) {
            holder.getImgVehicleType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.bike));
        }else if(arraylist.get(position).getVehicleType().equalsIgnoreCase("2")) {
            holder.getImgVehicleType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.car));
        }
        else  if(arraylist.get(position).getVehicleType().equalsIgnoreCase("3")) {
            holder.getImgVehicleType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.rickshaw));
        }else if(arraylist.get(position).getVehicleType().equalsIgnoreCase("4")) {
            holder.getImgVehicleType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.train));
        }else if(arraylist.get(position).getVehicleType().equalsIgnoreCase("5")) {
            holder.getImgVehicleType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.bus));
        }else {
            holder.getImgVehicleType().setImageDrawable(mContext.getResources().getDrawable(R.drawable.walk));
        }

        // In-progress test: an empty out time and IsActive equal to true in any letter case, for
        // example TRUE. Example: an empty out time with IsActive false fails this test and gets
        // the normal selector, which the cancelled branch below replaces anyway.
        if(arraylist.get(position).getTripOutTime().isEmpty() && arraylist.get(position).getIsActive().equalsIgnoreCase("true")) {

            holder.getLlMain().setBackground(mContext.getResources().getDrawable(R.drawable.orangebgselector));
            holder.getTxtLabelTotalKM().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getTxtLabelTripInTime().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getTxtLabelTripOutTime().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getTxtLabelFare().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getTxtlabelInlocation().setTextColor(mContext.getResources().getColor(R.color.white));
            holder.getTxtLabelOutLocation().setTextColor(mContext.getResources().getColor(R.color.white));

        }
        else {
            holder.getLlMain().setBackground(mContext.getResources().getDrawable(R.drawable.bgselector));
            holder.getTxtLabelTotalKM().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getTxtLabelTripInTime().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getTxtLabelTripOutTime().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getTxtLabelFare().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getTxtlabelInlocation().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getTxtLabelOutLocation().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
        }

        // The second pass depends only on the active flag, so a finished active trip and an
        // in-progress one both get black values.
        if(arraylist.get(position).getIsActive().equalsIgnoreCase("true")) {
            holder.getTxtStatus().setText("");
            holder.getTxtTotalKM().setTextColor(mContext.getResources().getColor(R.color.black));
            holder.getTxtTripInTime().setTextColor(mContext.getResources().getColor(R.color.black));
            holder.getTxtTripOutTime().setTextColor(mContext.getResources().getColor(R.color.black));
            holder.getTxtFare().setTextColor(mContext.getResources().getColor(R.color.black));
            holder.getTxtInlocation().setTextColor(mContext.getResources().getColor(R.color.black));
            holder.getTxtOutLocation().setTextColor(mContext.getResources().getColor(R.color.black));
        }
        else {
            // setBackgroundColor replaces the selector chosen above, so cancelled rows are plain
            // white whatever their out time, while their labels keep the dark grey set in the
            // first pass.
            holder.getLlMain().setBackgroundColor(mContext.getResources().getColor(R.color.white));
            holder.getTxtTotalKM().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getTxtTripInTime().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getTxtTripOutTime().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getTxtFare().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getTxtInlocation().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            holder.getTxtOutLocation().setTextColor(mContext.getResources().getColor(R.color.darkgrey));
            // Any IsActive value other than true, including an empty string, is shown as
            // Cancelled.
            holder.getTxtStatus().setText("Cancelled");
        }


        return view;
    }
}
