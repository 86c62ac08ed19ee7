package agenda.ojb;

import cc.thingamajig.util.calendar.TimeInterval;
import cc.thingamajig.util.calendar.TimePeriod;

import org.apache.ojb.broker.accesslayer.conversions.ConversionException;
import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

/**
 * Stores a TimePeriod in a database column as its amount and its interval's name, as in
 * "15 minute", and turns that string back into a TimePeriod when read.
 */
public class TimePeriod2StringFieldConversion implements FieldConversion {

    /**
     * @see FieldConversion#javaToSql(Object)
     */
    public Object javaToSql(Object source) throws ConversionException {
	// Null maps to null, so a missing value is stored as SQL NULL.
	if (source == null) {
	    return null;
	}
	if (source instanceof TimePeriod) {
	    TimePeriod period = (TimePeriod)source;
	    return period.getAmount() + " " + period.getInterval();
	}
	throw new ConversionException("source is not a TimePeriod");
    }

    /**
     * @see FieldConversion#sqlToJava(Object)
     */
    public Object sqlToJava(Object source) throws ConversionException {
	if (source == null) { return null; }
	if (source instanceof String) {
	    String[] parts = ((String)source).split(" ");
	    try {
		return new TimePeriod(TimeInterval.getInstance(parts[1]), Integer.parseInt(parts[0]));
	    } catch (RuntimeException e) {
		throw new ConversionException("Could not read time period '" + source + "': " + e);
	    }
	}
	throw new ConversionException("Source is not a String");
    }

}
