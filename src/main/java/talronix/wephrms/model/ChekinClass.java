package talronix.wephrms.model;

/**
 * One check-in row. isactive holds the record's IsActive value: true means the check-in is
 * still active and can be checked out.
 */
public class ChekinClass {

	int id;
	String intime, outtime, hours, clientname, ticketno;
	boolean isactive;

	public ChekinClass(int id, String intime, String outtime, String hours,
			String clientname, String ticketno, boolean isactive) {
		this.id = id;
		this.intime = intime;
		this.outtime = outtime;
		this.hours = hours;
		this.clientname = clientname;
		this.ticketno = ticketno;
		this.isactive = isactive;
	}

	public int getId() {
		return id;
	}

	public String getIntime() {
		return intime;
	}

	public String getOuttime() {
		return outtime;
	}

	public String getHours() {
		return hours;
	}

	public String getClientname() {
		return clientname;
	}

	public String getTicketno() {
		return ticketno;
	}

	public boolean isActive() {
		return isactive;
	}
}
