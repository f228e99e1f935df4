/*
 * Builds the XML body for creating a goods request: the user id, the request type, an optional
 * comment and a list of good lines. The action name it reports is the constant below.
 */
package by.soldalio.ideal.model.net;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Request for creating a goods request for a point.
 */
@Root
public class CreateProductRequest extends Entry {

	public static final String ACTION_NAME = "createrequest";

	/**
	 * Primitive fields, so userid and type are always written, as 0 when not set.
	 */
	@Element(name = "userid", required = true)
	private long userId;

	@Element(name = "type", required = true)
	private int type;

	@Element(name = "comment", required = false)
	private String comment;

	/**
	 * Written as a goods element that wraps one good element per GoodEntry. It is required, so the
	 * list must be set, even if empty, before writing.
	 */
	@ElementList(name = "goods", entry = "good", required = true)
	private List<GoodEntry> goods;

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setGoods(List<GoodEntry> goods) {
		this.goods = goods;
	}
}
