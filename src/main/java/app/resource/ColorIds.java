/*
 * Three identifiers under the high half 0x7f0b, each named after its hexadecimal value.
 */
package app.resource;

public abstract class ColorIds
{
    public static int res_7f0b0002=2131427330;
    public static int res_7f0b002d=2131427373;
    public static int res_7f0b0039=2131427385;
}
