package agenda.ojb;

import org.apache.ojb.broker.accesslayer.conversions.ConversionException;
import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

/**
 * Stores a Class in a database column as its name and loads the class of that name when read.
 */
public class Class2StringFieldConversion implements FieldConversion {

    /**
     * @see FieldConversion#javaToSql(Object)
     */
    public Object javaToSql(Object source) throws ConversionException {
	// Null maps to null, so a missing value is stored as SQL NULL.
	if (source == null) {
	    return null;
	}
	if (source instanceof Class) {
	    return ((Class)source).getName();
	}
	throw new ConversionException("source is not a Class");
    }

    /**
     * @see FieldConversion#sqlToJava(Object)
     */
    public Object sqlToJava(Object source) throws ConversionException {
	if (source == null) { return null; }
	if (source instanceof String) {
	    try {
		return Class.forName((String)source);
	    } catch (ClassNotFoundException e) {
		throw new ConversionException("Could not load class " + source);
	    }
	}
	throw new ConversionException("Source is not a String");
    }

}
