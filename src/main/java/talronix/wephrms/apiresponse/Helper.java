/*
 * Static helpers that build Google Maps Directions and Distance Matrix request URLs from origin
 * and destination coordinates, and that check whether the device has a connected network.
 */
package talronix.wephrms.apiresponse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import talronix.wephrms.util.Utility;

public class Helper {
	
	private static final String DIRECTION_API = "https://maps.googleapis.com/maps/api/directions/json?origin=";
	private static final String DISTANCEMATRIX = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=";
	/**
	 * 5000 milliseconds, that is five seconds.
	 */
	public static final int MY_SOCKET_TIMEOUT_MS = 5000;
	/**
	 * Parts are concatenated as given, without URL-encoding. For example, origin 12.9/77.6 and
	 * destination 13.0/77.7 give origin=12.9,77.6&destination=13.0,77.7 followed by the key
	 * parameter.
	 */
	public static String getUrl(String lat_org, String lng_org,String lat_dest,String lng_dest){
		return DIRECTION_API+lat_org+","+lng_org+"&destination="+lat_dest+","+lng_dest+"&key="+Utility.GOOGLE_API_KEY;
	}
	
	public static String getDistanceMatrixUrl(String lat_org, String lng_org,String lat_dest,String lng_dest){
		// Same shape as getUrl, but with the plural parameter names and a fixed driving mode.
		return DISTANCEMATRIX+lat_org+","+lng_org+"&destinations="+lat_dest+","+lng_dest+"&mode=driving&key="+Utility.GOOGLE_API_KEY;
	}

	public static boolean isNetworkAvailable(final Context context) {
	    final NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	    // No active network (null) or one that is not connected both yield false.
	    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
}
