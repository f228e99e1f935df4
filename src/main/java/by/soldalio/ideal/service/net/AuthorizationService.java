/*
 * Sends an authorization entry through the inherited query pipeline, checks the response for
 * errors, and copies the agreement text and any session token with its lifetime into the Settings
 * singleton. A server error with code 401 is rethrown as AuthorizationException, which lets
 * callers tell a rejected login from other failures.
 */
package by.soldalio.ideal.service.net;

import android.content.Context;

import by.soldalio.ideal.exception.AuthorizationException;
import by.soldalio.ideal.exception.ServerResonseException;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.net.DoAuthorizationEntry;

import java.io.InputStream;

import org.w3c.dom.Document;

public class AuthorizationService extends QueryService {

    public AuthorizationService(Context context) {
        super(context);
    }

    public void auth(DoAuthorizationEntry entry) throws Exception {

        InputStream result = executeQuery(createData(entry));

        Document document = createResponseDocument(result);

        try {
            handleErrors(entry.getEntryId(), document);

            // The agreement is always written, so a response without an agreement element clears
            // any earlier value to an empty string.
            String agreement = "";
            if (document.getElementsByTagName("agreement").getLength() > 0)
                agreement = document.getElementsByTagName("agreement").item(0).getTextContent();
            Settings.getInstance().setAgreement(agreement);

            if (document.getElementsByTagName("token").getLength() > 0) {
                String token = document.getElementsByTagName("token").item(0).getTextContent();
                // Assumes token_ttl comes with every token; its text must parse as a long,
                // otherwise the exception propagates and the token is not stored.
                long ttl = Long.parseLong(document.getElementsByTagName("token_ttl").item(0).getTextContent());
                Settings.getInstance().setToken(token, System.currentTimeMillis(), ttl);
            }
        }
        catch (ServerResonseException e) {
            if(e.getErrorCode() == 401) {
                throw new AuthorizationException();
            }
            else throw e;
        }
        catch (Exception e) {
            throw e;
        }
    }
}
