package talronix.wephrms.apiresponse;

/**
 * The distance of one element; text and value must match the JSON keys ("1.2 km", metres).
 */
public class DistanceObject {

	private String text;
	private long value;

	public DistanceObject(String text, long value) {
		this.text = text;
		this.value = value;
	}

	public String getText() {
		return text;
	}

	public long getValue() {
		return value;
	}

}
