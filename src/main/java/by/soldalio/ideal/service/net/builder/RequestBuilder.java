/*
 * Builds Request models from DOM node lists: buildModels sends each Element's children to
 * parceRequest. parceRequest reads the request's own fields, then walks the nested goods element
 * and turns each child element into a GoodRequest through parceGoodRequest. The user and every
 * good are filled with ids only. The author is the current login held by the Settings singleton.
 */
package by.soldalio.ideal.service.net.builder;

import by.soldalio.ideal.model.NodeValues;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.model.dao.GoodRequest;
import by.soldalio.ideal.model.dao.Request;
import by.soldalio.ideal.model.dao.User;
import by.soldalio.ideal.util.TimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RequestBuilder extends ModelBuilder<Request> {


	@Override
	public Request buildModel(NodeList nodes) throws Exception {
		return parceRequest(nodes);
	}

	@Override
	public List<Request> buildModels(NodeList nodes) throws Exception {
		List<Request> requests = new ArrayList<Request>(nodes.getLength());
		for (int i = 0; i < nodes.getLength(); i++) {
			Node item = nodes.item(i);
			if (item instanceof Element) {
				requests.add(buildModel(item.getChildNodes()));
			}
		}
		return requests;
	}

	/**
	 * Builds a Request. The author comes from the local login, not from the XML.
	 */
	private Request parceRequest(NodeList nodes) throws Exception {
		NodeValues values = mapNodes(nodes);
		Request request = new Request();

		request.setServerId(values.getLong(NodeTag.REQUEST_ID, 0));
		request.setComment(values.getString(NodeTag.REQUEST_COMMENT, null));
		// The short server date is cut back to midnight of its day in the default time zone, so a
		// date parsed as 14:30 becomes 00:00:00 of that day. When parseShortServerTime returns
		// null, requestDate is simply left unset.
		Date startDate = TimeUtil.parseShortServerTime(values
				.getString(NodeTag.REQUEST_DATE, null));
		if (startDate != null) {
			Calendar beginCal = Calendar.getInstance();
			beginCal.setTime(startDate);
			beginCal.set(Calendar.HOUR_OF_DAY, 0);
			beginCal.set(Calendar.MINUTE, 0);
			beginCal.set(Calendar.SECOND, 0);
			request.setRequestDate(beginCal.getTime());
		}
		// Enum.valueOf needs the exact constant name: a missing state (null) throws
		// NullPointerException and an unknown name throws IllegalArgumentException, either of
		// which aborts the parse.
		request.setState(Request.SentState.valueOf(values.getString(NodeTag.REQUEST_STATE, null)));

		// The user is a stub that carries only the userid, with its default of 0.
		User user = new User();
		user.setId(values.getInt(NodeTag.REQUEST_USER_ID, 0));
		request.setUser(user);

		// With no goods element, childNodes stays null and the request still gets an empty list
		// rather than null.
		Node requestGoods = values.getNode(NodeTag.REQUEST_GOODS, null);
		NodeList childNodes = null;
		if (requestGoods != null) {
			childNodes = requestGoods.getChildNodes();
		}
		List<GoodRequest> goodsRequest = new ArrayList<GoodRequest>(
				childNodes != null ? childNodes.getLength() : 0);

		if (childNodes != null) {
			for (int i = 0; i < childNodes.getLength(); i++) {
				Node item = childNodes.item(i);
				if (item instanceof Element) {
					goodsRequest.add(parceGoodRequest(item.getChildNodes()));
				}
			}
		}
		request.setGoodRequest(goodsRequest);

		request.setAuthor(Settings.getInstance().getLogin());
		return request;
	}

	/**
	 * Reads one child of the goods element. The Good holds only its id, and the count defaults to
	 * 0 when the cnt tag yields nothing.
	 */
	private GoodRequest parceGoodRequest(NodeList nodes) {
		NodeValues values = mapNodes(nodes);
		GoodRequest goodRequest = new GoodRequest();

		Good good = new Good();
		good.setId(values.getLong(NodeTag.REQUEST_GOOD_ID, 0));

		goodRequest.setGood(good);
		goodRequest.setCount(values.getInt(NodeTag.REQUEST_GOOD_CNT, 0));
		return goodRequest;
	}

	public class NodeTag {
		public static final String REQUEST = "request";
		public static final String REQUEST_ID = "requestid";
		public static final String REQUEST_COMMENT = "comment";
		public static final String REQUEST_DATE = "cdate";
		public static final String REQUEST_STATE = "state";
		public static final String REQUEST_GOODS = "goods";
		public static final String REQUEST_GOOD = "good";
		public static final String REQUEST_GOOD_ID = "goodid";
		public static final String REQUEST_GOOD_CNT = "cnt";
		public static final String REQUEST_USER_ID = "userid";
	}

}
