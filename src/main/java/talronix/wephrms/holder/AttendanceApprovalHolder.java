/*
 * Bundles the views of one attendance-approval row: name, in-time, out-time and total-hours
 * values, each with a matching label view, plus a checkbox and the row's container layout. Getters
 * and setters only swap the stored references and never touch the views themselves.
 */
package talronix.wephrms.holder;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AttendanceApprovalHolder {

	/**
	 * Package-private, so code in this package can read the views without the getters.
	 */
	TextView txtName,txtInTime,txtOutTime,txtTotalHrs,txtLabelName,txtLabelInTime,txtLabelOutTime,txtLabelTotalHrs;
	CheckBox cbCheck;
	LinearLayout llMain;
	/**
	 * The four value views come first, then their four labels in the same order, then the checkbox
	 * and the layout. Swapping same-typed arguments compiles but binds the wrong views.
	 */
	public AttendanceApprovalHolder(TextView txtName, TextView txtInTime,
			TextView txtOutTime, TextView txtTotalHrs,TextView txtLabelName,TextView txtLabelInTime,
			TextView txtLabelOutTime,TextView txtLabelTotalHrs,CheckBox cbCheck,LinearLayout llMain) {
		this.txtName = txtName;
		this.txtInTime = txtInTime;
		this.txtOutTime = txtOutTime;
		this.txtTotalHrs = txtTotalHrs;
		this.txtLabelName=txtLabelName;
		this.txtLabelInTime=txtLabelInTime;
		this.txtLabelOutTime=txtLabelOutTime;
		this.txtLabelTotalHrs=txtLabelTotalHrs;
		this.cbCheck=cbCheck;
		this.llMain=llMain;
	}
	public TextView getTxtName() {
		return txtName;
	}
	public void setTxtName(TextView txtName) {
		this.txtName = txtName;
	}
	public TextView getTxtInTime() {
		return txtInTime;
	}
	public void setTxtInTime(TextView txtInTime) {
		this.txtInTime = txtInTime;
	}
	public TextView getTxtOutTime() {
		return txtOutTime;
	}
	public void setTxtOutTime(TextView txtOutTime) {
		this.txtOutTime = txtOutTime;
	}
	public TextView getTxtTotalHrs() {
		return txtTotalHrs;
	}
	public void setTxtTotalHrs(TextView txtTotalHrs) {
		this.txtTotalHrs = txtTotalHrs;
	}
	public TextView getTxtLabelName() {
		return txtLabelName;
	}
	public void setTxtLabelName(TextView txtLabelName) {
		this.txtLabelName = txtLabelName;
	}
	public TextView getTxtLabelInTime() {
		return txtLabelInTime;
	}
	public void setTxtLabelInTime(TextView txtLabelInTime) {
		this.txtLabelInTime = txtLabelInTime;
	}
	public TextView getTxtLabelOutTime() {
		return txtLabelOutTime;
	}
	public void setTxtLabelOutTime(TextView txtLabelOutTime) {
		this.txtLabelOutTime = txtLabelOutTime;
	}
	public TextView getTxtLabelTotalHrs() {
		return txtLabelTotalHrs;
	}
	public void setTxtLabelTotalHrs(TextView txtLabelTotalHrs) {
		this.txtLabelTotalHrs = txtLabelTotalHrs;
	}
	/**
	 * Returns the row's selection checkbox. Its checked state is kept by the view, not by this
	 * holder.
	 */
	public CheckBox getCbCheck() {
		return cbCheck;
	}
	public void setCbCheck(CheckBox cbCheck) {
		this.cbCheck = cbCheck;
	}
	public LinearLayout getLlMain() {
		return llMain;
	}
	public void setLlMain(LinearLayout llMain) {
		this.llMain = llMain;
	}
	
	
	
}
