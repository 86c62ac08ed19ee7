/*
 * Stand-in for Base64 of the maker's cc.thingamajig support library, which no registry serves.
 * Hands on to the JDK's encoder.
 */
package cc.thingamajig.util;

public class Base64
{
    public static String encodeBytes(byte[] bytes)
    {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
