/*
 * Builds User models from DOM node lists: buildModels hands each Element's children to parceUser.
 * parceUser maps them by tag through the inherited mapNodes and copies each field onto a new User,
 * including a Location built from two coordinates. Every element yields one User; nothing is
 * filtered out.
 */
package by.soldalio.ideal.service.net.builder;

import by.soldalio.ideal.model.Location;
import by.soldalio.ideal.model.NodeValues;
import by.soldalio.ideal.model.dao.User;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserBuilder extends ModelBuilder<User> {

	@Override
	public User buildModel(NodeList nodes) throws Exception {
		return parceUser(nodes);
	}

	@Override
	public List<User> buildModels(NodeList nodes) throws Exception {
		List<User> users = new ArrayList<User>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			Node item = nodes.item(i);
			if (item instanceof Element) {
				// Unlike the goods builder, this adds each result without a null check, since
				// parceUser always returns a new object.
				User user = buildModel(item.getChildNodes());
				users.add(user);
			}
		}
		return users;
	}

	private User parceUser(NodeList nodes) throws Exception {
		NodeValues values = mapNodes(nodes);
		User user = new User();
		user.setId(values.getLong(NodeTag.USER_ID, 0));

		// The parent id is read as a string and parsed here. A null lookup gives 0, while
		// non-numeric text throws NumberFormatException out of buildModel and buildModels.
		String parentId = values.getString(NodeTag.PARENT_ID, null);
		user.setParentId(parentId != null ? Integer.parseInt(parentId) : 0);
		user.setOrgName(values.getString(NodeTag.ORG_NAME, null));
		user.setAddress(values.getString(NodeTag.ADDRESS, null));
		user.setWorkTime(values.getString(NodeTag.WORK_TIME, null));

		// Coordinates fall back to 0.0, so a user without a position still gets a Location, at
		// latitude 0 and longitude 0.
		double lat = values.getDouble(NodeTag.USER_LAT, 0d);
		double lng = values.getDouble(NodeTag.USER_LNG, 0d);
		Location loc = new Location();
		loc.setLat(lat);
		loc.setLon(lng);
		user.setLocation(loc);
		user.setComment(values.getString(NodeTag.COMMENT, null));
		user.setHasJson(values.getBoolean(NodeTag.HAS_JSON, false));
		user.setPhone(values.getString(NodeTag.PHONE, null));
		user.setFullName(values.getString(NodeTag.FULL_NAME, null));
		user.setPriceLevel(values.getInt(NodeTag.PRICE_LEVEL, 0));

		return user;
	}

	/**
	 * Tag names read by parceUser, one per User field; USER_LAT and USER_LNG together feed the
	 * Location.
	 */
	public class NodeTag {
		public static final String USER_ID = "userid";
		public static final String PARENT_ID = "parentid";
		public static final String ORG_NAME = "orgname";
		public static final String ADDRESS = "address";
		public static final String WORK_TIME = "rezhim";
		public static final String USER_LAT = "userlat";
		public static final String USER_LNG = "userlng";
		public static final String COMMENT = "comment";
		public static final String HAS_JSON = "hasJson";
		public static final String FULL_NAME  = "fio";
		public static final String PHONE  = "phone";
		public static final String PRICE_LEVEL  = "price_level";
	}

}
