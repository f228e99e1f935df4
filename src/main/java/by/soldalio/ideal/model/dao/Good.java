/*
 * A plain holder for one catalogue good and its per-level prices. currentPriceLevel has a getter
 * and no setter here, so on a new Good it stays 0. Equality is by Entity id only, so two copies of
 * a good with different picked quantities compare equal.
 */
package by.soldalio.ideal.model.dao;

/**
 * A catalogue good. price holds one price per price level; quantity is the amount picked in the
 * catalogue screen.
 */
public class Good extends Entity {

    private String name;
    private String nameGroup;
    private String manufacturer;
    private String unit;
    private String EAN;
    /**
     * Indexed by price level; getPrice and setPrice hand over this array itself, so a caller's
     * changes to it are seen here, and no level is checked against its length.
     */
    private double[] price;
    /**
     * Starts at 0 on a new object; it is not tied to any price level.
     */
    private int quantity;
    private int currentPriceLevel;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameGroup() {
        return nameGroup;
    }

    public void setNameGroup(String nameGroup) {
        this.nameGroup = nameGroup;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getEAN() {
        return EAN;
    }

    public void setEAN(String EAN) {
        this.EAN = EAN;
    }

    public double[] getPrice() {
        return price;
    }

    public void setPrice(double[] price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getCurrentPriceLevel() {
        return currentPriceLevel;
    }
}
