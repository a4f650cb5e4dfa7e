/*
 * Holds identifiers that share the high half 0x7f0d, and each field name gives the hexadecimal
 * form of its own decimal value.
 */
package app.resource;

public abstract class LayoutIds
{
    /**
     * 0x7f0d001f is 2131558431, since 0x7f0d0000 is 2131558400 and 0x1f adds 31; unlike some other
     * tables, this one is listed in rising order.
     */
    public static int res_7f0d001f=2131558431;
    public static int res_7f0d002b=2131558443;
    public static int res_7f0d002c=2131558444;
    public static int res_7f0d002d=2131558445;
    public static int res_7f0d0042=2131558466;
    public static int res_7f0d0043=2131558467;
    public static int res_7f0d004a=2131558474;
    public static int res_7f0d004b=2131558475;
    public static int res_7f0d004c=2131558476;
    public static int res_7f0d004e=2131558478;
    public static int res_7f0d004f=2131558479;
    public static int res_7f0d0050=2131558480;
    public static int res_7f0d0061=2131558497;
    public static int res_7f0d0062=2131558498;
    public static int res_7f0d0063=2131558499;
    public static int res_7f0d0065=2131558501;
    public static int res_7f0d0067=2131558503;
    public static int res_7f0d006a=2131558506;
    public static int res_7f0d006b=2131558507;
    public static int res_7f0d0070=2131558512;
    public static int res_7f0d0071=2131558513;
}
