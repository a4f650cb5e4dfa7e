/*
 * Stores identifiers under the high half 0x7f14, each a static int named by its hexadecimal value,
 * so a number can be matched to its field by converting it.
 */
package app.resource;

public abstract class StyleIds
{
    public static int res_7f1404ba=2132018362;
    public static int res_7f1404bb=2132018363;
    public static int res_7f1404c3=2132018371;
    public static int res_7f1404d1=2132018385;
    public static int res_7f1404db=2132018395;
    public static int res_7f1404dc=2132018396;
    public static int res_7f1404df=2132018399;
    public static int res_7f1404e3=2132018403;
    public static int res_7f1404e4=2132018404;
    public static int res_7f1404fc=2132018428;
    public static int res_7f14051f=2132018463;
    public static int res_7f140527=2132018471;
    /**
     * The order restarts lower here: 0x7f14016d is 2132017517, which is 365 above 0x7f140000,
     * while the earlier block starts at 0x7f1404ba, or 2132018362.
     */
    public static int res_7f14016d=2132017517;
    public static int res_7f1401be=2132017598;
    public static int res_7f140275=2132017781;
    public static int res_7f1402c4=2132017860;
    public static int res_7f1402cc=2132017868;
    public static int res_7f1402da=2132017882;
    public static int res_7f1403db=2132018139;
    public static int res_7f1403dc=2132018140;
    public static int res_7f1403dd=2132018141;
    public static int res_7f1403e4=2132018148;
    public static int res_7f1403e5=2132018149;
    public static int res_7f140457=2132018263;
    public static int res_7f14048c=2132018316;
}
