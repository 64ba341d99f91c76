/*
 * Mutable holder for one lap set; recordId -1 means it has not been stored yet.
 */
package unnamed;

import java.util.Vector;

public final class Session{
	public int recordId = -1;
	public String label = "Empty";
	public Vector laps = new Vector();
}
