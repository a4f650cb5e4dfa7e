/*
 * Keeps identifiers whose high half is always 0x7f07, one static int per entry. Each is named
 * after its value's hexadecimal form, so a number found elsewhere can be traced back to its field.
 */
package app.resource;

/**
 * Only static fields live here, and the abstract modifier stops callers from creating instances,
 * so every read goes straight to the shared class field.
 */
public abstract class DimenIds
{
    /**
     * 0x7f070349 equals 2131166025 and opens a run of nearby values; where the values differ by
     * one, the names do too, as with 0x7f07034a and 2131166026.
     */
    public static int res_7f070349=2131166025;
    public static int res_7f07034a=2131166026;
    public static int res_7f07034b=2131166027;
    public static int res_7f070350=2131166032;
    public static int res_7f070351=2131166033;
    public static int res_7f070358=2131166040;
    public static int res_7f070359=2131166041;
    public static int res_7f07035b=2131166043;
    public static int res_7f070381=2131166081;
    public static int res_7f070382=2131166082;
    public static int res_7f070384=2131166084;
    public static int res_7f070388=2131166088;
    public static int res_7f070389=2131166089;
    public static int res_7f07038a=2131166090;
    public static int res_7f070396=2131166102;
    public static int res_7f070397=2131166103;
    public static int res_7f070398=2131166104;
    public static int res_7f070399=2131166105;
    public static int res_7f07039a=2131166106;
    public static int res_7f0703af=2131166127;
    public static int res_7f0703b1=2131166129;
    public static int res_7f0703ce=2131166158;
    public static int res_7f0703cf=2131166159;
    public static int res_7f0703d0=2131166160;
    public static int res_7f0703f0=2131166192;
    public static int res_7f0703fd=2131166205;
    public static int res_7f07040a=2131166218;
    public static int res_7f07040b=2131166219;
    public static int res_7f07040c=2131166220;
    public static int res_7f07040d=2131166221;
    /**
     * The list restarts at a lower value here, so it is not sorted overall. A new entry can go
     * anywhere, but its name and decimal value must be kept in step, since nothing checks that
     * they match.
     */
    public static int res_7f0700e4=2131165412;
    public static int res_7f0700e6=2131165414;
    public static int res_7f070119=2131165465;
    public static int res_7f07011b=2131165467;
    public static int res_7f07011d=2131165469;
    public static int res_7f07011e=2131165470;
    public static int res_7f0701ec=2131165676;
    public static int res_7f0702a2=2131165858;
    public static int res_7f0702a9=2131165865;
    public static int res_7f0702ac=2131165868;
    public static int res_7f070332=2131166002;
    public static int res_7f070333=2131166003;
    public static int res_7f070334=2131166004;
    public static int res_7f07033a=2131166010;
    public static int res_7f07033d=2131166013;
    public static int res_7f070342=2131166018;
    public static int res_7f070343=2131166019;
    public static int res_7f070344=2131166020;
    public static int res_7f070345=2131166021;
    public static int res_7f070346=2131166022;
    public static int res_7f070347=2131166023;
    public static int res_7f070348=2131166024;
    /**
     * 0x7f07005f is 2131165279, the smallest value in this table. No two fields share a value, and
     * all lie between 0x7f070000 and 0x7f07ffff because the high half is shared.
     */
    public static int res_7f07005f=2131165279;
    public static int res_7f070060=2131165280;
    public static int res_7f070062=2131165282;
    public static int res_7f070063=2131165283;
    public static int res_7f070064=2131165284;
    public static int res_7f070069=2131165289;
    public static int res_7f07006a=2131165290;
    public static int res_7f07006c=2131165292;
    public static int res_7f07006e=2131165294;
    public static int res_7f070071=2131165297;
    public static int res_7f07007b=2131165307;
    public static int res_7f07008a=2131165322;
    public static int res_7f07008b=2131165323;
    public static int res_7f070091=2131165329;
    public static int res_7f0700d7=2131165399;
    public static int res_7f0700d8=2131165400;
    public static int res_7f0700db=2131165403;
    public static int res_7f0700dc=2131165404;
    public static int res_7f0700dd=2131165405;
    public static int res_7f0700e0=2131165408;
}
