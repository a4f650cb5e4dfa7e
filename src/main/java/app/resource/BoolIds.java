/*
 * Same pattern with the high half 0x7f06: 0x7f06005c is 2131099740, and each name repeats its
 * value in hexadecimal.
 */
package app.resource;

public abstract class BoolIds
{
    public static int res_7f06005c=2131099740;
    public static int res_7f06037a=2131100538;
    public static int res_7f060393=2131100563;
    public static int res_7f0603ae=2131100590;
    public static int res_7f0603af=2131100591;
    public static int res_7f0603b2=2131100594;
}
