/*
 * Bundles the views of one trip row: trip in-time, out-time, total kilometres, fare, start and end
 * locations and status, captions for all but status, a vehicle-type image and the row's container
 * layout. Every getter and setter only returns or replaces a stored reference, so changing what a
 * row shows goes through the views themselves.
 */
package talronix.wephrms.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MyTripsHolder {
	
	/**
	 * Seven value views are followed by six caption views. txtStatus is the one value without a
	 * caption. The in-location caption is spelled txtlabelInlocation, and its accessors keep that
	 * spelling.
	 */
	TextView txtTripInTime,txtTripOutTime,txtTotalKM,txtFare,txtInlocation,txtOutLocation,txtStatus,txtLabelTripInTime,txtLabelTripOutTime,txtLabelTotalKM,txtLabelFare,txtlabelInlocation,txtLabelOutLocation;
	LinearLayout llMain;
	/**
	 * The only non-text view besides the layout.
	 */
	ImageView imgVehicleType;
	/**
	 * Order: seven values, then six captions in matching order, then the image, then the layout.
	 * Note that the image comes before the layout, unlike the field declarations. Thirteen
	 * TextView parameters in a row mean a swap compiles silently.
	 */
	public MyTripsHolder(TextView txtTripInTime, TextView txtTripOutTime,
			TextView txtTotalKM, TextView txtFare,TextView txtInlocation,
			TextView txtOutLocation,TextView txtStatus, TextView txtLabelTripInTime,
			TextView txtLabelTripOutTime, TextView txtLabelTotalKM,
			TextView txtLabelFare,TextView txtlabelInlocation,
			TextView txtLabelOutLocation,ImageView imgVehicleType, LinearLayout llMain) {
		this.txtTripInTime = txtTripInTime;
		this.txtTripOutTime = txtTripOutTime;
		this.txtTotalKM = txtTotalKM;
		this.txtFare = txtFare;
		this.txtInlocation=txtInlocation;
		this.txtOutLocation=txtOutLocation;
		this.txtStatus=txtStatus;
		this.txtLabelTripInTime = txtLabelTripInTime;
		this.txtLabelTripOutTime = txtLabelTripOutTime;
		this.txtLabelTotalKM = txtLabelTotalKM;
		this.txtLabelFare = txtLabelFare;
		this.txtlabelInlocation=txtlabelInlocation;
		this.txtLabelOutLocation=txtLabelOutLocation;
		this.llMain = llMain;
		this.imgVehicleType=imgVehicleType;
	}
	
	/**
	 * Status value view, with no caption paired with it.
	 */
	public TextView getTxtStatus() {
		return txtStatus;
	}

	public void setTxtStatus(TextView txtStatus) {
		this.txtStatus = txtStatus;
	}

	public TextView getTxtInlocation() {
		return txtInlocation;
	}

	public void setTxtInlocation(TextView txtInlocation) {
		this.txtInlocation = txtInlocation;
	}

	public TextView getTxtOutLocation() {
		return txtOutLocation;
	}

	public void setTxtOutLocation(TextView txtOutLocation) {
		this.txtOutLocation = txtOutLocation;
	}

	/**
	 * Accessor names follow the lowercase-l field name txtlabelInlocation.
	 */
	public TextView getTxtlabelInlocation() {
		return txtlabelInlocation;
	}

	public void setTxtlabelInlocation(TextView txtlabelInlocation) {
		this.txtlabelInlocation = txtlabelInlocation;
	}

	public TextView getTxtLabelOutLocation() {
		return txtLabelOutLocation;
	}

	public void setTxtLabelOutLocation(TextView txtLabelOutLocation) {
		this.txtLabelOutLocation = txtLabelOutLocation;
	}

	/**
	 * Fare value view, paired with txtLabelFare.
	 */
	public TextView getTxtFare() {
		return txtFare;
	}
	public void setTxtFare(TextView txtFare) {
		this.txtFare = txtFare;
	}
	public TextView getTxtLabelFare() {
		return txtLabelFare;
	}
	public void setTxtLabelFare(TextView txtLabelFare) {
		this.txtLabelFare = txtLabelFare;
	}
	public TextView getTxtLabelTripInTime() {
		return txtLabelTripInTime;
	}
	public void setTxtLabelTripInTime(TextView txtLabelTripInTime) {
		this.txtLabelTripInTime = txtLabelTripInTime;
	}
	public TextView getTxtLabelTripOutTime() {
		return txtLabelTripOutTime;
	}
	public void setTxtLabelTripOutTime(TextView txtLabelTripOutTime) {
		this.txtLabelTripOutTime = txtLabelTripOutTime;
	}
	public TextView getTxtLabelTotalKM() {
		return txtLabelTotalKM;
	}
	public void setTxtLabelTotalKM(TextView txtLabelTotalKM) {
		this.txtLabelTotalKM = txtLabelTotalKM;
	}
	/**
	 * Returns the container layout wrapping all the row's views.
	 */
	public LinearLayout getLlMain() {
		return llMain;
	}
	public void setLlMain(LinearLayout llMain) {
		this.llMain = llMain;
	}
	
	public TextView getTxtTripInTime() {
		return txtTripInTime;
	}
	public void setTxtTripInTime(TextView txtTripInTime) {
		this.txtTripInTime = txtTripInTime;
	}
	public TextView getTxtTripOutTime() {
		return txtTripOutTime;
	}
	public void setTxtTripOutTime(TextView txtTripOutTime) {
		this.txtTripOutTime = txtTripOutTime;
	}
	/**
	 * Total-kilometres value view, paired with txtLabelTotalKM.
	 */
	public TextView getTxtTotalKM() {
		return txtTotalKM;
	}
	public void setTxtTotalKM(TextView txtTotalKM) {
		this.txtTotalKM = txtTotalKM;
	}

	/**
	 * Returns the image view for the vehicle type, the holder's only ImageView.
	 */
	public ImageView getImgVehicleType() {
		return imgVehicleType;
	}

	public void setImgVehicleType(ImageView imgVehicleType) {
		this.imgVehicleType = imgVehicleType;
	}
	
	
	

}
