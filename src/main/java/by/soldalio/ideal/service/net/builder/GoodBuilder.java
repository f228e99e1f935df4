/*
 * Builds Good models from DOM node lists: buildModels passes each Element's children to parceGood,
 * which maps them to NodeValues by tag and fills a new Good. An entry whose name lookup yields
 * null becomes null, and buildModels drops it. The returned list therefore holds only goods that
 * have a name.
 */
package by.soldalio.ideal.service.net.builder;

import by.soldalio.ideal.model.NodeValues;
import by.soldalio.ideal.model.dao.Good;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GoodBuilder extends ModelBuilder<Good> {

    @Override
    public Good buildModel(NodeList nodes) throws Exception {
        return parceGood(nodes) ;
    }

    @Override
    public List<Good> buildModels(NodeList nodes) throws Exception {
        List<Good> goods = new ArrayList<Good>(nodes.getLength());
        for (int i = 0 ; i < nodes.getLength() ; i++){
            Node item = nodes.item(i);
            if( item instanceof Element){
                Good model = buildModel(item.getChildNodes());
                // parceGood returns null for an element without a name value; skipping it here
                // keeps nulls out of the list the caller gets.
                if(model != null) {
                    goods.add(model);
                }
            }
        }
        return goods ;
    }
    private Good parceGood(NodeList nodes) throws Exception{
        NodeValues values = mapNodes(nodes) ;
        Good good = new Good() ;

        good.setId(values.getLong(NodeTag.GOOD_ID , 0));
        // A null name makes the whole entry unusable, so the id already set is thrown away along
        // with the object.
        if(values.getString(NodeTag.GOOD_NAME , null) == null){
            good = null;
        }else {

            good.setName(values.getString(NodeTag.GOOD_NAME, null));
            good.setNameGroup(values.getString(NodeTag.GOOD_GROUP, null));
            good.setManufacturer(values.getString(NodeTag.GOOD_MANUFACTURER, null));
            good.setUnit(values.getString(NodeTag.GOOD_UNIT, null));
            good.setEAN(values.getString(NodeTag.GOOD_EAN, null));

            // Every node whose tag starts with "price" fills one array slot, in the order
            // getNodesByPrefix returns them; for price1 "1.5" and price2 "2" the array becomes
            // {1.5, 2.0}. Text that is not a number makes Double.parseDouble throw
            // NumberFormatException, which aborts building this good and the whole list.
            List<Node> price = values.getNodesByPrefix(NodeTag.PREFIX_GOOD_PRICE);
            double[] prices = new double[price.size()];
            int i = 0;
            for (Node node : price) {
                prices[i++] = Double.parseDouble(node.getTextContent());
            }

            good.setPrice(prices);
        }

        return good ;
    }

    /**
     * Tag names read for one good; PREFIX_GOOD_PRICE is matched as a prefix, not as a whole tag.
     */
    public class NodeTag {
        public static final String GOOD  = "good";
        public static final String GOOD_ID  = "goodsid";
        public static final String GOOD_NAME  = "name";
        public static final String GOOD_MANUFACTURER  = "manufacturer";
        public static final String GOOD_UNIT  = "unit";
        public static final String GOOD_GROUP  = "group";
        public static final String GOOD_EAN  = "ean";
        public static final String PREFIX_GOOD_PRICE  = "price";
    }

}
