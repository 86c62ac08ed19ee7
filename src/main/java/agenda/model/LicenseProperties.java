/*
 * Keeps license data as string entries of a java.util.Properties map, so it can be written to and
 * read from a properties file, and implements ILicenseData on top of those entries. Getters read
 * the entries with fallback defaults, and setters write them, formatting dates as dd MMMM yyyy in
 * the default locale. The digest entry comes from LicenseDigest over the other fields:
 * updateDigest must run after any field change for isDigestValid to succeed, and isDigestValid
 * recomputes the digest with three date renderings and accepts a match with any of them.
 */
package agenda.model;

import agenda.AgendaConstants;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

public class LicenseProperties extends Properties implements ILicenseData
{
    /**
     * Passed unchanged to every LicenseDigest call; it must keep exactly three entries, and
     * changing any entry changes every digest.
     */
    private static String[] mixins = { "<MIXIN_1>", "<MIXIN_2>", "<MIXIN_3>" };
    /**
     * Formats dates for storage in the default locale at construction time, keeping only day,
     * month name and year, so the time of day is lost on a round trip.
     */
    private SimpleDateFormat dateFormatter;

    /**
     * No defaults table; every field gets the defaults set by the constructor below.
     */
    public LicenseProperties()
    {
        this((Properties)null);
    }

    /**
     * Copies another license's fields and computes a fresh digest, so the stored digest reflects
     * the copied fields and data's own digest is ignored.
     */
    public LicenseProperties(ILicenseData data)
        throws NoSuchAlgorithmException, ParseException
    {
        this((Properties)null);

        setLicenseData(data);
    }

    public LicenseProperties(Properties defaults)
    {
        super(defaults);

        // DateFormat.getDateInstance is cast to SimpleDateFormat so its pattern can be replaced.
        dateFormatter = (SimpleDateFormat)DateFormat.getDateInstance();
        dateFormatter.applyPattern("dd MMMM yyyy");

        // create reasonable defaults
        setDigest("");
        // The digest was just set to empty, so a new object fails isDigestValid until updateDigest
        // runs.
        setVersion(ILicenseData.CURRENT_VERSION);
        setType(LicenseType.RegularTrial);
        setSerialNumber(0);
        setMaxUsers(1);
        setAppVersion(AgendaConstants.appVersion);
        setOperatingSystem("");
        // Created defaults to now, and expires to the empty string, which getExpires reads back as
        // null.
        setCreated(new Date());
        setExpires(null);
        setOwnerFirstName("");
        setOwnerMiddleName("");
        setOwnerLastName("");
        setOwnerCompany("");
        setOwnerStreet1("");
        setOwnerStreet2("");
        setOwnerCity("");
        setOwnerState("");
        setOwnerPostalCode("");
        setOwnerCountry("");
        setOwnerPhone("");
        setOwnerEmail("");
    }

    /**
     * Turns a stored date string into a Date: null or empty gives null; digits and spaces must
     * form exactly three numbers for day, zero-based month and year, so 5 2 2006 means 5 March
     * 2006, matching LicenseDigest's numeric form; anything else is parsed as dd MMMM yyyy, first
     * in the default locale and then in US English.
     */
    protected Date dateValue(String inDateString)
        throws ParseException
    {
        Date outDate = null;
        if (inDateString != null && !inDateString.equals("")) {
            if (StringUtils.isNumericSpace(inDateString)) {
                String[] dateItems = StringUtils.split(inDateString);
                if (dateItems.length == 3) {
                    // Only day, month and year are set on a calendar that holds the current
                    // moment, so the result keeps the current time of day; Calendar is lenient by
                    // default, so out-of-range numbers roll over instead of failing.
                    Calendar localCal = Calendar.getInstance(Locale.US);
                    localCal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateItems[0]));
                    localCal.set(Calendar.MONTH, Integer.parseInt(dateItems[1]));
                    localCal.set(Calendar.YEAR, Integer.parseInt(dateItems[2]));
                    outDate = localCal.getTime();
                } else {
                    // The word count also serves as the error offset.
                    throw new ParseException("Date string contains " + dateItems.length + " words", dateItems.length);
                }
            } else {
                try {
                    SimpleDateFormat dateFormatter = (SimpleDateFormat)DateFormat.getDateInstance();
                    dateFormatter.applyPattern("dd MMMM yyyy");
                    outDate = dateFormatter.parse(inDateString);
                } catch (ParseException ex) {
                    // The US retry lets English month names parse on machines whose default locale
                    // uses other names; if this parse fails too, its ParseException propagates.
                    SimpleDateFormat dateFormatter = (SimpleDateFormat)DateFormat.getDateInstance(DateFormat.LONG, Locale.US);
                    dateFormatter.applyPattern("dd MMMM yyyy");
                    outDate = dateFormatter.parse(inDateString);
                }
            }
        }

        return outDate;
    }

    public String getAppVersion()
    {
        return getProperty("appVersion", AgendaConstants.appVersion);
    }

    public Date getCreated()
        throws ParseException
    {
        return dateValue(getProperty("created"));
    }

    public String getDigest()
    {
        return getProperty("digest", "");
    }

    public Date getExpires()
        throws ParseException
    {
        return dateValue(getProperty("expires"));
    }

    public int getMaxUsers()
    {
        // Integer.parseInt throws NumberFormatException when the stored value is not a whole
        // number.
        return Integer.parseInt(getProperty("maxUsers", "1"));
    }

    public String getOperatingSystem()
    {
        return getProperty("operatingSystem", "");
    }

    public String getOwnerCity()
    {
        return getProperty("ownerCity", "");
    }

    public String getOwnerCompany()
    {
        return getProperty("ownerCompany", "");
    }

    public String getOwnerCountry()
    {
        return getProperty("ownerCountry", "");
    }

    public String getOwnerEmail()
    {
        return getProperty("ownerEmail", "");
    }

    public String getOwnerFirstName()
    {
        return getProperty("ownerFirstName", "");
    }

    public String getOwnerLastName()
    {
        return getProperty("ownerLastName", "");
    }

    public String getOwnerMiddleName()
    {
        return getProperty("ownerMiddleName", "");
    }

    public String getOwnerPhone()
    {
        return getProperty("ownerPhone", "");
    }

    public String getOwnerPostalCode()
    {
        return getProperty("ownerPostalCode", "");
    }

    public String getOwnerState()
    {
        return getProperty("ownerState", "");
    }

    public String getOwnerStreet1()
    {
        return getProperty("ownerStreet1", "");
    }

    public String getOwnerStreet2()
    {
        return getProperty("ownerStreet2", "");
    }

    public int getSerialNumber()
    {
        return Integer.parseInt(getProperty("serialNumber", "0"));
    }

    public LicenseType getType()
    {
        return LicenseType.getInstance(getProperty("type"));
    }

    public int getVersion()
    {
        return Integer.parseInt(getProperty("version", String.valueOf(ILicenseData.CURRENT_VERSION)));
    }

    /**
     * Recomputes the digest three ways, with numeric dates, with default-locale month names, then
     * with US month names, and returns true at the first match, so a license digested under any of
     * these renderings passes.
     */
    public boolean isDigestValid()
        throws ParseException
    {
        boolean outResult = false;
        try {
            String testDigest = LicenseDigest.computeDigest(this, mixins, null);
            if (getDigest().equals(testDigest)) {
                outResult = true;
            } else {
                testDigest = LicenseDigest.computeDigest(this, mixins, Locale.getDefault());
                if (getDigest().equals(testDigest)) {
                    outResult = true;
                } else {
                    testDigest = LicenseDigest.computeDigest(this, mixins, Locale.US);
                    if (getDigest().equals(testDigest)) {
                        outResult = true;
                    }
                }
            }
        } catch (NoSuchAlgorithmException ex) {
            // A missing SHA-1 provider is printed to standard error and the license counts as
            // invalid; a ParseException from reading dates still propagates.
            ex.printStackTrace();
        }

        return outResult;
    }

    public boolean isTrial()
    {
        LicenseType type = getType();
        // Only the two trial types count as trial.
        return (type == LicenseType.RegularTrial || type == LicenseType.ExtendedTrial);
    }

    /**
     * Entries read from the file replace the same keys set by the constructor; keys absent from
     * the file keep those defaults.
     */
    public void load(String fileName)
        throws IOException
    {
        InputStream in = new FileInputStream(fileName);
        load(in);
        in.close();
    }

    /**
     * Properties rejects null values with NullPointerException, so this and the other string
     * setters need non-null arguments.
     */
    public void setAppVersion(String inAppVersion)
    {
        setProperty("appVersion", inAppVersion);
    }

    public void setCreated(Date inCreated)
    {
        // inCreated must be non-null; only day, month name and year are stored.
        setProperty("created", dateFormatter.format(inCreated));
    }

    public void setDigest(String inDigest)
    {
        setProperty("digest", inDigest);
    }

    public void setExpires(Date inExpires)
    {
        // A null expiry is stored as the empty string, which dateValue reads back as null.
        String outExpires = "";
        if (inExpires != null) {
            outExpires = dateFormatter.format(inExpires);
        }
        setProperty("expires", outExpires);
    }

    /**
     * Copies every field of data except version and digest, then computes this object's own digest
     * in the default locale.
     */
    public void setLicenseData(ILicenseData data)
        throws NoSuchAlgorithmException, ParseException
    {
        setType(data.getType());
        setSerialNumber(data.getSerialNumber());
        setMaxUsers(data.getMaxUsers());

        setAppVersion(data.getAppVersion());
        setOperatingSystem(data.getOperatingSystem());
        setCreated(data.getCreated());
        setExpires(data.getExpires());

        setOwnerFirstName(data.getOwnerFirstName());
        setOwnerMiddleName(data.getOwnerMiddleName());
        setOwnerLastName(data.getOwnerLastName());
        setOwnerCompany(data.getOwnerCompany());
        setOwnerStreet1(data.getOwnerStreet1());
        setOwnerStreet2(data.getOwnerStreet2());
        setOwnerCity(data.getOwnerCity());
        setOwnerState(data.getOwnerState());
        setOwnerPostalCode(data.getOwnerPostalCode());
        setOwnerCountry(data.getOwnerCountry());
        setOwnerPhone(data.getOwnerPhone());
        setOwnerEmail(data.getOwnerEmail());

        // compute new digest with current locale
        updateDigest();
    }

    public void setMaxUsers(int inMaxUsers)
    {
        setProperty("maxUsers", String.valueOf(inMaxUsers));
    }

    public void setOperatingSystem(String inValue)
    {
        setProperty("operatingSystem", inValue);
    }

    public void setOwnerCity(String ownerCity)
    {
        setProperty("ownerCity", ownerCity);
    }

    public void setOwnerCompany(String ownerCompany)
    {
        setProperty("ownerCompany", ownerCompany);
    }

    public void setOwnerCountry(String ownerCountry)
    {
        setProperty("ownerCountry", ownerCountry);
    }

    public void setOwnerEmail(String ownerEmail)
    {
        setProperty("ownerEmail", ownerEmail);
    }

    public void setOwnerFirstName(String ownerFirstName)
    {
        setProperty("ownerFirstName", ownerFirstName);
    }

    public void setOwnerLastName(String ownerLastName)
    {
        setProperty("ownerLastName", ownerLastName);
    }

    public void setOwnerMiddleName(String ownerMiddleName)
    {
        setProperty("ownerMiddleName", ownerMiddleName);
    }

    public void setOwnerPhone(String ownerPhone)
    {
        setProperty("ownerPhone", ownerPhone);
    }

    public void setOwnerPostalCode(String ownerPostalCode)
    {
        setProperty("ownerPostalCode", ownerPostalCode);
    }

    public void setOwnerState(String ownerState)
    {
        setProperty("ownerState", ownerState);
    }

    public void setOwnerStreet1(String ownerStreet1)
    {
        setProperty("ownerStreet1", ownerStreet1);
    }

    public void setOwnerStreet2(String ownerStreet2)
    {
        setProperty("ownerStreet2", ownerStreet2);
    }

    public void setSerialNumber(int serialNumber)
    {
        setProperty("serialNumber", String.valueOf(serialNumber));
    }

    public void setType(LicenseType inType)
    {
        // The type is stored by name, and getType maps that name back through
        // LicenseType.getInstance.
        setProperty("type", inType.getName());
    }

    public void setVersion(int inVersion)
    {
        setProperty("version", String.valueOf(inVersion));
    }

    public void store(String fileName)
        throws IOException
    {
        OutputStream out = new FileOutputStream(fileName);
        // Writes all entries, with a header comment naming the application.
        store(out, "License file for " + AgendaConstants.appName);
        out.close();
    }

    /**
     * Update the digest of this license data, based on the other properties.
     * To be called when any property is changed.
     */
    public void updateDigest()
        throws NoSuchAlgorithmException, ParseException
    {
        // Always uses the default locale, one of the renderings isDigestValid tries, so the digest
        // validates wherever the default locale gives the same month names.
        String digest = LicenseDigest.computeDigest(this, mixins, Locale.getDefault());
        setDigest(digest);
    }
}
