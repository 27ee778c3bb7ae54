package app.time.joda;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Instant;
import org.joda.time.MutableDateTime;
import org.joda.time.ReadableInstant;

public abstract class AbstractInstant implements ReadableInstant {

	/**
	 * Constructor.
	 */
	protected AbstractInstant() {
		super();
	}

	/**
	 * Is this date after now?
	 * 
	 * @return true if this instant is after now
	 */
	public boolean isAfterNow() {
		// Reads Joda's clock rather than System.currentTimeMillis, so a fixed time set through
		// DateTimeUtils also applies here.
		return isAfterMillis(org.joda.time.DateTimeUtils.currentTimeMillis());
	}

	/**
	 * Is this date before now?
	 * 
	 * @return true if this instant is before now
	 */
	public boolean isBeforeNow() {
		return isBeforeMillis(org.joda.time.DateTimeUtils.currentTimeMillis());
	}

	/**
	 * Is this instant before the specified millisecond instant?
	 * 
	 * @param millisInstant  the millisecond instant to compare to
	 * @return true if this instant is before the instant passed in
	 */
	public boolean isBeforeMillis(long millisInstant) {
		// Strict comparison: equal millis is neither before nor after.
		return getMillis() < millisInstant;
	}

	/**
	 * Is this instant after the specified millisecond instant?
	 * 
	 * @param millisInstant  the millisecond instant to compare to
	 * @return true if this instant is after the instant passed in
	 */
	public boolean isAfterMillis(long millisInstant) {
		return getMillis() > millisInstant;
	}

	//-----------------------------------------------------------------------
	/**
	 * Converts this object to a DateTime in the specified time zone,
	 * keeping this instant's chronology.
	 *
	 * @return this object as a DateTime for the specified zone
	 */
	public DateTime toDateTimeInZone(DateTimeZone zone) {
		// A null chronology becomes ISO before the zone is swapped; the millis are kept, only the
		// field view changes.
		org.joda.time.Chronology cal = org.joda.time.DateTimeUtils.getChronology(getChronology()).withZone(zone);
		return new DateTime(getMillis(), cal);
	}

	//-----------------------------------------------------------------------
	/**
	 * Converts this object to a DateTime in the time zone of this instant.
	 *
	 * @return a DateTime using the time zone of this instant
	 */
	public DateTime toDateTimeDefaultZone() {
		// Keeps the zone but uses ISO chronology in it, unlike toDateTimeInZone, which keeps this
		// chronology.
		return new DateTime(getMillis(), getZone());
	}

	/**
	 * Converts this object to a MutableDateTime in the time zone of this instant.
	 *
	 * @return a MutableDateTime using the time zone of this instant
	 */
	public MutableDateTime toMutableDateTimeDefault() {
		return new MutableDateTime(getMillis(), getZone());
	}

	//-----------------------------------------------------------------------
	/**
	 * Compares this object with the specified object for equality based
	 * on the millisecond instant and Chronology.
	 *
	 * @param readableInstant  a readable instant to check against
	 * @return true if the millisecondInstant and Chronology are equal
	 */
	@Override
	public boolean equals(Object readableInstant) {
		if (this == readableInstant) {
			return true;
		}
		// Any ReadableInstant can be equal, not just subclasses of this class.
		if (!(readableInstant instanceof ReadableInstant)) {
			return false;
		}
		ReadableInstant other = (ReadableInstant) readableInstant;
		if (this.getMillis() == other.getMillis() &&
			org.joda.time.field.FieldUtils.equals(getChronology(), other.getChronology())) {
			return true;
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low, e.g. millis 0x100000005 gives 5 ^ 1 = 4, then adds
		// the chronology hash. Equal objects share both inputs, so their hashes match.
		return (int) (getMillis() ^ (getMillis() >>> 32)) + getChronology().hashCode();
	}
	
	//-----------------------------------------------------------------------
	@Override
	public int compareTo(Object readableInstant) {
		// Throws ClassCastException for non-instants and NullPointerException for null.
		return compareToInstant((ReadableInstant)readableInstant);
	}
	
	/**
	 * Compares this object with the specified object for ordering based
	 * on the millisecond instant.
	 * The chronology is ignored.
	 *
	 * @param readableInstant  a readable instant to check against
	 * @return negative value if this is less, 0 if equal, or positive value if greater
	 * @throws NullPointerException if the object is null
	 */
	public int compareToInstant(ReadableInstant readableInstant) {
		if (this == readableInstant) {
			return 0;
		}
		long otherMillis = readableInstant.getMillis();
		long thisMillis = getMillis();
		// Chronology is ignored, so two instants that are unequal under equals can still compare
		// as 0.
		if (thisMillis == otherMillis) {
			return 0;
		}
		if (thisMillis < otherMillis) {
			return -1;
		} else {
			return 1;
		}
	}

	//-----------------------------------------------------------------------
	/**
	 * Is this date before the specified readable instant?
	 * <p>
	 * The comparison is based on the millisecond instant.
	 *
	 * @param readableInstant  a readable instant to check against
	 * @return true if the datetime is before the instant passed in
	 */
	@Override
	public boolean n(ReadableInstant readableInstant) {
		// Joda reads a null instant as the current time, so a null argument means before now.
		return isBeforeMillis((org.joda.time.DateTimeUtils.getInstantMillis(readableInstant)));
	}
	
	//-----------------------------------------------------------------------
	/**
	 * Is this date after the specified readable instant?
	 * <p>
	 * The comparison is based on the millisecond instant.
	 *
	 * @param readableInstant  a readable instant to check against
	 * @return true if the datetime is after the instant passed in
	 */
	public boolean isAfter(ReadableInstant readableInstant) {
		// A null argument compares against the current time.
		return isAfterMillis((org.joda.time.DateTimeUtils.getInstantMillis(readableInstant)));
	}
	
	//-----------------------------------------------------------------------
	/**
	 * Converts this object to an immutable Instant.
	 *
	 * @return an Instant using the instant from this instant
	 */
	@Override
	public Instant toInstant() {
		return new Instant(getMillis());
	}

	//-----------------------------------------------------------------------
	/**
	 * Gets the time zone of this datetime.
	 * <p>
	 * The time zone is determined from the chronology.
	 *
	 * @return the time zone
	 */
	public DateTimeZone getZone() {
		return getChronology().getZone();
	}

	//-----------------------------------------------------------------------
	/**
	 * Output the date time using the default formatter.
	 * 
	 * @return the formatted string
	 */
	@Override
	public String toString() {
		return formats.DefaultFormatters.instantFormatter().e(this);
	}
	
	
}
