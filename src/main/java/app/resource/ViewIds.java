/*
 * Lists identifiers under the high half 0x7f0a, each a public static int whose name spells its
 * value in hexadecimal. Callers pass these numbers along, and the class does no lookup of its own.
 */
package app.resource;

/**
 * Abstract and holding only static state, so it serves purely as a namespace for the fields below.
 */
public abstract class ViewIds
{
    /**
     * 0x7f0a023e is 2131362366; subtracting 0x7f0a0000, or 2131361792, leaves 574, the low half
     * shared by name and value.
     */
    public static int res_7f0a023e=2131362366;
    public static int res_7f0a023f=2131362367;
    public static int res_7f0a027c=2131362428;
    public static int res_7f0a027d=2131362429;
    public static int res_7f0a0282=2131362434;
    public static int res_7f0a0283=2131362435;
    public static int res_7f0a0284=2131362436;
    public static int res_7f0a0285=2131362437;
    public static int res_7f0a0286=2131362438;
    public static int res_7f0a0287=2131362439;
    public static int res_7f0a02a5=2131362469;
    /**
     * Values drop back here and again further down, so the entries are in no numeric order.
     * Duplicate values would compile without error, so a new value should be checked against the
     * whole list.
     */
    public static int res_7f0a0199=2131362201;
    public static int res_7f0a019a=2131362202;
    public static int res_7f0a019d=2131362205;
    public static int res_7f0a01a4=2131362212;
    public static int res_7f0a01a6=2131362214;
    public static int res_7f0a01aa=2131362218;
    public static int res_7f0a01b0=2131362224;
    public static int res_7f0a01b1=2131362225;
    public static int res_7f0a01b2=2131362226;
    public static int res_7f0a01b3=2131362227;
    public static int res_7f0a01b4=2131362228;
    public static int res_7f0a01b5=2131362229;
    public static int res_7f0a01b6=2131362230;
    public static int res_7f0a01b7=2131362231;
    public static int res_7f0a01b9=2131362233;
    public static int res_7f0a0224=2131362340;
    public static int res_7f0a0084=2131361924;
    public static int res_7f0a008f=2131361935;
    public static int res_7f0a0091=2131361937;
    public static int res_7f0a0099=2131361945;
    public static int res_7f0a00b4=2131361972;
    public static int res_7f0a00b5=2131361973;
    public static int res_7f0a012d=2131362093;
    public static int res_7f0a014e=2131362126;
    public static int res_7f0a0172=2131362162;
    public static int res_7f0a0173=2131362163;
    public static int res_7f0a0174=2131362164;
    public static int res_7f0a0177=2131362167;
    public static int res_7f0a0179=2131362169;
    public static int res_7f0a017a=2131362170;
    public static int res_7f0a017c=2131362172;
    public static int res_7f0a0183=2131362179;
    public static int res_7f0a018f=2131362191;
    public static int res_7f0a0191=2131362193;
    public static int res_7f0a0192=2131362194;
    public static int res_7f0a0193=2131362195;
    public static int res_7f0a0194=2131362196;
    public static int res_7f0a0196=2131362198;
    public static int res_7f0a0197=2131362199;
    public static int res_7f0a0198=2131362200;
}
