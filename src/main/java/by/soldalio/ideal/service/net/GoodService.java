/*
 * Submits a product-creation request and reads the new request's number back from the text of the
 * response's description element.
 */
package by.soldalio.ideal.service.net;

import android.content.Context;

import by.soldalio.ideal.model.net.CreateProductRequest;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;

public class GoodService extends DataService {

    public GoodService(Context context) {
        super(context);
    }

    public long createRequest(CreateProductRequest entry) throws Exception {
        InputStream result = executeQuery(createData(entry));

        Document document = createResponseDocument(result);
        handleErrors(entry.getEntryId(), document);
        try {
            String res = document.getElementsByTagName("description").item(0).getTextContent();
            // The pattern captures the shortest text between its opening marker and the next
            // comma, so the marker followed by 42 and a comma yields 42. No match, no description,
            // or non-numeric text yields 0. Errors from handleErrors still propagate because that
            // call sits before the try.
            Pattern pattern = Pattern.compile("\\(Заявка: (.+?),");
            Matcher matcher = pattern.matcher(res);
            return Long.valueOf(matcher.find() ? matcher.group(1) : "0");

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
