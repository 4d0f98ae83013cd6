/*
 * Stand-in for the native libiconv that the ZBar scanner ships with (QRZbarActivity loads it in its
 * static block). Decoding is done in Java by the net.sourceforge.zbar stand-in (over zxing), which
 * needs no native code, so this library is empty: it only lets the screen's class load on the JVM.
 */
