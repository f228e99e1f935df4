package by.soldalio.ideal.service.net.builder;

import by.soldalio.ideal.model.NodeValues;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ModelBuilder<T> {

	public abstract T buildModel(NodeList nodes) throws Exception;

	public abstract List<T> buildModels(NodeList nodes) throws Exception;

	/**
	 * Keys are the child node names in document order, so prefix lookups keep that order.
	 */
	protected NodeValues mapNodes(NodeList nodes) {
		Map<String, Node> values = new LinkedHashMap<String, Node>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			values.put(node.getNodeName(), node);
		}
		return new NodeValues(values);
	}
}
