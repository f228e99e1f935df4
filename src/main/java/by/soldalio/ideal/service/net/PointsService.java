/*
 * Sends a new point entry through the inherited query pipeline and only checks the response for
 * errors, returning nothing to the caller.
 */
package by.soldalio.ideal.service.net;

import android.content.Context;

import by.soldalio.ideal.model.net.NewPointEntry;

import java.io.InputStream;

import org.w3c.dom.Document;

public class PointsService extends QueryService {

    public PointsService(Context context) {
        super(context);
    }

    public void newPoint(NewPointEntry entry) throws Exception {
        InputStream result = executeQuery(createData(entry));
        Document document = createResponseDocument(result);
        handleErrors(entry.getEntryId(), document);
    }

    /**
     * Holds message tag names with the same values as those in ChatService.AnswerTag.
     */
    public class AnswerTag extends QueryService.AnswerTag {

        public static final String MESSAGE = "message";
        public static final String MESSAGE_AUTHOR = "author";
        public static final String MESSAGE_DATE = "date";
        public static final String MESSAGE_TEXT = "text";
    }
}
