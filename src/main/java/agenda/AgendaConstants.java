/*
 * Fixed application identity strings and build switches, held as public static final fields that
 * other classes read directly; LicenseProperties, for one, takes appVersion as its default version
 * and appName for its file header.
 */
package agenda;

public class AgendaConstants
{
    public static final String appName = "Agenda";
    public static final String appVersion = "1.1.0";
    public static final String buildNumber = "275";
    public static final String buildDate = "December 14, 2006 12:06:02";
    public static final String companyName = "Sample Vendor";
    public static final String orderURL = "http://www.vendor.example/agenda/order";
	public static final String supportURL = "http://www.vendor.example/agenda/support";

    /**
     * These flags are compile-time constants, so any branch that tests them is settled when the
     * code is built.
     */
    public static final boolean betaBuild = false;
    public static final boolean productionBuild = true;
    public static final boolean commercialBuild = false;
    public static final boolean singleDatabase = true;
    public static final boolean singleDatabasePlatform = true;
    public static final boolean goalsEnabled = true;
    public static final boolean summaryEnabled = true;
}
