// Stands in for ZBar's Symbol (net.sourceforge.zbar). Working replacement: one decoded code,
// its type numbered as ZBar numbers them and its text.
package net.sourceforge.zbar;

public class Symbol {
    public static final int NONE = 0;
    public static final int ISBN10 = 10;
    public static final int ISBN13 = 14;
    public static final int QRCODE = 64;
    public static final int CODE128 = 128;

    private final int type;
    private final String data;

    Symbol(int type, String data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getData() {
        return data;
    }
}
