/*
 * Converts license type values to and from database column text for OJB field mapping. Writing
 * stores the type's toString text, reading hands the column text to LicenseType.getInstance, and a
 * null value maps to null both ways.
 */
package agenda.ojb;

import agenda.model.LicenseType;

import org.apache.ojb.broker.accesslayer.conversions.ConversionException;
import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;

public class LicenseType2StringFieldConversion implements FieldConversion {

    /**
     * Constructs a converter between LicenseTypes and Strings.
     *
     */
    public LicenseType2StringFieldConversion() {
	super();
    }

    /**
     * @see FieldConversion#javaToSql(Object)
     */
    public Object javaToSql(Object source) throws ConversionException {
	if (source == null) {
	    return null;
	}
	if (source instanceof LicenseType) {
	    LicenseType licenseType = (LicenseType)source;
	    return licenseType.toString();
	}
	throw new ConversionException("source is not a LicenseType");
    }

    /**
     * @see FieldConversion#sqlToJava(Object)
     */
    public Object sqlToJava(Object source) throws ConversionException {
	// An empty column reads as no license type, the same as SQL NULL, so it never reaches
	// getInstance.
	if (source == null || source.equals("")) { return null;	}
       	if (source instanceof String) {
	    String licenseTypeName = (String)source;
	    try {
		return LicenseType.getInstance(licenseTypeName);
	    } catch (Throwable t) {
		// Any failure from getInstance, unchecked ones included, becomes a ConversionException
		// carrying only the original message.
		throw new ConversionException("Could not create license type instance: " + t.getMessage());
	    }
	}
	throw new ConversionException("Source is not a String");
    }

}
