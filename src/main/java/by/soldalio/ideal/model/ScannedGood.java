package by.soldalio.ideal.model;

/**
 * A scanned good as stored (Gson JSON) in a GOODS answer; the field names are the stored keys.
 */
public class ScannedGood {

    private long id;
    private String barcode;
    private int count;
    private long lastScanDate;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getLastScanDate() {
        return lastScanDate;
    }

    public void setLastScanDate(long lastScanDate) {
        this.lastScanDate = lastScanDate;
    }
}
