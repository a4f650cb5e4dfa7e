/*
 * Collects identifiers under the high half 0x7f13 as public static int fields, named by their
 * value in hexadecimal and kept in rising order.
 */
package app.resource;

/**
 * Abstract with only static members, so it is read through the class name and never instantiated
 * directly.
 */
public abstract class StringIds
{
    /**
     * 0x7f130022 is 2131951650, because 0x7f130000 gives 2131951616 and 0x22 adds 34. The fields
     * are not final, so readers see the value at run time rather than a constant inlined at
     * compile time.
     */
    public static int res_7f130022=2131951650;
    public static int res_7f13004f=2131951695;
    public static int res_7f130050=2131951696;
    public static int res_7f130051=2131951697;
    public static int res_7f130052=2131951698;
    public static int res_7f13006c=2131951724;
    public static int res_7f1300b5=2131951797;
    public static int res_7f1300d6=2131951830;
    public static int res_7f1300d8=2131951832;
    public static int res_7f130108=2131951880;
    public static int res_7f130113=2131951891;
    public static int res_7f130114=2131951892;
    public static int res_7f130115=2131951893;
    public static int res_7f130116=2131951894;
    public static int res_7f130117=2131951895;
    public static int res_7f130118=2131951896;
    public static int res_7f130123=2131951907;
    public static int res_7f130124=2131951908;
    public static int res_7f130129=2131951913;
    public static int res_7f13012a=2131951914;
    public static int res_7f130132=2131951922;
    public static int res_7f130139=2131951929;
    public static int res_7f13013a=2131951930;
    public static int res_7f13013b=2131951931;
    public static int res_7f13013c=2131951932;
    public static int res_7f13013d=2131951933;
    public static int res_7f13013e=2131951934;
    public static int res_7f13013f=2131951935;
    public static int res_7f13014d=2131951949;
    public static int res_7f13015c=2131951964;
}
