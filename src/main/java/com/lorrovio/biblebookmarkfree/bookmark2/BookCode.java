/*
 * Lists the 66 book codes in canonical order; code ranks books by each constant's ordinal, from 0
 * for GEN to 65 for REV.
 */
package com.lorrovio.biblebookmarkfree.bookmark2;

public enum BookCode {
    GEN(1),
    EXO(2),
    LEV(3),
    NUM(4),
    DEU(5),
    JOS(6),
    JUG(7),
    RUT(8),
    SA1(9),
    SA2(10),
    KI1(11),
    KI2(12),
    CH1(13),
    CH2(14),
    EZR(15),
    NEH(16),
    EST(17),
    JOB(18),
    PSM(19),
    PRO(20),
    ECC(21),
    SON(22),
    ISA(23),
    JER(24),
    LAM(25),
    EZE(26),
    DAN(27),
    HOS(28),
    JOE(29),
    AMO(30),
    OBA(31),
    JON(32),
    MIC(33),
    NAH(34),
    HAB(35),
    ZEP(36),
    HAG(37),
    ZEC(38),
    MAL(39),
    MAT(40),
    MAK(41),
    LUK(42),
    JHN(43),
    ACT(44),
    ROM(45),
    CO1(46),
    CO2(47),
    GAL(48),
    EPH(49),
    PHL(50),
    COL(51),
    TS1(52),
    TS2(53),
    TI1(54),
    TI2(55),
    TIT(56),
    PHM(57),
    HEB(58),
    JAS(59),
    PE1(60),
    PE2(61),
    JN1(62),
    JN2(63),
    JN3(64),
    JUD(65),
    REV(66);

    BookCode(int value) {
    }

    public boolean isNewTestament() {
        // Ordinal 39 is MAT, the first New Testament book, so GEN gives false and MAT gives true.
        return this.ordinal() >= 39;
    }
}
