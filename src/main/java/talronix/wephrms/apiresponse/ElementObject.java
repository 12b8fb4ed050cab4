/*
 * Holds one matrix cell that pairs a duration with a distance. Both are stored as given, with no
 * null checks, and are read back through getters.
 */
package talronix.wephrms.apiresponse;

public class ElementObject {
	
	private DurationObject duration;
	private DistanceObject distance;
	
	public ElementObject(DurationObject duration, DistanceObject distance) {
		this.duration = duration;
		this.distance = distance;
	}

	public DistanceObject getDistance() {
		return distance;
	}

	public DurationObject getDuration() {
		return duration;
	}
	
	
	

}
