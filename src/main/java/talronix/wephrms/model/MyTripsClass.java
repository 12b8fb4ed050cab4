/*
 * Holds one trip record as fourteen strings set in the constructor. IsActive is text, not a
 * boolean, so callers compare its string. Only nine values have getters. Source and destination
 * locations, total KM, trip date and total trip time are stored, but this class gives no getter
 * for them.
 */
package talronix.wephrms.model;

/**
 * One trip row, every value kept as the text the service sent (times already formatted).
 */
public class MyTripsClass {

	String ID, SourceLocation, SourceName, DestinationLocation, DestinationName, TotalKM, TripDate,
			TripInTime, TripOutTime, VehicleType, ActualKM, Fare, TotalTripTime, IsActive;

	/**
	 * Arguments are positional, and neighbouring name and location strings have the same type, so
	 * passing them in the wrong order still compiles.
	 */
	public MyTripsClass(String ID, String SourceLocation, String SourceName,
			String DestinationLocation, String DestinationName, String TotalKM,
			String TripDate, String TripInTime, String TripOutTime,
			String VehicleType, String ActualKM, String Fare,
			String TotalTripTime, String IsActive) {
		this.ID = ID;
		this.SourceLocation = SourceLocation;
		this.SourceName = SourceName;
		this.DestinationLocation = DestinationLocation;
		this.DestinationName = DestinationName;
		this.TotalKM = TotalKM;
		this.TripDate = TripDate;
		this.TripInTime = TripInTime;
		this.TripOutTime = TripOutTime;
		this.VehicleType = VehicleType;
		this.ActualKM = ActualKM;
		this.Fare = Fare;
		this.TotalTripTime = TotalTripTime;
		this.IsActive = IsActive;
	}

	public String getID() {
		return ID;
	}

	public String getSourceName() {
		return SourceName;
	}

	public String getDestinationName() {
		return DestinationName;
	}

	public String getTripInTime() {
		return TripInTime;
	}

	public String getTripOutTime() {
		return TripOutTime;
	}

	public String getVehicleType() {
		return VehicleType;
	}

	public String getActualKM() {
		return ActualKM;
	}

	public String getFare() {
		return Fare;
	}

	public String getIsActive() {
		return IsActive;
	}
}
