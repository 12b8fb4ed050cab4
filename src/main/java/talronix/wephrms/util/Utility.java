package talronix.wephrms.util;

import android.content.Context;

import talronix.wephrms.apiresponse.Helper;

/**
 * Service address, Google key setting and the SOAP method names the screens call.
 */
public class Utility {

	/**
	 * The SOAP service; by default the local stand-in service. Not final, so tests can point it
	 * elsewhere.
	 */
	public static String URL = "http://127.0.0.1:8085/HRMSService.asmx";

	/**
	 * Placeholder setting for the Google Maps web APIs used by Helper.
	 */
	public static String GOOGLE_API_KEY = "YOUR_GOOGLE_API_KEY";

	// SOAP method names, joined with "http://tempuri.org/" to make the SOAPAction.
	public static final String GET_MOBILEVERSION = "GetMobileVersion";
	public static final String LOGIN = "Login";
	public static final String LOGOUT = "Logout";
	public static final String CHANGEPASSWORD = "ChangePassword";
	public static final String CHECK_DAILYATTENDANCE = "CheckDailyAttendance";
	public static final String INSERT_STARTTIME = "InsertStartTime";
	public static final String INSERT_ENDTIME = "InsertEndTime";
	public static final String GET_DAILYATTANDANCEBYUSERID = "GetDailyAttendanceByUserID";
	public static final String GET_DAILYATTANDANCEBYID = "GetDailyAttendanceByID";
	public static final String GET_PENDINGAPPROVAL = "GetPendingApproval";
	public static final String CHANGE_APPROVAL_STATUS = "ChangeApprovalStatus";
	public static final String GET_CHEKINBYUSERID = "GetCheckinByUserID";
	public static final String GET_CHEKINBYID = "GetCheckinByID";
	public static final String UPDATE_CHECKINCHEKOUT = "UpdateCheckinCheckout";
	public static final String CANCEL_CHECKINCHEKOUT = "CancelCheckinCheckout";
	public static final String GET_TRIPINOUT_BYUSERID = "GetTripInOutByUserID";
	public static final String END_TRIP = "EndTrip";

	/**
	 * True only when there is a default network and it is connected.
	 */
	public static boolean isInternetConnected(Context context) {
		return Helper.isNetworkAvailable(context);
	}
}
