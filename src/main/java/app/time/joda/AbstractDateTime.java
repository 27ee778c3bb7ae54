package app.time.joda;

import org.joda.time.ReadableDateTime;

public abstract class AbstractDateTime extends AbstractInstant implements ReadableDateTime {

	/**
	 * Constructor.
	 */
	protected AbstractDateTime() {
		super();
	}

	//-----------------------------------------------------------------------
	/**
	 * Gets the century of era of this datetime.
	 *
	 * @return the century of era
	 */
	public int getCenturyOfEra() {
		return getChronology().G().c(getMillis());
	}

	/**
	 * Gets the year of century of this datetime.
	 *
	 * @return the year of century
	 */
	public int getYearOfCentury() {
		return getChronology().L().c(getMillis());
	}

	//-----------------------------------------------------------------------
	/**
	 * Output using a pattern.
	 *
	 * @param pattern  the pattern to use, may be null
	 * @return the formatted string, or toString() if the pattern is null
	 */
	public String format(String pattern) {
		if (pattern == null) {
			return toString();
		}
		return org.joda.time.format.DateTimeFormat.d(pattern).e(this);
	}

	/**
	 * Output the date time using the default formatter.
	 * 
	 * @return the formatted string
	 */
	@Override
	public String toString() {
		// Delegates to AbstractInstant, so datetimes print with the same default instant formatter
		// as plain instants.
		return super.toString();
	}
	
	
}
