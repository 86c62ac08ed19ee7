/*
 * Computes a license digest by feeding the license fields and three mixin strings into SHA-1 in a
 * fixed order, then Base64-encoding the 20-byte result. Dates are hashed either as
 * locale-formatted text or as bare day, month and year numbers, depending on whether a locale is
 * given; LicenseProperties tries several of these renderings when it checks a stored digest. Any
 * change to field order, date formatting or trimming changes the digest, so stored digests no
 * longer match.
 */
package agenda.model;

import cc.thingamajig.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class LicenseDigest
{
    public static String computeDigest(ILicenseData data, String[] mixins, Locale clientLocale)
        throws NoSuchAlgorithmException, ParseException
    {
        // Exactly three mixins are needed because they are mixed in at three fixed points of the
        // hash input; a null array throws NullPointerException here.
        if (mixins.length != 3) {
            throw new IllegalArgumentException("mixins must contain 3 elements");
        }
        // MessageDigest.getInstance throws NoSuchAlgorithmException when the runtime has no SHA-1
        // provider.
        MessageDigest digestFunc = MessageDigest.getInstance("SHA-1");
        digestFunc.reset();
        digestFunc.update(String.valueOf(data.getVersion()).getBytes());
        digestFunc.update(data.getType().getName().getBytes());
        digestFunc.update(mixins[0].getBytes());
        digestFunc.update(String.valueOf(data.getSerialNumber()).getBytes());
        digestFunc.update(String.valueOf(data.getMaxUsers()).getBytes());
        // With a locale, each date is hashed as text such as 05 March 2006, whose month name
        // depends on that locale; the time of day plays no part.
        if (clientLocale != null) {
            SimpleDateFormat dateFormatter = (SimpleDateFormat)DateFormat.getDateTimeInstance(
                DateFormat.LONG, DateFormat.LONG, clientLocale);
            dateFormatter.applyPattern("dd MMMM yyyy");
            digestFunc.update(dateFormatter.format(data.getCreated()).getBytes());
            if (data.getExpires() != null) {
                digestFunc.update(dateFormatter.format(data.getExpires()).getBytes());
            }

        } else {
            // Without a locale, each date is hashed as three numbers with no separator, and
            // Calendar.MONTH is zero-based: 5 March 2006 feeds 5, 2 and 2006, the same bytes as
            // 522006.
            Calendar localCal = Calendar.getInstance(Locale.US);
            // getCreated must return a date here; null makes setTime throw NullPointerException.
            localCal.setTime(data.getCreated());
            digestFunc.update(String.valueOf(localCal.get(Calendar.DAY_OF_MONTH)).getBytes());
            digestFunc.update(String.valueOf(localCal.get(Calendar.MONTH)).getBytes());
            digestFunc.update(String.valueOf(localCal.get(Calendar.YEAR)).getBytes());
            if (data.getExpires() != null) {
                localCal.setTime(data.getExpires());
                digestFunc.update(String.valueOf(localCal.get(Calendar.DAY_OF_MONTH)).getBytes());
                digestFunc.update(String.valueOf(localCal.get(Calendar.MONTH)).getBytes());
                digestFunc.update(String.valueOf(localCal.get(Calendar.YEAR)).getBytes());
            }
        }
        digestFunc.update(mixins[1].getBytes());
        // String fields are trimmed, so surrounding whitespace never changes the digest, and each
        // must be non-null or trim throws NullPointerException.
        digestFunc.update(data.getAppVersion().trim().getBytes());
        digestFunc.update(data.getOperatingSystem().trim().getBytes());  

        digestFunc.update(data.getOwnerFirstName().trim().getBytes());
        digestFunc.update(data.getOwnerMiddleName().trim().getBytes());
        digestFunc.update(data.getOwnerLastName().trim().getBytes());
        digestFunc.update(data.getOwnerCompany().trim().getBytes());
        digestFunc.update(data.getOwnerStreet1().trim().getBytes());
        digestFunc.update(data.getOwnerStreet2().trim().getBytes());
        digestFunc.update(mixins[2].getBytes());
        digestFunc.update(data.getOwnerCity().trim().getBytes());
        digestFunc.update(data.getOwnerState().trim().getBytes());
        digestFunc.update(data.getOwnerPostalCode().trim().getBytes());
        digestFunc.update(data.getOwnerCountry().trim().getBytes());
        digestFunc.update(data.getOwnerPhone().trim().getBytes());
        digestFunc.update(data.getOwnerEmail().trim().getBytes());

        // LicenseProperties stores this Base64 text and compares it with String.equals.
        String digest = Base64.encodeBytes(digestFunc.digest());
        return digest;
    }
}
