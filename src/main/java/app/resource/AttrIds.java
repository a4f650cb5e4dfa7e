/*
 * Holds a flat table of integer identifiers that all share the high half 0x7f04, and each field
 * name carries its value's own hexadecimal digits. Other code reads these fields by name and
 * passes the numbers on; nothing here computes or checks them.
 */
package app.resource;

/**
 * Declared abstract with nothing but static fields, so it is only ever used through the class name
 * and never instantiated directly.
 */
public abstract class AttrIds
{
    /**
     * Name and value agree: 0x7f04049e is 2130969758, so a suffix can be checked by converting the
     * decimal to hexadecimal. The fields are not final, so they are read at run time and cannot be
     * used as switch case labels.
     */
    public static int res_7f04049e=2130969758;
    public static int res_7f0404a9=2130969769;
    public static int res_7f0404d8=2130969816;
    public static int res_7f0404f6=2130969846;
    public static int res_7f0404f7=2130969847;
    public static int res_7f0404f9=2130969849;
    public static int res_7f0404fa=2130969850;
    public static int res_7f0404fb=2130969851;
    public static int res_7f0404fc=2130969852;
    public static int res_7f040564=2130969956;
    public static int res_7f040586=2130969990;
    public static int res_7f040625=2130970149;
    /**
     * Declaration order is not numeric order, and entries from here on start at lower values; this
     * has no effect because each field is looked up by name.
     */
    public static int res_7f0403d9=2130969561;
    public static int res_7f040125=2130968869;
    public static int res_7f04012d=2130968877;
    public static int res_7f040130=2130968880;
    public static int res_7f040132=2130968882;
    public static int res_7f040140=2130968896;
    public static int res_7f040142=2130968898;
    public static int res_7f040143=2130968899;
    public static int res_7f040147=2130968903;
    public static int res_7f040149=2130968905;
    public static int res_7f04018b=2130968971;
    public static int res_7f0401e2=2130969058;
    public static int res_7f0401e3=2130969059;
    public static int res_7f0401e4=2130969060;
    public static int res_7f0402b8=2130969272;
    public static int res_7f0402b9=2130969273;
    public static int res_7f0402c9=2130969289;
    public static int res_7f040374=2130969460;
    public static int res_7f040375=2130969461;
    public static int res_7f040383=2130969475;
    public static int res_7f04038b=2130969483;
    public static int res_7f04038e=2130969486;
    public static int res_7f040398=2130969496;
    public static int res_7f04039f=2130969503;
    public static int res_7f0403b8=2130969528;
    public static int res_7f0403c6=2130969542;
    public static int res_7f0403ca=2130969546;
    public static int res_7f0403cc=2130969548;
    public static int res_7f0403ce=2130969550;
    public static int res_7f0403cf=2130969551;
    public static int res_7f0403d0=2130969552;
    public static int res_7f0403d5=2130969557;
    public static int res_7f0403d6=2130969558;
    public static int res_7f0403d8=2130969560;
    public static int res_7f0403dc=2130969564;
    public static int res_7f0403ec=2130969580;
    public static int res_7f0403fe=2130969598;
    public static int res_7f040042=2130968642;
    public static int res_7f04006d=2130968685;
    public static int res_7f040093=2130968723;
    public static int res_7f040096=2130968726;
    public static int res_7f0400ed=2130968813;
}
