/*
 * Holds a distance-matrix reply: a list of rows and a status string. Both are set once in the
 * constructor and only read through getters.
 */
package talronix.wephrms.apiresponse;

import java.util.List;

public class DistancdeMatrxiObject {

	private List<RowsObject> rows;
	
	private String status;

	public DistancdeMatrxiObject(List<RowsObject> rows, String status) {
		
		this.rows=rows;
		this.status=status;
	}

	public List<RowsObject> getRows() {
		return rows;
	}

	

	public String getStatus() {
		return status;
	}
	
	
	
	
	
	
}
