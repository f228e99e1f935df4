package by.soldalio.ideal.model.net;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Credentials sent with every request. device is the GCM id, absent until registration.
 */
@Root(name = "auth")
public class Authorization {

	@Element(name = "login", required = true)
	private String login;

	@Element(name = "password", required = true)
	private String password;

	@Element(name = "device", required = false)
	private String device;

	public void setLogin(String login) {
		this.login = login;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setDevice(String device) {
		this.device = device;
	}
}
