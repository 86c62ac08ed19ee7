package agenda.ojb;

import org.apache.ojb.broker.accesslayer.conversions.ConversionException;
import org.apache.ojb.broker.accesslayer.conversions.FieldConversion;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Stores an SWT Color in a database column as one integer, 0xRRGGBB, and turns it back into a
 * Color of the current display when read, so objects must be loaded on the user interface thread.
 */
public class Color2IntegerFieldConversion implements FieldConversion {

    /**
     * @see FieldConversion#javaToSql(Object)
     */
    public Object javaToSql(Object source) throws ConversionException {
	// Null maps to null, so a missing value is stored as SQL NULL.
	if (source == null) {
	    return null;
	}
	if (source instanceof Color) {
	    RGB rgb = ((Color)source).getRGB();
	    return Integer.valueOf(rgb.red << 16 | rgb.green << 8 | rgb.blue);
	}
	throw new ConversionException("source is not a Color");
    }

    /**
     * @see FieldConversion#sqlToJava(Object)
     */
    public Object sqlToJava(Object source) throws ConversionException {
	if (source == null) { return null; }
	if (source instanceof Integer) {
	    int rgb = ((Integer)source).intValue();
	    return new Color(Display.getCurrent(), new RGB(rgb >> 16 & 0xFF, rgb >> 8 & 0xFF, rgb & 0xFF));
	}
	throw new ConversionException("Source is not a Integer");
    }

}
