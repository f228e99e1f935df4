package net.sourceforge.zbar;

/**
 * Stands in for ZBar's net.sourceforge.zbar.Symbol: one decoded barcode.
 */
public class Symbol {

    private String data;

    Symbol(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
