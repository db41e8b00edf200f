/*
 * Declares one operation for combining an object with another Combinable.
 */
package fi.selverel.AlienExplorer;

public interface Combinable {
	public void combineWith(Combinable combinable);
}
