package agenda.ojb;

import cc.thingamajig.util.calendar.Duration;

import org.apache.ojb.broker.accesslayer.conversions.ConversionException;
import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

/**
 * Stores a Duration in a database column as its total seconds and turns them back into a
 * Duration when read.
 */
public class Duration2IntegerFieldConversion implements FieldConversion {

    /**
     * @see FieldConversion#javaToSql(Object)
     */
    public Object javaToSql(Object source) throws ConversionException {
	// Null maps to null, so a missing value is stored as SQL NULL.
	if (source == null) {
	    return null;
	}
	if (source instanceof Duration) {
	    return Integer.valueOf(((Duration)source).getTotalSeconds());
	}
	throw new ConversionException("source is not a Duration");
    }

    /**
     * @see FieldConversion#sqlToJava(Object)
     */
    public Object sqlToJava(Object source) throws ConversionException {
	if (source == null) { return null; }
	if (source instanceof Integer) {
	    return new Duration(((Integer)source).intValue());
	}
	throw new ConversionException("Source is not a Integer");
    }

}
