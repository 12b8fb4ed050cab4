package talronix.wephrms.apiresponse;

/**
 * The duration of one element; text and value must match the JSON keys ("5 mins", seconds).
 */
public class DurationObject {

	private String text;
	private long value;

	public DurationObject(String text, long value) {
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
