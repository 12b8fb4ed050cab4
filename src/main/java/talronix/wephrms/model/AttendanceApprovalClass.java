/*
 * Holds one pending attendance record as six strings set in the constructor. AttendanceDate is
 * stored but has no getter, so only the id, name, in and out times and total hours can be read
 * back.
 */
package talronix.wephrms.model;

/**
 * One mark-in waiting for approval, with the times already formatted for display.
 */
public class AttendanceApprovalClass {

	String ID, Name, AttendanceDate, InTime, OutTime, TotalHrs;

	public AttendanceApprovalClass(String ID, String Name, String AttendanceDate,
			String InTime, String OutTime, String TotalHrs) {
		this.ID = ID;
		this.Name = Name;
		this.AttendanceDate = AttendanceDate;
		this.InTime = InTime;
		this.OutTime = OutTime;
		this.TotalHrs = TotalHrs;
	}

	public String getID() {
		return ID;
	}

	public String getName() {
		return Name;
	}

	public String getInTime() {
		return InTime;
	}

	public String getOutTime() {
		return OutTime;
	}

	public String getTotalHrs() {
		return TotalHrs;
	}
}
