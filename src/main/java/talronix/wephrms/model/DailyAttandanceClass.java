/*
 * Holds one daily attendance record: an int id plus five strings set in the constructor and read
 * through getters. The fields are package-private, so other classes in the model package can reach
 * them directly.
 */
package talronix.wephrms.model;

/**
 * One daily attendance row, with the times already formatted for display.
 */
public class DailyAttandanceClass {

	int id;
	String attdate, markintime, markouttime, totalhours, approvalStatus;

	public DailyAttandanceClass(int id, String attdate, String markintime,
			String markouttime, String totalhours, String approvalStatus) {
		this.id = id;
		this.attdate = attdate;
		this.markintime = markintime;
		this.markouttime = markouttime;
		this.totalhours = totalhours;
		this.approvalStatus = approvalStatus;
	}

	public int getId() {
		return id;
	}

	public String getAttdate() {
		return attdate;
	}

	public String getMarkintime() {
		return markintime;
	}

	public String getMarkouttime() {
		return markouttime;
	}

	public String getTotalhours() {
		return totalhours;
	}

	public String getApprovalStatus() {
		return approvalStatus;
	}
}
