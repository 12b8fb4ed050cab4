/*
 * Bundles the views of one check-in row: in-time, out-time, hours, client name, ticket number and
 * status values, labels for all of these except status, and the row's container layout. All
 * references are stored without null checks, and the setters replace a reference without changing
 * any view.
 */
package talronix.wephrms.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

public class CheckinHolder {

	/**
	 * The txt_ fields show values and the lbl_ fields show their captions. txt_status is the only
	 * value view without a lbl_ counterpart.
	 */
	TextView txt_intime,txt_outtime,txt_hours,txt_clientname,txt_ticketno,txt_status,lbl_intime,lbl_outtime,lbl_hours,lbl_clientname,lbl_ticketno;
	LinearLayout ll_main;
	
	/**
	 * Parameter order: six value views, then five labels in the same order, then the layout. All
	 * but the last argument are TextViews, so a misordered call still compiles.
	 */
	public CheckinHolder(TextView txt_intime, TextView txt_outtime,
			TextView txt_hours, TextView txt_clientname, TextView txt_ticketno,
			TextView txt_status, TextView lbl_intime, TextView lbl_outtime,
			TextView lbl_hours, TextView lbl_clientname,
			TextView lbl_ticketno, LinearLayout ll_main) {
		this.txt_intime = txt_intime;
		this.txt_outtime = txt_outtime;
		this.txt_hours = txt_hours;
		this.txt_clientname = txt_clientname;
		this.txt_ticketno = txt_ticketno;
		this.txt_status = txt_status;
		this.lbl_intime = lbl_intime;
		this.lbl_outtime = lbl_outtime;
		this.lbl_hours = lbl_hours;
		this.lbl_clientname = lbl_clientname;
		this.lbl_ticketno = lbl_ticketno;
		this.ll_main = ll_main;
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

	public TextView getTxt_clientname() {
		return txt_clientname;
	}

	public void setTxt_clientname(TextView txt_clientname) {
		this.txt_clientname = txt_clientname;
	}

	public TextView getTxt_ticketno() {
		return txt_ticketno;
	}

	public void setTxt_ticketno(TextView txt_ticketno) {
		this.txt_ticketno = txt_ticketno;
	}

	/**
	 * Status view, which has no caption view of its own in this holder.
	 */
	public TextView getTxt_status() {
		return txt_status;
	}

	public void setTxt_status(TextView txt_status) {
		this.txt_status = txt_status;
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

	public TextView getLbl_clientname() {
		return lbl_clientname;
	}

	public void setLbl_clientname(TextView lbl_clientname) {
		this.lbl_clientname = lbl_clientname;
	}

	public TextView getLbl_ticketno() {
		return lbl_ticketno;
	}

	public void setLbl_ticketno(TextView lbl_ticketno) {
		this.lbl_ticketno = lbl_ticketno;
	}

	/**
	 * Row container layout, separate from the text views it wraps.
	 */
	public LinearLayout getLl_main() {
		return ll_main;
	}

	public void setLl_main(LinearLayout ll_main) {
		this.ll_main = ll_main;
	}
	
	
	
}
