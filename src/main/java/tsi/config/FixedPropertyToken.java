package tsi.config;

import com.bralatix.sdk.TractionLocale;

/**
 * A {@link PropertyToken} that always returns its own text result when queried for
 * its text result.
 */
final class FixedPropertyToken extends PropertyToken
{
	private final String text;
	
	public FixedPropertyToken(final String text)
	{
		this.text = text;
	}
	
	/*
	 * @see tsi.config.PropertyToken#isSameToken(tsi.config.PropertyToken)
	 */
	@Override
	public final boolean isSameToken(final PropertyToken otherToken)
	{
		// Tokens match by text alone; the tokens following either one are not compared. text must
		// be non-null here.
		if (otherToken instanceof FixedPropertyToken) {
			final FixedPropertyToken otherFixed = (FixedPropertyToken)otherToken;
			if (text.equals(otherFixed.text)) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/*
	 * @see tsi.config.PropertyToken#getRaw()
	 */
	@Override
	public final String getRaw() {
		return this.text;
	}
	
	/*
	 * @see tsi.config.PropertyToken#eval(com.bralatix.sdk.TractionLocale)
	 */
	@Override
	public final String eval(final TractionLocale locale) {
		// The locale is ignored; the text is returned unchanged.
		return this.text;
	}
	
	@Override
	public final String toString() {
		String ret = "\"" + text + "\"";
		if (getNext() != null) ret += " -> " + getNext().toString();
		return ret;
	}
}
