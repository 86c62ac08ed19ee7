/*
 * Defines a fixed set of license levels as shared LicenseType constants, each tied to an int code
 * that is also its index into the names array. The getInstance overloads turn a code or a display
 * name into one of those shared constants. The name overload resolves the name to its code through
 * Enumeration.valueForName and then goes through the int overload, so both reject the same codes.
 */
package agenda.model;

import cc.thingamajig.util.Enumeration;

public class LicenseType extends Enumeration
{
    /**
     * Display names in code order: the string at index i names the level whose code is i, so
     * reordering this array or the codes below changes which name each level carries.
     */
    private static final String[] names = new String[]
    {
        "none",             
        "beta",             
        "trial",            
        "extended trial",   
        "basic",            
        "professional",     
        "enterprise"        
    };

    /**
     * Codes run contiguously from 0 to 6 and must stay aligned with positions in names.
     */
    public static final int NONE = 0;               
    public static final int BETA = 1;               
    public static final int REGULAR_TRIAL = 2;      
    public static final int EXTENDED_TRIAL = 3;     
    public static final int BASIC = 4;              
    public static final int PROFESSIONAL = 5;       
    public static final int ENTERPRISE = 6;         
    
    /**
     * Shared instances handed out by getInstance, so a given code yields the same object on every
     * call.
     */
    public static final LicenseType None = new LicenseType(NONE);
    public static final LicenseType Beta = new LicenseType(BETA);
    public static final LicenseType RegularTrial = new LicenseType(REGULAR_TRIAL);
    public static final LicenseType ExtendedTrial = new LicenseType(EXTENDED_TRIAL);
    public static final LicenseType Basic = new LicenseType(BASIC);
    public static final LicenseType Professional = new LicenseType(PROFESSIONAL);
    public static final LicenseType Enterprise = new LicenseType(ENTERPRISE);
    
    public static LicenseType getInstance(int levelValue)
    {
        // Codes not listed here, such as negative values or anything above 6, end in
        // IllegalArgumentException.
        switch (levelValue) 
        {
            case BETA: return Beta;
            case REGULAR_TRIAL: return RegularTrial;
            case EXTENDED_TRIAL: return ExtendedTrial;
            case BASIC: return Basic;
            case PROFESSIONAL: return Professional;
            case ENTERPRISE: return Enterprise;
            default: throw new IllegalArgumentException("Invalid license type: " + levelValue);
        }
    }
    
	public static LicenseType getInstance(String levelName)
	{
	    // valueForName reports -1 for a name not in names; "basic", for example, yields 4 and
	    // comes back as Basic through the int overload.
	    int levelValue = Enumeration.valueForName(levelName, names);
	    if (levelValue == -1) throw new IllegalArgumentException("Invalid license type: " + levelName);
	    return getInstance(levelValue);
	}
	
	public static String[] getNames() { return names; }
	
	public LicenseType(int value)
	{
	    super(value, names, null); 
	}
	
}
