package talronix.wephrms;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.Locale;

/**
 * Reverse-geocodes a position off the main thread and reports to the caller's handler exactly
 * once: what 1 with the address text under "address" when one is found, otherwise what 0 with no
 * data (the handlers then use an empty address).
 */
public class LocationAddress {

	public static void getAddressFromLocation(final double latitude, final double longitude,
			final Context context, final Handler handler) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					Geocoder geocoder = new Geocoder(context, Locale.getDefault());
					List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
					if (addressList != null && addressList.size() > 0) {
						Address address = addressList.get(0);
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
							String line = address.getAddressLine(i);
							if (line == null || line.isEmpty())
								continue;
							if (sb.length() > 0)
								sb.append(", ");
							sb.append(line);
						}
						if (sb.length() > 0)
							result = sb.toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					Message message = Message.obtain();
					message.setTarget(handler);
					if (result != null) {
						message.what = 1;
						Bundle bundle = new Bundle();
						bundle.putString("address", result);
						message.setData(bundle);
					} else {
						message.what = 0;
					}
					message.sendToTarget();
				}
			}
		};
		thread.start();
	}
}
