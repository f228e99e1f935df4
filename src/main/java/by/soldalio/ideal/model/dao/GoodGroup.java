/*
 * A named group of goods. The list is held as passed, without a copy, and is null until setGoods
 * is called.
 */
package by.soldalio.ideal.model.dao;

import java.util.List;

public class GoodGroup extends Entity {

    private String name;
    private List<Good> goods;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Good> getGoods() {
        return goods;
    }

    public void setGoods(List<Good> goods) {
        this.goods = goods;
    }
}
