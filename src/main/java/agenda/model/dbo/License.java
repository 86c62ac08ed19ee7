/*
 * Holds the stored terms of a license and its owner's contact fields, together with a digest
 * string that LicenseDigest computes over them. Setters write a field only when the new value
 * differs, wrapping the write in beginUpdate and endUpdate, and post no change event.
 * setLicenseData copies a whole ILicenseData and then recomputes the digest. isDigestValid
 * recomputes it under three locale settings and compares each result with the stored one.
 */
package agenda.model.dbo;

import agenda.model.ILicenseData;
import agenda.model.LicenseDigest;
import agenda.model.LicenseType;

import cc.thingamajig.ojb.DatabaseObject;
import cc.thingamajig.ojb.EditingContext;

import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class License extends DatabaseObject implements ILicenseData
{
  /**
   * Passed to every LicenseDigest.computeDigest call; computing and checking use the same array,
   * so changing it changes every digest.
   */
  static private String[] mixins = { "MIXIN_1", "MIXIN_2", "MIXIN_3" };

  private String appVersion;
  private Date created;
  /**
   * Empty in a new license; setLicenseData and updateDigest recompute it, and isDigestValid
   * compares against it.
   */
  private String digest;
  /**
   * Null in a new license.
   */
  private Date expires;
  private int maxUsers;
  private String operatingSystem;
  private String ownerCity;
  private String ownerCompany;
  private String ownerCountry;
  private String ownerEmail;
  private String ownerFirstName;
  private String ownerLastName;
  private String ownerMiddleName;
  private String ownerPhone;
  private String ownerPostalCode;
  private String ownerState;
  private String ownerStreet1;
  private String ownerStreet2;
  private int serialNumber;
  private LicenseType type;
  /**
   * Not copied by setLicenseData; a new license starts at 1.
   */
  private int version;

  /**
   * Leaves every field at its Java default, so digest stays null until set, and isDigestValid
   * needs it non-null.
   */
  License() {}

  /**
   * Defaults: a RegularTrial of version 1 for one user, created now with no expiry date, and every
   * text field empty rather than null.
   */
  public License(EditingContext ec)
  {
    super(ec);

    this.digest = "";
    this.version = 1;
    this.type = LicenseType.RegularTrial;

    this.serialNumber = 0;
    this.maxUsers = 1;
    this.appVersion = "1.1.0";
    this.operatingSystem = "";

    this.created = new Date();
    this.expires = null;

    this.ownerFirstName = "";
    this.ownerMiddleName = "";
    this.ownerLastName = "";
    this.ownerCompany = "";
    this.ownerStreet1 = "";
    this.ownerStreet2 = "";
    this.ownerCity = "";
    this.ownerState = "";
    this.ownerPostalCode = "";
    this.ownerCountry = "";
    this.ownerPhone = "";
    this.ownerEmail = "";
  }

  /**
   * Starts from the one-argument defaults, then overwrites them from data and recomputes the
   * digest; LicenseDigest's exceptions reach the caller.
   */
  public License(EditingContext ec, ILicenseData data)
    throws NoSuchAlgorithmException, ParseException
  {
    this(ec);
    this.setLicenseData(data);
  }

  public String getAppVersion()
  {
    return appVersion;
  }

  public Date getCreated()
  {
    return created;
  }

  public String getDigest()
  {
    return digest;
  }

  public Date getExpires()
  {
    return expires;
  }

  public int getMaxUsers()
  {
    return maxUsers;
  }

  public String getOperatingSystem()
  {
    return operatingSystem;
  }

  public String getOwnerCity()
  {
    return ownerCity;
  }

  public String getOwnerCompany()
  {
    return ownerCompany;
  }

  public String getOwnerCountry()
  {
    return ownerCountry;
  }

  public String getOwnerEmail()
  {
    return ownerEmail;
  }

  public String getOwnerFirstName()
  {
    return ownerFirstName;
  }

  public String getOwnerLastName()
  {
    return ownerLastName;
  }

  public String getOwnerMiddleName()
  {
    return ownerMiddleName;
  }

  public String getOwnerPhone()
  {
    return ownerPhone;
  }

  public String getOwnerPostalCode()
  {
    return ownerPostalCode;
  }

  public String getOwnerState()
  {
    return ownerState;
  }

  public String getOwnerStreet1()
  {
    return ownerStreet1;
  }

  public String getOwnerStreet2()
  {
    return ownerStreet2;
  }

  public int getSerialNumber()
  {
    return serialNumber;
  }

  public LicenseType getType()
  {
    return this.type;
  }

  public int getVersion()
  {
    return this.version;
  }

  /**
   * Recomputes the digest over the current fields with no locale, then the default locale, then
   * Locale.US, and returns true on the first match. A missing digest algorithm is printed and
   * gives false; a ParseException reaches the caller. The stored digest must be non-null.
   */
  public boolean isDigestValid()
    throws ParseException
  {
    boolean valid = false;

    try
    {
      String tmp;

      tmp = LicenseDigest.computeDigest(this, mixins, null);
      if (this.digest.equals(tmp))
      {
        valid = true;
      }
      else
      {
        tmp = LicenseDigest.computeDigest(this, mixins, Locale.getDefault());
        if (this.digest.equals(tmp))
        {
          valid = true;
        }
        else
        {
          tmp = LicenseDigest.computeDigest(this, mixins, Locale.US);
          if (this.digest.equals(tmp))
          {
            valid = true;
          }
        }
      }
    }
    catch (NoSuchAlgorithmException e)
    {
      e.printStackTrace();
    }

    return valid;
  }

  /**
   * Both trial types count; any other type, or null, gives false.
   */
  public boolean isTrial()
  {
    return this.type == LicenseType.RegularTrial || this.type == LicenseType.ExtendedTrial;
  }

  /**
   * Written only on a real change, using a null-safe comparison; no property event is posted, and
   * the digest is left as it was.
   */
  public void setAppVersion(String appVersion)
  {
    if (this.appVersion != appVersion
      && (this.appVersion == null || !this.appVersion.equals(appVersion)))
    {
      this.beginUpdate();
      this.appVersion = appVersion;
      this.endUpdate();
    }
  }

  /**
   * Stores a copy of the date, so later changes to the caller's object do not affect the license.
   */
  public void setCreated(Date created)
  {
    if (this.created != created
      && (this.created == null || !this.created.equals(created)))
    {
      this.beginUpdate();
      this.created = (created != null) ? (Date)created.clone() : null;
      this.endUpdate();
    }
  }

  /**
   * The other setters leave this untouched, so after them isDigestValid compares against the older
   * digest until updateDigest runs.
   */
  public void setDigest(String digest)
  {
    if (this.digest != digest
      && (this.digest == null || !this.digest.equals(digest)))
    {
      this.beginUpdate();
      this.digest = digest;
      this.endUpdate();
    }
  }

  public void setExpires(Date expires)
  {
    if (this.expires != expires
      && (this.expires == null || !this.expires.equals(expires)))
    {
      this.beginUpdate();
      this.expires = (expires != null) ? (Date)expires.clone() : null;
      this.endUpdate();
    }
  }

  /**
   * Copies the terms and owner fields but not version, then recomputes the digest from the new
   * values; data must be non-null.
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

    // Runs last so the digest covers every copied value.
    this.updateDigest();
  }

  /**
   * Any int is accepted.
   */
  public void setMaxUsers(int maxUsers)
  {
    if (this.maxUsers != maxUsers)
    {
      this.beginUpdate();
      this.maxUsers = maxUsers;
      this.endUpdate();
    }
  }

  public void setOperatingSystem(String operatingSystem)
  {
    if (this.operatingSystem != operatingSystem
      && (this.operatingSystem == null || !this.operatingSystem.equals(operatingSystem)))
    {
      this.beginUpdate();
      this.operatingSystem = operatingSystem;
      this.endUpdate();
    }
  }

  /**
   * Like the other owner setters, it writes only on a real change and does not touch the digest.
   */
  public void setOwnerCity(String ownerCity)
  {
    if (this.ownerCity != ownerCity
      && (this.ownerCity == null || !this.ownerCity.equals(ownerCity)))
    {
      this.beginUpdate();
      this.ownerCity = ownerCity;
      this.endUpdate();
    }
  }

  public void setOwnerCompany(String ownerCompany)
  {
    if (this.ownerCompany != ownerCompany
      && (this.ownerCompany == null || !this.ownerCompany.equals(ownerCompany)))
    {
      this.beginUpdate();
      this.ownerCompany = ownerCompany;
      this.endUpdate();
    }
  }

  public void setOwnerCountry(String ownerCountry)
  {
    if (this.ownerCountry != ownerCountry
      && (this.ownerCountry == null || !this.ownerCountry.equals(ownerCountry)))
    {
      this.beginUpdate();
      this.ownerCountry = ownerCountry;
      this.endUpdate();
    }
  }

  public void setOwnerEmail(String ownerEmail)
  {
    if (this.ownerEmail != ownerEmail
      && (this.ownerEmail == null || !this.ownerEmail.equals(ownerEmail)))
    {
      this.beginUpdate();
      this.ownerEmail = ownerEmail;
      this.endUpdate();
    }
  }

  public void setOwnerFirstName(String ownerFirstName)
  {
    if (this.ownerFirstName != ownerFirstName
      && (this.ownerFirstName == null || !this.ownerFirstName.equals(ownerFirstName)))
    {
      this.beginUpdate();
      this.ownerFirstName = ownerFirstName;
      this.endUpdate();
    }
  }

  public void setOwnerLastName(String ownerLastName)
  {
    if (this.ownerLastName != ownerLastName
      && (this.ownerLastName == null || !this.ownerLastName.equals(ownerLastName)))
    {
      this.beginUpdate();
      this.ownerLastName = ownerLastName;
      this.endUpdate();
    }
  }

  public void setOwnerMiddleName(String ownerMiddleName)
  {
    if (this.ownerMiddleName != ownerMiddleName
      && (this.ownerMiddleName == null || !this.ownerMiddleName.equals(ownerMiddleName)))
    {
      this.beginUpdate();
      this.ownerMiddleName = ownerMiddleName;
      this.endUpdate();
    }
  }

  public void setOwnerPhone(String ownerPhone)
  {
    if (this.ownerPhone != ownerPhone
      && (this.ownerPhone == null || !this.ownerPhone.equals(ownerPhone)))
    {
      this.beginUpdate();
      this.ownerPhone = ownerPhone;
      this.endUpdate();
    }
  }

  public void setOwnerPostalCode(String ownerPostalCode)
  {
    if (this.ownerPostalCode != ownerPostalCode
      && (this.ownerPostalCode == null || !this.ownerPostalCode.equals(ownerPostalCode)))
    {
      this.beginUpdate();
      this.ownerPostalCode = ownerPostalCode;
      this.endUpdate();
    }
  }

  public void setOwnerState(String ownerState)
  {
    if (this.ownerState != ownerState
      && (this.ownerState == null || !this.ownerState.equals(ownerState)))
    {
      this.beginUpdate();
      this.ownerState = ownerState;
      this.endUpdate();
    }
  }

  public void setOwnerStreet1(String ownerStreet1)
  {
    if (this.ownerStreet1 != ownerStreet1
      && (this.ownerStreet1 == null || !this.ownerStreet1.equals(ownerStreet1)))
    {
      this.beginUpdate();
      this.ownerStreet1 = ownerStreet1;
      this.endUpdate();
    }
  }

  public void setOwnerStreet2(String ownerStreet2)
  {
    if (this.ownerStreet2 != ownerStreet2
      && (this.ownerStreet2 == null || !this.ownerStreet2.equals(ownerStreet2)))
    {
      this.beginUpdate();
      this.ownerStreet2 = ownerStreet2;
      this.endUpdate();
    }
  }

  /**
   * A change here leaves the stored digest as it was.
   */
  public void setSerialNumber(int serialNumber)
  {
    if (this.serialNumber != serialNumber)
    {
      this.beginUpdate();
      this.serialNumber = serialNumber;
      this.endUpdate();
    }
  }

  /**
   * Compared by reference, as isTrial also compares LicenseType values.
   */
  public void setType(LicenseType type)
  {
    if (this.type != type)
    {
      this.beginUpdate();
      this.type = type;
      this.endUpdate();
    }
  }

  /**
   * Separate from appVersion, and not set by setLicenseData.
   */
  public void setVersion(int version)
  {
    if (this.version != version)
    {
      this.beginUpdate();
      this.version = version;
      this.endUpdate();
    }
  }

  /**
   * Uses the locale-free computation, the first one isDigestValid tries, and stores the result
   * through setDigest.
   */
  public void updateDigest()
    throws NoSuchAlgorithmException, ParseException
  {
    setDigest(LicenseDigest.computeDigest(this, mixins, null));
  }
}
