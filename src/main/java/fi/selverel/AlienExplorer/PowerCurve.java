package fi.selverel.AlienExplorer;

/**
 * Maps values through a power function whose power is twice the given exponent.
 */
public final class PowerCurve implements FloatCurve {

	/** Half of the power each value is raised to. */
	private float exponent;

	/**
	 * Creates a PowerCurve with the given exponent.
	 *
	 * @param exponent Half of the power to raise each value to
	 */
	public PowerCurve(final float exponent) {
		this.exponent = exponent;
	}

	/**
	 * Applies the power curve to the given value. An exponent of 1.0 uses a fast x*x
	 * multiplication path; otherwise the value is raised to twice the exponent.
	 *
	 * @param value The input value
	 * @return The transformed value
	 */
	@Override
	public final float apply(final float value) {
		// With an exponent of 1.0 the power is 2, so x*x gives the same result as pow. For
		// example, an exponent of 1.5 maps 0.5 to 0.5 cubed, which is 0.125.
		return this.exponent == 1.0F ? value * value : (float) Math.pow(value, this.exponent * 2);
	}
}
