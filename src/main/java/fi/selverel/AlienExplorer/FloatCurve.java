package fi.selverel.AlienExplorer;

/**
 * Interface for a simple float-to-float value mapping function.
 */
public interface FloatCurve {

	/**
	 * Applies the mapping to the input value.
	 *
	 * @param val The input value to map
	 * @return The mapped result
	 */
	float apply(float val);
}
