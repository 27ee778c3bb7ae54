package app.time.joda;

import org.joda.time.DateTimeFieldType;
import org.joda.time.ReadablePartial;

public abstract class AbstractPartial implements ReadablePartial, Comparable {

	/**
	 * Constructor.
	 */
	protected AbstractPartial() {
		super();
	}

	//-----------------------------------------------------------------------
	/**
	 * Gets the field at the specified index using the given chronology.
	 *
	 * @param index  the index
	 * @param chrono  the chronology to use
	 * @return the field
	 */
	protected abstract org.joda.time.DateTimeField getField(int index, org.joda.time.Chronology chrono);
	
	@Override
	public DateTimeFieldType getFieldType(int index) {
		// The type comes from the field bound to this partial's current chronology.
		return getField(index, getChronology()).getType();
	}
	
	//-----------------------------------------------------------------------
	/**
	 * Compares this partial with another returning true if the chronology,
	 * field types, and values are equal.
	 * 
	 * @param partial  an object to check against
	 * @return true if fields and values are equal
	 */
	@Override
	public boolean equals(Object partial) {
		if (this == partial) {
			return true;
		}
		if (partial instanceof ReadablePartial == false) {
			return false;
		}
		ReadablePartial other = (ReadablePartial) partial;
		if (size() != other.size()) {
			return false;
		}
		for (int i = 0, isize = size(); i < isize; i++) {
			// Field types are compared by reference; values and types must match at every index,
			// in the same order.
			if (getValue(i) != other.getValue(i) ||
				getFieldType(i) != other.getFieldType(i)) {
				return false;
			}
		}
		// Chronology is checked last, after the per-field comparisons.
		return org.joda.time.field.FieldUtils.equals(getChronology(), other.getChronology());
	}

	//-----------------------------------------------------------------------
	/**
	 * Compares this partial with another returning an integer indicating the
	 * order.
	 * <p>
	 * The field values are compared in order; the first difference decides
	 * the result. If all the fields are equal then equality is returned.
	 * 
	 * @param partial  a partial object to check against
	 * @return negative if this is less, zero if equal, positive if greater
	 * @throws ClassCastException if the partial has field types that don't match
	 * @throws NullPointerException if the partial is null
	 */
	public int compareTo(ReadablePartial partial) {
		if (this == partial) {
			return 0;
		}
		// Partials must have the same field types in the same order, otherwise they are not
		// comparable at all.
		if (size() != partial.size()) {
			throw new ClassCastException(
					"ReadablePartial objects must have matching field types");
		}
		for (int i = 0, isize = size(); i < isize; i++) {
			if (getFieldType(i) != partial.getFieldType(i)) {
				throw new ClassCastException(
						"ReadablePartial objects must have matching field types");
			}
		}
		// Index 0 is the most significant field: for fields (year, month), (2020, 3) against
		// (2020, 5) ties at index 0 and returns -1 at index 1.
		for (int i = 0, isize = size(); i < isize; i++) {
			if (getValue(i) > partial.getValue(i)) {
				return 1;
			} else if (getValue(i) < partial.getValue(i)) {
				return -1;
			}
		}
		return 0;
	}

	//-----------------------------------------------------------------------
	/**
	 * Gets a hash code for the partial that is compatible with the
	 * equals method.
	 * 
	 * @return a suitable hash code
	 */
	@Override
	public int hashCode() {
		// Mixes value then field type at each index with multiplier 23, then adds the chronology
		// hash, covering everything equals checks.
		int total = 157;
		for (int i = 0, isize = size(); i < isize; i++) {
			total = 23 * total + getValue(i);
			total = 23 * total + getFieldType(i).hashCode();
		}
		total += getChronology().hashCode();
		return total;
	}

	//-----------------------------------------------------------------------
	/**
	 * Output using a formatter.
	 *
	 * @param formatter  the formatter to use, may be null
	 * @return the formatted string, or toString() if the formatter is null
	 */
	public String format(org.joda.time.format.DateTimeFormatter formatter) {
		if (formatter == null) {
			return toString();
		}
		return formatter.print(this);
	}
}
