/*
 * Holds one matrix row: an ordered list of elements that is stored and returned as the same list.
 */
package talronix.wephrms.apiresponse;

import java.util.List;

public class RowsObject {
	
	private List<ElementObject> elements;

	public RowsObject(List<ElementObject> elements) {
		this.elements = elements;
	}

	public List<ElementObject> getElements() {
		return elements;
	}
	

}
