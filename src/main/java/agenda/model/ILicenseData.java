/*
 * Contract for license data: owner name, company, address and contact details, license type,
 * serial number, user limit, application version, operating system, and creation and expiry dates,
 * plus a digest derived from them. LicenseDigest reads these getters to compute the digest, and
 * LicenseProperties stores the values and calls updateDigest after changes.
 */
package agenda.model;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Date;

public interface ILicenseData
{
    String LICENSE_FILETYPE = "agendalicense";
    /**
     * The file name comes out as license.agendalicense.
     */
    String LICENSE_FILENAME = "license." + LICENSE_FILETYPE;
    /**
     * LicenseProperties uses this as its default version, and the version number is the first
     * value LicenseDigest hashes.
     */
    int CURRENT_VERSION = 1;

    String getAppVersion();

    /**
     * Declared to throw ParseException because an implementation may keep dates as text and parse
     * them on each read.
     */
    Date getCreated()
        throws ParseException;

    String getDigest();

    /**
     * A null result means no expiry; LicenseDigest then leaves the expiry out of the hash.
     */
    Date getExpires()
        throws ParseException;

    int getMaxUsers();

    String getOperatingSystem();

    String getOwnerCity();

    String getOwnerCompany();

    String getOwnerCountry();

    String getOwnerEmail();

    String getOwnerFirstName();

    String getOwnerLastName();

    String getOwnerMiddleName();
    String getOwnerPhone();

    String getOwnerPostalCode();

    String getOwnerState();

    String getOwnerStreet1();

    String getOwnerStreet2();

    int getSerialNumber();

    LicenseType getType();

    int getVersion();

    boolean isTrial();

    void setAppVersion(String appVersion);

    void setCreated(Date created);

    void setExpires(Date expires);

    void setMaxUsers(int maxUsers);

    void setOperatingSystem(String inValue);

    void setOwnerCity(String ownerCity);

    void setOwnerCompany(String ownerCompany);

    void setOwnerCountry(String ownerCountry);

    void setOwnerEmail(String ownerEmail);

    void setOwnerFirstName(String ownerFirstName);

    void setOwnerLastName(String ownerLastName);

    void setOwnerMiddleName(String ownerMiddleName);

    void setOwnerPhone(String ownerPhone);

    void setOwnerPostalCode(String ownerPostalCode);

    void setOwnerState(String ownerState);

    void setOwnerStreet1(String ownerStreet1);

    void setOwnerStreet2(String ownerStreet2);

    void setSerialNumber(int serialNumber);

    void setType(LicenseType type);

    void setVersion(int version);

    /**
     * Update the digest of this license data, based on the other properties.
     * To be called when any property is changed.
     */
    void updateDigest()
        throws NoSuchAlgorithmException, ParseException;
}
