package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One line of a new request: the good id and its count.
 */
@Root(name = "good")
public class GoodEntry {

	@Element(name = "goodid", required = true)
	private long goodId;

	@Element(name = "cnt", required = true)
	private int count;

	public void setGoodId(long goodId) {
		this.goodId = goodId;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
