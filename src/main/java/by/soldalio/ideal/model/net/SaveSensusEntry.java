/*
 * Request entry that sends a Sensus object and a shop id under the setsensus action. Its
 * attachments are obtained from the Sensus rather than stored here.
 */
package by.soldalio.ideal.model.net;

import by.soldalio.ideal.model.dao.Sensus;

import java.io.File;
import java.util.List;

import org.simpleframework.xml.Element;

public class SaveSensusEntry extends Entry {

	public static final String ACTION_NAME = "setsensus";

	@Element(name = "sensus", required = true)
	private Sensus sensus;

	@Element(name = "shopid", required = true)
	private long shopId;

	@Override
	protected String getActionName() {
		return ACTION_NAME;
	}

	public long getShopId() {
		return shopId;
	}

	public void setShopId(long shopId) {
		this.shopId = shopId;
	}

	public Sensus getSensus() {
		return sensus;
	}

	public void setSensus(Sensus sensus) {
		this.sensus = sensus;
	}

	/**
	 * Delegates to the Sensus instance, so it throws NullPointerException unless setSensus was
	 * called with a non-null value.
	 */
	public List<File> getAttachedFiles() {
		return sensus.getAttachedFiles();
	}
}
