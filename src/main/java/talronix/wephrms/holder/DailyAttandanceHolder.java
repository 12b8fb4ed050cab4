/*
 * Bundles the views of one daily-attendance row: date, in-time, out-time, hours and status values,
 * captions for all except status, and the row's container layout. Getters and setters only read or
 * replace the stored references.
 */
package talronix.wephrms.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

public class DailyAttandanceHolder {

	/**
	 * Package-private fields. The declaration order differs from the constructor's parameter
	 * order.
	 */
	TextView txt_attdt,txt_intime,txt_outtime,txt_hours,lbl_attdt,lbl_intime,lbl_outtime,lbl_hours,txt_status;
	LinearLayout ll_main;
	
	
	/**
	 * txt_status is the fifth argument, between txt_hours and lbl_attdt, not after the labels.
	 * Since all nine are TextViews, a shifted argument would compile and bind the wrong view.
	 */
	public DailyAttandanceHolder(TextView txt_attdt, TextView txt_intime,
			TextView txt_outtime, TextView txt_hours,TextView txt_status, TextView lbl_attdt,
			TextView lbl_intime, TextView lbl_outtime, TextView lbl_hours,
			LinearLayout ll_main) {
		this.txt_attdt = txt_attdt;
		this.txt_intime = txt_intime;
		this.txt_outtime = txt_outtime;
		this.txt_hours = txt_hours;
		this.txt_status=txt_status;
		this.lbl_attdt = lbl_attdt;
		this.lbl_intime = lbl_intime;
		this.lbl_outtime = lbl_outtime;
		this.lbl_hours = lbl_hours;
		this.ll_main = ll_main;
	}
	/**
	 * Returns the status view, which has no label counterpart.
	 */
	public TextView getTxt_status() {
		return txt_status;
	}
	public void setTxt_status(TextView txt_status) {
		this.txt_status = txt_status;
	}
	
	public TextView getTxt_attdt() {
		return txt_attdt;
	}
	public void setTxt_attdt(TextView txt_attdt) {
		this.txt_attdt = txt_attdt;
	}
	public TextView getTxt_intime() {
		return txt_intime;
	}
	public void setTxt_intime(TextView txt_intime) {
		this.txt_intime = txt_intime;
	}
	public TextView getTxt_outtime() {
		return txt_outtime;
	}
	public void setTxt_outtime(TextView txt_outtime) {
		this.txt_outtime = txt_outtime;
	}
	public TextView getTxt_hours() {
		return txt_hours;
	}
	public void setTxt_hours(TextView txt_hours) {
		this.txt_hours = txt_hours;
	}
	public TextView getLbl_attdt() {
		return lbl_attdt;
	}
	public void setLbl_attdt(TextView lbl_attdt) {
		this.lbl_attdt = lbl_attdt;
	}
	public TextView getLbl_intime() {
		return lbl_intime;
	}
	public void setLbl_intime(TextView lbl_intime) {
		this.lbl_intime = lbl_intime;
	}
	public TextView getLbl_outtime() {
		return lbl_outtime;
	}
	public void setLbl_outtime(TextView lbl_outtime) {
		this.lbl_outtime = lbl_outtime;
	}
	public TextView getLbl_hours() {
		return lbl_hours;
	}
	public void setLbl_hours(TextView lbl_hours) {
		this.lbl_hours = lbl_hours;
	}
	/**
	 * Returns the row container that holds the text views.
	 */
	public LinearLayout getLl_main() {
		return ll_main;
	}
	public void setLl_main(LinearLayout ll_main) {
		this.ll_main = ll_main;
	}
	
	
	
}
