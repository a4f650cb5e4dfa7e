/*
 * A short table of identifiers under the high half 0x7f08; for example, 0x7f080146 is 2131231046,
 * which matches its name.
 */
package app.resource;

public abstract class DrawableIds
{
    public static int res_7f080146=2131231046;
    public static int res_7f0801c4=2131231172;
    public static int res_7f0801c6=2131231174;
    public static int res_7f08021a=2131231258;
    public static int res_7f08021b=2131231259;
    public static int res_7f08021c=2131231260;
    public static int res_7f080225=2131231269;
    public static int res_7f080228=2131231272;
    public static int res_7f08022e=2131231278;
    public static int res_7f08023e=2131231294;
}
