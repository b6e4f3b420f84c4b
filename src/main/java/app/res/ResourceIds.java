/*
 * Holds int resource id constants in two forms: fixed literal values grouped under letter names,
 * and named fields copied from the generated R.id class. Nothing computes or changes them at run
 * time, and callers read the fields directly. The literal fields are compile-time constants, so
 * their values are inlined into the classes that use them, and editing one means recompiling those
 * users. Read level by level (lowercase base names, uppercase base names, then lowercase and
 * uppercase suffix 0, and so on up to suffix 6), the literals form one strictly increasing
 * sequence, so no two are equal.
 */
package app.res;

import com.zoidpay.zoidpaywallet.R;

/** Resource id constants. */
public final class ResourceIds {

    // A
    public static final int idA = 2131296388;
    /**
     * Suffix order matches value order within the A group: 2131296388 for idA, 2131296451 here,
     * and up to 2131297106 for idA5. Each suffix digit therefore marks a level in the overall
     * sequence, not a step of one.
     */
    public static final int idA0 = 2131296451;
    /**
     * idA1 sits 86 above idA0 (2131296537 − 2131296451). The numbers between two suffixes of one
     * letter are spread over the other letters of level 0 and the lowercase fields of level 1.
     */
    public static final int idA1 = 2131296537;
    /**
     * At 2131296678, idA2 is exactly one above idLowerZ2 (2131296677). At each level that has both
     * cases, the lowercase run ends below the point where the uppercase run starts.
     */
    public static final int idA2 = 2131296678;
    /**
     * At 2131296880, idA3 is three above idLowerZ3 (2131296877). No field in this class holds the
     * two values in between, so the runs need not touch.
     */
    public static final int idA3 = 2131296880;
    /**
     * Starts the uppercase level-4 run at 2131297050, one above idLowerZ4 (2131297049).
     */
    public static final int idA4 = 2131297050;
    /**
     * Uppercase letters stop at suffix 5, while lowercase a to t go on to suffix 6. There is no
     * idA6, and level 6 holds only lowercase fields.
     */
    public static final int idA5 = 2131297106;
    // B
    public static final int idB = 2131296398;
    /**
     * The uppercase level-0 run goes 2131296451 for idA0, then 2131296453 here, skipping
     * 2131296452, which no field in this class holds. A new field with that value keeps the order
     * only if it sits between these two.
     */
    public static final int idB0 = 2131296453;
    /**
     * At 2131296538, idB1 is one above idA1. Each letter's suffix-1 field follows the previous
     * letter's, which is what keeps the level-by-level reading sorted.
     */
    public static final int idB1 = 2131296538;
    public static final int idB2 = 2131296679;
    /**
     * The uppercase level-3 run has uneven steps: 2131296880, 2131296884 here, 2131296886, then
     * 2131296899. Neighbouring letters cannot be assumed to differ by one.
     */
    public static final int idB3 = 2131296884;
    public static final int idB4 = 2131297051;
    public static final int idB5 = 2131297107;
    // C
    public static final int idC = 2131296400;
    public static final int idC0 = 2131296454;
    public static final int idC1 = 2131296539;
    public static final int idC2 = 2131296680;
    public static final int idC3 = 2131296886;
    public static final int idC4 = 2131297052;
    public static final int idC5 = 2131297108;
    // D
    public static final int idD = 2131296401;
    public static final int idD0 = 2131296455;
    public static final int idD1 = 2131296540;
    public static final int idD2 = 2131296681;
    /**
     * Lies 13 above idC3 (2131296899 − 2131296886). It is still below idE3 (2131296905), so the
     * order within level 3 holds.
     */
    public static final int idD3 = 2131296899;
    public static final int idD4 = 2131297053;
    public static final int idD5 = 2131297109;
    // E
    public static final int idE = 2131296402;
    public static final int idE0 = 2131296456;
    public static final int idE1 = 2131296541;
    public static final int idE2 = 2131296682;
    public static final int idE3 = 2131296905;
    public static final int idE4 = 2131297054;
    public static final int idE5 = 2131297110;
    // F
    public static final int idF = 2131296403;
    public static final int idF0 = 2131296457;
    public static final int idF1 = 2131296542;
    public static final int idF2 = 2131296683;
    public static final int idF3 = 2131296906;
    public static final int idF4 = 2131297055;
    public static final int idF5 = 2131297111;
    // G
    public static final int idG = 2131296404;
    public static final int idG0 = 2131296458;
    public static final int idG1 = 2131296543;
    public static final int idG2 = 2131296684;
    public static final int idG3 = 2131296911;
    public static final int idG4 = 2131297056;
    public static final int idG5 = 2131297112;
    // H
    public static final int idH = 2131296405;
    public static final int idH0 = 2131296459;
    /**
     * Skips 2131296544 after idG1 (2131296543). It is the first gap in the uppercase level-1 run.
     */
    public static final int idH1 = 2131296545;
    public static final int idH2 = 2131296685;
    public static final int idH3 = 2131296930;
    public static final int idH4 = 2131297057;
    public static final int idH5 = 2131297113;
    // I
    public static final int idI = 2131296406;
    public static final int idI0 = 2131296460;
    public static final int idI1 = 2131296546;
    public static final int idI2 = 2131296686;
    public static final int idI3 = 2131296934;
    public static final int idI4 = 2131297058;
    public static final int idI5 = 2131297114;
    // J
    public static final int idJ = 2131296407;
    public static final int idJ0 = 2131296461;
    public static final int idJ1 = 2131296547;
    /**
     * Jumps 12 from idI2 (2131296686) to 2131296698. The uppercase level-2 run then continues in
     * steps of one up to idU2.
     */
    public static final int idJ2 = 2131296698;
    public static final int idJ3 = 2131296962;
    public static final int idJ4 = 2131297059;
    public static final int idJ5 = 2131297115;
    // K
    public static final int idK = 2131296408;
    public static final int idK0 = 2131296462;
    public static final int idK1 = 2131296548;
    public static final int idK2 = 2131296699;
    public static final int idK3 = 2131296964;
    public static final int idK4 = 2131297060;
    public static final int idK5 = 2131297116;
    // L
    public static final int idL = 2131296409;
    public static final int idL0 = 2131296463;
    public static final int idL1 = 2131296549;
    public static final int idL2 = 2131296700;
    public static final int idL3 = 2131296965;
    public static final int idL4 = 2131297061;
    public static final int idL5 = 2131297117;
    // M
    public static final int idM = 2131296410;
    public static final int idM0 = 2131296464;
    public static final int idM1 = 2131296550;
    public static final int idM2 = 2131296701;
    public static final int idM3 = 2131296966;
    public static final int idM4 = 2131297062;
    public static final int idM5 = 2131297118;
    // N
    public static final int idN = 2131296411;
    public static final int idN0 = 2131296465;
    public static final int idN1 = 2131296552;
    public static final int idN2 = 2131296702;
    public static final int idN3 = 2131296967;
    public static final int idN4 = 2131297063;
    public static final int idN5 = 2131297119;
    // O
    public static final int idO = 2131296412;
    public static final int idO0 = 2131296466;
    public static final int idO1 = 2131296555;
    public static final int idO2 = 2131296703;
    public static final int idO3 = 2131296968;
    public static final int idO4 = 2131297064;
    public static final int idO5 = 2131297120;
    // P
    public static final int idP = 2131296413;
    public static final int idP0 = 2131296467;
    /**
     * Lies 37 above idO1 (2131296592 − 2131296555). This is the largest step inside the uppercase
     * level-1 run, whose other steps are between one and three.
     */
    public static final int idP1 = 2131296592;
    public static final int idP2 = 2131296704;
    public static final int idP3 = 2131296969;
    public static final int idP4 = 2131297065;
    public static final int idP5 = 2131297121;
    // Q
    public static final int idQ = 2131296414;
    public static final int idQ0 = 2131296468;
    public static final int idQ1 = 2131296593;
    public static final int idQ2 = 2131296705;
    /**
     * Lies 30 above idP3 (2131296999 − 2131296969). idR3 and idS3 then follow in steps of one.
     */
    public static final int idQ3 = 2131296999;
    public static final int idQ4 = 2131297066;
    /**
     * Skips 2131297122 and 2131297123 after idP5 (2131297121). The uppercase level-5 run is not
     * contiguous here.
     */
    public static final int idQ5 = 2131297124;
    // R
    public static final int idR = 2131296415;
    public static final int idR0 = 2131296469;
    public static final int idR1 = 2131296594;
    public static final int idR2 = 2131296706;
    public static final int idR3 = 2131297000;
    public static final int idR4 = 2131297067;
    /**
     * Skips 2131297125 after idQ5. The run then rises by one through idZ5.
     */
    public static final int idR5 = 2131297126;
    // S
    public static final int idS = 2131296416;
    public static final int idS0 = 2131296470;
    public static final int idS1 = 2131296595;
    public static final int idS2 = 2131296707;
    public static final int idS3 = 2131297001;
    /**
     * At 2131297069, idS4 skips 2131297068, which idR4 does not reach. This is the only gap in the
     * uppercase level-4 run.
     */
    public static final int idS4 = 2131297069;
    public static final int idS5 = 2131297127;
    // T
    public static final int idT = 2131296417;
    /**
     * At 2131296472, idT0 skips 2131296471. It is the second gap in the uppercase level-0 run,
     * after the one between idA0 and idB0.
     */
    public static final int idT0 = 2131296472;
    public static final int idT1 = 2131296596;
    public static final int idT2 = 2131296708;
    public static final int idT3 = 2131297016;
    public static final int idT4 = 2131297070;
    public static final int idT5 = 2131297128;
    // U
    public static final int idU = 2131296418;
    public static final int idU0 = 2131296473;
    public static final int idU1 = 2131296597;
    public static final int idU2 = 2131296709;
    public static final int idU3 = 2131297017;
    public static final int idU4 = 2131297071;
    public static final int idU5 = 2131297129;
    // V
    public static final int idV = 2131296419;
    public static final int idV0 = 2131296474;
    public static final int idV1 = 2131296598;
    /**
     * Lies four above idU2 (2131296713 − 2131296709).
     */
    public static final int idV2 = 2131296713;
    public static final int idV3 = 2131297018;
    public static final int idV4 = 2131297072;
    public static final int idV5 = 2131297130;
    // W
    public static final int idW = 2131296420;
    public static final int idW0 = 2131296475;
    public static final int idW1 = 2131296599;
    public static final int idW2 = 2131296714;
    public static final int idW3 = 2131297019;
    public static final int idW4 = 2131297073;
    public static final int idW5 = 2131297131;
    // X
    public static final int idX = 2131296421;
    public static final int idX0 = 2131296476;
    public static final int idX1 = 2131296600;
    /**
     * Lies 21 above idW2 (2131296735 − 2131296714). It is the largest step in the uppercase
     * level-2 run.
     */
    public static final int idX2 = 2131296735;
    public static final int idX3 = 2131297020;
    public static final int idX4 = 2131297074;
    public static final int idX5 = 2131297132;
    // Y
    public static final int idY = 2131296422;
    public static final int idY0 = 2131296477;
    public static final int idY1 = 2131296601;
    public static final int idY2 = 2131296736;
    public static final int idY3 = 2131297021;
    public static final int idY4 = 2131297075;
    public static final int idY5 = 2131297133;
    // Z
    public static final int idZ = 2131296423;
    public static final int idZ0 = 2131296478;
    public static final int idZ1 = 2131296602;
    public static final int idZ2 = 2131296737;
    public static final int idZ3 = 2131297022;
    public static final int idZ4 = 2131297076;
    /**
     * At 2131297134, idZ5 is the largest uppercase literal. It lies one below idLowerA6
     * (2131297135), where the lowercase level-6 run begins.
     */
    public static final int idZ5 = 2131297134;
    // a (lowercase)
    public static final int idLowerA = 2131296263;
    /**
     * Since every literal value is distinct and constant, any set of these fields can serve as
     * case labels in one switch. A duplicate value added later would make such a switch fail to
     * compile.
     */
    public static final int idLowerA0 = 2131296424;
    public static final int idLowerA1 = 2131296479;
    public static final int idLowerA2 = 2131296603;
    public static final int idLowerA3 = 2131296738;
    public static final int idLowerA4 = 2131297023;
    public static final int idLowerA5 = 2131297077;
    /**
     * Opens level 6 at 2131297135. Only the lowercase letters a to t reach this suffix.
     */
    public static final int idLowerA6 = 2131297135;
    // b
    public static final int idLowerB = 2131296264;
    public static final int idLowerB0 = 2131296425;
    public static final int idLowerB1 = 2131296480;
    /**
     * Lies 14 above idLowerA2 (2131296617 − 2131296603). The lowercase level-2 run has gaps of
     * varied size, not steps of one.
     */
    public static final int idLowerB2 = 2131296617;
    public static final int idLowerB3 = 2131296739;
    public static final int idLowerB4 = 2131297024;
    public static final int idLowerB5 = 2131297078;
    public static final int idLowerB6 = 2131297136;
    // c
    public static final int idLowerC = 2131296265;
    public static final int idLowerC0 = 2131296426;
    public static final int idLowerC1 = 2131296481;
    public static final int idLowerC2 = 2131296618;
    /**
     * Lies 44 above idLowerB3 (2131296783 − 2131296739). It is the widest step in the lowercase
     * level-3 run.
     */
    public static final int idLowerC3 = 2131296783;
    public static final int idLowerC4 = 2131297025;
    public static final int idLowerC5 = 2131297079;
    public static final int idLowerC6 = 2131297137;
    // d
    public static final int idLowerD = 2131296266;
    public static final int idLowerD0 = 2131296427;
    public static final int idLowerD1 = 2131296482;
    /**
     * Lies 22 above idLowerC2 (2131296640 − 2131296618).
     */
    public static final int idLowerD2 = 2131296640;
    public static final int idLowerD3 = 2131296784;
    public static final int idLowerD4 = 2131297026;
    public static final int idLowerD5 = 2131297080;
    public static final int idLowerD6 = 2131297138;
    // e
    public static final int idLowerE = 2131296267;
    public static final int idLowerE0 = 2131296428;
    /**
     * Lies six above idLowerD1 (2131296488 − 2131296482). After the steps of one for a to d, the
     * lowercase level-1 run starts to open up here.
     */
    public static final int idLowerE1 = 2131296488;
    public static final int idLowerE2 = 2131296641;
    public static final int idLowerE3 = 2131296785;
    public static final int idLowerE4 = 2131297027;
    public static final int idLowerE5 = 2131297082;
    public static final int idLowerE6 = 2131297139;
    // f
    public static final int idLowerF = 2131296338;
    /**
     * At 2131296429, idLowerF0 is one above idLowerE0. The base idLowerF (2131296338) is 71 above
     * idLowerE (2131296267), the largest step in the lowercase base run.
     */
    public static final int idLowerF0 = 2131296429;
    public static final int idLowerF1 = 2131296489;
    public static final int idLowerF2 = 2131296642;
    public static final int idLowerF3 = 2131296786;
    public static final int idLowerF4 = 2131297028;
    public static final int idLowerF5 = 2131297083;
    public static final int idLowerF6 = 2131297140;
    // g
    public static final int idLowerG = 2131296358;
    public static final int idLowerG0 = 2131296430;
    public static final int idLowerG1 = 2131296490;
    public static final int idLowerG2 = 2131296643;
    public static final int idLowerG3 = 2131296787;
    public static final int idLowerG4 = 2131297029;
    public static final int idLowerG5 = 2131297084;
    public static final int idLowerG6 = 2131297141;
    // h
    public static final int idLowerH = 2131296364;
    public static final int idLowerH0 = 2131296431;
    public static final int idLowerH1 = 2131296497;
    public static final int idLowerH2 = 2131296644;
    public static final int idLowerH3 = 2131296788;
    public static final int idLowerH4 = 2131297030;
    public static final int idLowerH5 = 2131297085;
    public static final int idLowerH6 = 2131297142;
    // i
    public static final int idLowerI = 2131296365;
    public static final int idLowerI0 = 2131296432;
    /**
     * Lies 17 above idLowerH1 (2131296514 − 2131296497). It is the largest step in the lowercase
     * level-1 run.
     */
    public static final int idLowerI1 = 2131296514;
    public static final int idLowerI2 = 2131296645;
    public static final int idLowerI3 = 2131296789;
    public static final int idLowerI4 = 2131297031;
    public static final int idLowerI5 = 2131297086;
    public static final int idLowerI6 = 2131297143;
    // j
    public static final int idLowerJ = 2131296370;
    public static final int idLowerJ0 = 2131296433;
    public static final int idLowerJ1 = 2131296516;
    public static final int idLowerJ2 = 2131296646;
    public static final int idLowerJ3 = 2131296790;
    public static final int idLowerJ4 = 2131297032;
    public static final int idLowerJ5 = 2131297087;
    public static final int idLowerJ6 = 2131297144;
    // k
    public static final int idLowerK = 2131296371;
    public static final int idLowerK0 = 2131296434;
    public static final int idLowerK1 = 2131296517;
    public static final int idLowerK2 = 2131296653;
    public static final int idLowerK3 = 2131296791;
    public static final int idLowerK4 = 2131297033;
    public static final int idLowerK5 = 2131297088;
    /**
     * Lies ten above idLowerJ6 (2131297154 − 2131297144).
     */
    public static final int idLowerK6 = 2131297154;
    // l
    public static final int idLowerL = 2131296372;
    public static final int idLowerL0 = 2131296435;
    public static final int idLowerL1 = 2131296518;
    public static final int idLowerL2 = 2131296662;
    public static final int idLowerL3 = 2131296792;
    public static final int idLowerL4 = 2131297034;
    public static final int idLowerL5 = 2131297089;
    public static final int idLowerL6 = 2131297155;
    // m
    public static final int idLowerM = 2131296373;
    public static final int idLowerM0 = 2131296436;
    public static final int idLowerM1 = 2131296519;
    public static final int idLowerM2 = 2131296663;
    public static final int idLowerM3 = 2131296793;
    public static final int idLowerM4 = 2131297035;
    public static final int idLowerM5 = 2131297091;
    public static final int idLowerM6 = 2131297156;
    // n
    public static final int idLowerN = 2131296374;
    public static final int idLowerN0 = 2131296437;
    public static final int idLowerN1 = 2131296520;
    public static final int idLowerN2 = 2131296664;
    public static final int idLowerN3 = 2131296794;
    public static final int idLowerN4 = 2131297036;
    public static final int idLowerN5 = 2131297092;
    public static final int idLowerN6 = 2131297157;
    // o
    public static final int idLowerO = 2131296375;
    public static final int idLowerO0 = 2131296438;
    public static final int idLowerO1 = 2131296521;
    public static final int idLowerO2 = 2131296666;
    /**
     * Lies 32 above idLowerN3 (2131296826 − 2131296794).
     */
    public static final int idLowerO3 = 2131296826;
    public static final int idLowerO4 = 2131297037;
    public static final int idLowerO5 = 2131297093;
    public static final int idLowerO6 = 2131297158;
    // p
    public static final int idLowerP = 2131296376;
    public static final int idLowerP0 = 2131296439;
    public static final int idLowerP1 = 2131296523;
    public static final int idLowerP2 = 2131296667;
    public static final int idLowerP3 = 2131296827;
    public static final int idLowerP4 = 2131297038;
    public static final int idLowerP5 = 2131297094;
    public static final int idLowerP6 = 2131297159;
    // q
    public static final int idLowerQ = 2131296377;
    public static final int idLowerQ0 = 2131296440;
    public static final int idLowerQ1 = 2131296524;
    public static final int idLowerQ2 = 2131296668;
    public static final int idLowerQ3 = 2131296828;
    /**
     * At 2131297040, idLowerQ4 skips 2131297039. It is the only gap in the lowercase level-4 run.
     */
    public static final int idLowerQ4 = 2131297040;
    public static final int idLowerQ5 = 2131297095;
    public static final int idLowerQ6 = 2131297160;
    // r
    public static final int idLowerR = 2131296378;
    public static final int idLowerR0 = 2131296441;
    public static final int idLowerR1 = 2131296525;
    public static final int idLowerR2 = 2131296669;
    public static final int idLowerR3 = 2131296829;
    public static final int idLowerR4 = 2131297041;
    public static final int idLowerR5 = 2131297096;
    public static final int idLowerR6 = 2131297161;
    // s
    public static final int idLowerS = 2131296379;
    public static final int idLowerS0 = 2131296442;
    public static final int idLowerS1 = 2131296526;
    public static final int idLowerS2 = 2131296670;
    public static final int idLowerS3 = 2131296830;
    public static final int idLowerS4 = 2131297042;
    public static final int idLowerS5 = 2131297097;
    /**
     * At 2131297163, idLowerS6 skips 2131297162. idLowerT6 then jumps four to 2131297167.
     */
    public static final int idLowerS6 = 2131297163;
    // t
    public static final int idLowerT = 2131296380;
    public static final int idLowerT0 = 2131296443;
    public static final int idLowerT1 = 2131296528;
    public static final int idLowerT2 = 2131296671;
    public static final int idLowerT3 = 2131296843;
    public static final int idLowerT4 = 2131297043;
    public static final int idLowerT5 = 2131297098;
    /**
     * At 2131297167, this is the largest literal in the class. It is 904 above the smallest,
     * idLowerA (2131296263), and only 16186480 below Integer.MAX_VALUE (2147483647). Adding more
     * than that to any of these ids overflows to a negative int.
     */
    public static final int idLowerT6 = 2131297167;
    // u
    public static final int idLowerU = 2131296381;
    public static final int idLowerU0 = 2131296444;
    public static final int idLowerU1 = 2131296530;
    public static final int idLowerU2 = 2131296672;
    public static final int idLowerU3 = 2131296851;
    public static final int idLowerU4 = 2131297044;
    /**
     * Lowercase u to z stop at suffix 5, so there is no idLowerU6. Level 6 ends with idLowerT6.
     */
    public static final int idLowerU5 = 2131297099;
    // v
    public static final int idLowerV = 2131296382;
    public static final int idLowerV0 = 2131296445;
    public static final int idLowerV1 = 2131296531;
    public static final int idLowerV2 = 2131296673;
    public static final int idLowerV3 = 2131296861;
    public static final int idLowerV4 = 2131297045;
    public static final int idLowerV5 = 2131297100;
    // w
    public static final int idLowerW = 2131296383;
    public static final int idLowerW0 = 2131296446;
    public static final int idLowerW1 = 2131296532;
    public static final int idLowerW2 = 2131296674;
    public static final int idLowerW3 = 2131296869;
    public static final int idLowerW4 = 2131297046;
    public static final int idLowerW5 = 2131297101;
    // x
    public static final int idLowerX = 2131296384;
    /**
     * Skips 2131296447 after idLowerW0 (2131296446). It is the only gap in the lowercase level-0
     * run.
     */
    public static final int idLowerX0 = 2131296448;
    public static final int idLowerX1 = 2131296533;
    public static final int idLowerX2 = 2131296675;
    public static final int idLowerX3 = 2131296875;
    public static final int idLowerX4 = 2131297047;
    /**
     * Skips 2131297102 after idLowerW5 (2131297101).
     */
    public static final int idLowerX5 = 2131297103;
    // y
    public static final int idLowerY = 2131296386;
    public static final int idLowerY0 = 2131296449;
    public static final int idLowerY1 = 2131296534;
    public static final int idLowerY2 = 2131296676;
    public static final int idLowerY3 = 2131296876;
    public static final int idLowerY4 = 2131297048;
    public static final int idLowerY5 = 2131297104;
    // z
    public static final int idLowerZ = 2131296387;
    public static final int idLowerZ0 = 2131296450;
    public static final int idLowerZ1 = 2131296536;
    public static final int idLowerZ2 = 2131296677;
    public static final int idLowerZ3 = 2131296877;
    public static final int idLowerZ4 = 2131297049;
    /**
     * At 2131297105, idLowerZ5 is one below idA5. That closes the lowercase level-5 run right
     * where the uppercase one starts.
     */
    public static final int idLowerZ5 = 2131297105;

    // The names the screens read, on the ids that aapt gives their views.
    public static final int accountContainer = R.id.accountContainer;
    /**
     * Unlike the literal fields, these copy R.id values, so they follow whatever numbers the
     * generated R holds. They count as compile-time constants, usable as case labels, only if the
     * R.id fields they read are constants themselves.
     */
    public static final int addressPicker = R.id.addressPicker;
    public static final int btnAction = R.id.btnAction;
    public static final int btnAddAccount = R.id.btnAddAccount;
    public static final int btnAdvanceSetting = R.id.btnAdvanceSetting;
    public static final int btnCancel = R.id.btnCancel;
    public static final int btnChangePassCode = R.id.btnChangePassCode;
    public static final int btnChangePassword = R.id.btnChangePassword;
    public static final int btnComingSoon = R.id.btnComingSoon;
    public static final int btnCommunity = R.id.btnCommunity;
    public static final int btnConfirm = R.id.btnConfirm;
    public static final int btnCopy = R.id.btnCopy;
    public static final int btnCopyAddress = R.id.btnCopyAddress;
    public static final int btnCustomizeQR = R.id.btnCustomizeQR;
    public static final int btnDeleteWallet = R.id.btnDeleteWallet;
    public static final int btnExplorer = R.id.btnExplorer;
    public static final int btnImportWallet = R.id.btnImportWallet;
    public static final int btnManageAccounts = R.id.btnManageAccounts;
    public static final int btnMenu = R.id.btnMenu;
    public static final int btnPrivacyPolicy = R.id.btnPrivacyPolicy;
    public static final int btnReceive = R.id.btnReceive;
    public static final int btnRequestPermission = R.id.btnRequestPermission;
    public static final int btnShare = R.id.btnShare;
    public static final int btnSwitchLanguage = R.id.btnSwitchLanguage;
    public static final int btnToggleFingerPrint = R.id.btnToggleFingerPrint;
    public static final int btnUnvote = R.id.btnUnvote;
    public static final int btnViewExplorer = R.id.btnViewExplorer;
    public static final int btnVote = R.id.btnVote;
    public static final int container = R.id.container;
    public static final int containerAssets = R.id.containerAssets;
    public static final int containerCopyHex = R.id.containerCopyHex;
    public static final int containerDetail = R.id.containerDetail;
    public static final int containerItem = R.id.containerItem;
    public static final int containerMenu = R.id.containerMenu;
    public static final int containerScanQrPermission = R.id.containerScanQrPermission;
    public static final int containerToken = R.id.containerToken;
    public static final int content2 = R.id.content2;
    public static final int contentView = R.id.contentView;
    public static final int dialogContainer = R.id.dialogContainer;
    public static final int edtPassPhrase = R.id.edtPassPhrase;
    public static final int fabSend = R.id.fabSend;
    public static final int headerLabel = R.id.headerLabel;
    public static final int iconVerifiedToken = R.id.iconVerifiedToken;
    public static final int img2 = R.id.img2;
    public static final int imgDirection = R.id.imgDirection;
    public static final int imgDot = R.id.imgDot;
    public static final int imgPassCodeDot = R.id.imgPassCodeDot;
    public static final int imgQrCode = R.id.imgQrCode;
    public static final int imgState = R.id.imgState;
    public static final int imgThumbs = R.id.imgThumbs;
    public static final int jView = R.id.jView;
    public static final int layoutNetwork = R.id.layoutNetwork;
    public static final int loadingView = R.id.loadingView;
    /**
     * Reads a different R.id field from loadingView, so swapping the two names changes which id a
     * caller gets.
     */
    public static final int loading_view = R.id.loading_view;
    public static final int passCodeSetingContainer = R.id.passCodeSetingContainer;
    public static final int recyclerView = R.id.recyclerView;
    public static final int scannerContainer = R.id.scannerContainer;
    public static final int settingScrollView = R.id.settingScrollView;
    public static final int swipeRefreshLayout = R.id.swipeRefreshLayout;
    public static final int switchFingerPrint = R.id.switchFingerPrint;
    public static final int switchNotification = R.id.switchNotification;
    public static final int switchPassCodeAcceptTransfer = R.id.switchPassCodeAcceptTransfer;
    public static final int switchPassCodeUnlockWallet = R.id.switchPassCodeUnlockWallet;
    public static final int toolbar = R.id.toolbar;
    public static final int txRunningStatus = R.id.txRunningStatus;
    public static final int txtAddress = R.id.txtAddress;
    public static final int txtAmount = R.id.txtAmount;
    public static final int txtAppVersion = R.id.txtAppVersion;
    public static final int txtCapacity = R.id.txtCapacity;
    public static final int txtContent = R.id.txtContent;
    /**
     * txtContent, txtContent1 and txtContent2 each read their own R.id field. They are separate
     * ids, not positions in a sequence.
     */
    public static final int txtContent1 = R.id.txtContent1;
    public static final int txtContent2 = R.id.txtContent2;
    public static final int txtCreatePassCode = R.id.txtCreatePassCode;
    public static final int txtFirst = R.id.txtFirst;
    public static final int txtForth = R.id.txtForth;
    public static final int txtHardware = R.id.txtHardware;
    public static final int txtLabel = R.id.txtLabel;
    public static final int txtLabelCapacity = R.id.txtLabelCapacity;
    public static final int txtNetworkName = R.id.txtNetworkName;
    public static final int txtNetworkName2 = R.id.txtNetworkName2;
    public static final int txtPassCodeHeader2 = R.id.txtPassCodeHeader2;
    public static final int txtSecond = R.id.txtSecond;
    public static final int txtStatus = R.id.txtStatus;
    public static final int txtThird = R.id.txtThird;
    public static final int txtThumbs = R.id.txtThumbs;
    public static final int txtTotalReward = R.id.txtTotalReward;
    public static final int txtWalletAddress = R.id.txtWalletAddress;
    public static final int txtWrapUnwrap = R.id.txtWrapUnwrap;
    public static final int txtWrongPhrase = R.id.txtWrongPhrase;
    public static final int txtYourVote = R.id.txtYourVote;
}
