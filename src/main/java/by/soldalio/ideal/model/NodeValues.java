/*
 * Wraps a name-to-Node map and reads typed values from each node's text content. Each getter
 * returns the caller's default when the name is absent. getNodesByPrefix collects the nodes whose
 * keys start with a prefix.
 */
package by.soldalio.ideal.model;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class NodeValues {

  private Map<String, Node> values;

  public NodeValues(Map<String, Node> values) {
    this.values = values;
  }

  public double getDouble(String name, double defValue) {

    // A present but malformed text throws NumberFormatException here; the default covers only a
    // missing name.
    return values.containsKey(name) ? Double.parseDouble(values.get(name).getTextContent()) : defValue;
  }

  public int getInt(String name, int defValue) {
    return values.containsKey(name) ? Integer.parseInt(values.get(name).getTextContent()) : defValue;
  }

  public long getLong(String name, long defValue) {
    return values.containsKey(name) ? Long.parseLong(values.get(name).getTextContent()) : defValue;
  }

  public boolean getBoolean(String name, boolean defValue) {
    // Boolean.parseBoolean yields true only for "true" in any letter case, so any other present
    // text gives false rather than the default.
    return values.containsKey(name) ? Boolean.parseBoolean(values.get(name).getTextContent()) : defValue;
  }

  public String getString(String name, String defValue) {
    if (values.containsKey(name)) {
      String value = values.get(name).getTextContent();
      // The literal text "NULL" counts as absent, so the default is returned for it.
      if (!value.equals("NULL")) {
        defValue = value;
      }
    }
    return defValue;
  }

  public Node getNode(String name, Node defValue) {
    return values.containsKey(name) ? values.get(name) : defValue;
  }

  /**
   * An empty prefix matches every key. The order of results follows the map's key iteration order.
   */
  public List<Node> getNodesByPrefix(String prefix) {
    List<Node> nodes = new LinkedList<Node>();
    for (String key : values.keySet()) {
      if (key.startsWith(prefix))
        nodes.add(values.get(key));
    }
    return nodes;
  }
}
