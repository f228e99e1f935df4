package by.soldalio.ideal.model.dao;

import java.io.Serializable;

/**
 * One line of a request: a good and its count.
 */
public class GoodRequest implements Serializable {

    private Good good;
    private int count;

    public Good getGood() {
        return good;
    }

    public void setGood(Good good) {
        this.good = good;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
