/*
 * Sends requests to a remote API and reads its replies. Subclasses build a Data envelope with
 * createData, which adds login, password and device id from Settings to the entries. executeQuery
 * serializes that envelope to XML with Simple XML, posts it as a multipart form with optional file
 * parts, and returns the response stream. createResponseDocument parses the stream into a DOM and
 * stores any session token in Settings, and handleErrors then checks the entry elements for a
 * state outside 2xx. Failures are rethrown as a plain Exception whose message is a localized
 * string read through the Context.
 */
package by.soldalio.ideal.service.net;

import android.content.Context;
import android.util.Log;

import by.soldalio.ideal.R;
import by.soldalio.ideal.exception.ServerResonseException;
import by.soldalio.ideal.model.NodeValues;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.net.Authorization;
import by.soldalio.ideal.model.net.Data;
import by.soldalio.ideal.model.net.Entry;
import by.soldalio.ideal.util.PathUtil;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Scanner;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;
import org.simpleframework.xml.stream.Format;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class QueryService {

    /**
     * The endpoint can be overridden with the ideal.api.server system property; otherwise the
     * built-in default is used.
     */
    public static final String SERVER = System.getProperty("ideal.api.server", "http://203.0.113.10/api/api.php");
    /**
     * Used to read localized error strings and to open the raw keystore resource.
     */
    protected Context context;

    /**
     * Shared by all instances and seeded from the clock; it only feeds the cache-busting query
     * parameter.
     */
    protected static Random random = new Random(System.currentTimeMillis());

    public QueryService(Context context) {
        this.context = context;
    }

    /**
     * Overload for requests without attachments; with the empty file list the multipart body holds
     * only the request part.
     */
    protected InputStream executeQuery(Data data) throws Exception {

        return executeQuery(data, Collections.<File>emptyList());
    }

    /**
     * Returns the open response content stream, which the caller must consume, normally through
     * createResponseDocument. Any failure inside the try, whether serialization, transport or a
     * non-200 status, is logged by class name, reported to Crashlytics and replaced with an
     * Exception carrying the error_server string. The server's error body from a non-200 reply is
     * therefore caught by the last handler and never reaches the caller.
     */
    protected InputStream executeQuery(Data data, Collection<File> files) throws Exception {

        // random parameter keeps intermediate caches from answering the request
        String requestAddresse = SERVER + "?r=" + random.nextInt();

        HttpClient client = createHttpClient();

        try {

            // The Format argument is the prolog written before the serialized Data.
            Serializer serializer = new Persister(new Format("<?xml version=\"1.0\" encoding= \"UTF-8\" ?>"));


            StringWriter writer = new StringWriter();
            serializer.write(data, writer);

            HttpPost request = new HttpPost(requestAddresse);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // The builder and the XML part both use the platform default charset, while
            // createHttpClient declares UTF-8 as the content charset.
            builder.setCharset(Charset.defaultCharset());
            // Any &quot; entities in the serialized XML are turned back into literal double quotes
            // before sending.
            String xml = writer.getBuffer().toString().replace("&quot;", "\"");
            StringBody stringBody = new StringBody(xml, ContentType.TEXT_XML.withCharset(Charset.defaultCharset()));

            HttpEntity entity = null;

            // Each file becomes a part named after its file name without extension, so photo.jpg
            // is sent as part "photo". Two files with the same base name give two parts with the
            // same name.
            for (File file : files) {
                builder = builder.addPart(PathUtil.getFileNameWithoutExtension(file), new FileBody(file));
            }

            // The XML always goes last, in a part named "request".
            entity = builder.addPart("request", stringBody)
                    .build();

            request.setEntity(entity);

            HttpResponse execute = client.execute(request);

            // Only exactly 200 counts as success; other 2xx codes also take this branch.
            if (execute.getStatusLine().getStatusCode() != 200) {
                throw new Exception(EntityUtils.toString(execute.getEntity(), "UTF-8"));
            }

            return execute.getEntity().getContent();

        } catch (ClientProtocolException e) {
            Log.e(getClass().getSimpleName(), e.getClass().getName());
            Crashlytics.logException(e);
            throw new Exception(getTextDescription(R.string.error_server));
        } catch (UnknownHostException e) {
            Log.e(getClass().getSimpleName(), e.getClass().getName());
            Crashlytics.logException(e);
            throw new Exception(getTextDescription(R.string.error_server));
        } catch (IOException e) {
            Log.e(getClass().getSimpleName(), e.getClass().getName());
            Crashlytics.logException(e);
            throw new Exception(getTextDescription(R.string.error_server));
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getClass().getName());
            Crashlytics.logException(e);
            throw new Exception(getTextDescription(R.string.error_server));
        }
    }

    /**
     * Parses the whole response into a DOM. DOCTYPE declarations are rejected where the parser
     * supports the feature; where it does not, setFeature throws and parsing continues without it.
     */
    protected Document createResponseDocument(InputStream response) throws Exception {

        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            try {
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // the platform parser does not support this feature
            }
            DocumentBuilder db = factory.newDocumentBuilder();
            Document document = db.parse(new InputSource(response));

            // When the reply has a token, the first token and the first token_ttl are stored with
            // the current time as the issue moment. A token without token_ttl makes item(0) return
            // null and throws, and the call then fails with the parse error string.
            if (document.getElementsByTagName("token").getLength() > 0) {
                String token = document.getElementsByTagName("token").item(0).getTextContent();
                long ttl = Long.parseLong(document.getElementsByTagName("token_ttl").item(0).getTextContent());
                Settings.getInstance().setToken(token, System.currentTimeMillis(), ttl);
            }
            return document;
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), e.getClass().getName());
            throw new Exception(getTextDescription(R.string.error_server_parce));
        }

    }

    /**
     * Keys the direct children by node name. With duplicate names the later node replaces the
     * earlier one, and text nodes between elements all share the DOM name #text.
     */
    protected NodeValues mapNodes(NodeList nodeList) {

        Map<String, Node> nodes = new HashMap<>();

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            nodes.put(node.getNodeName(), node);
        }

        return new NodeValues(nodes);
    }

    /**
     * Walks every entry element and reads each child's text into a map keyed by tag name. An entry
     * matches when its entryid equals entryId or is 0, so id 0 acts as a response-wide status. The
     * first matching entry whose state does not start with "2" throws ServerResonseException with
     * its description and numeric state. For example, state 403 under entryid 0 fails every
     * caller, while 200 or 201 passes. A missing entryid makes parseInt throw
     * NumberFormatException.
     */
    protected void handleErrors(int entryId, Document document) throws ServerResonseException {

        NodeList entrys = document.getElementsByTagName(AnswerTag.ENTRY);

        Map<String, String> mapValues = new HashMap<>();

        for (int i = 0; i < entrys.getLength(); i++) {

            Node entry = entrys.item(i);

            NodeList entryTags = entry.getChildNodes();

            // The map is reused for each entry; clearing it keeps tags from the previous entry out
            // of this entry's check.
            mapValues.clear();
            for (int j = 0; j < entryTags.getLength(); j++) {
                Node node = entryTags.item(j);

                mapValues.put(node.getNodeName(), node.getTextContent());
            }

            if (entryId == Integer.parseInt(mapValues.get(AnswerTag.ENTRY_ID)) || 0 == Integer.parseInt(mapValues.get(AnswerTag.ENTRY_ID))
                    ) {
                String answerCode = mapValues.get(AnswerTag.ENTRY_STAT);

                if (!answerCode.startsWith("2")) {
                    throw new ServerResonseException(mapValues.get(AnswerTag.ENTRY_DESCRIPTION), Integer.parseInt(answerCode));
                }
            }
        }
    }

    protected String getTextDescription(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Builds an HTTP/1.1 client on a thread-safe connection manager, with plain sockets for http
     * on port 80 and the keystore-backed factory for https on port 443. If an Exception is thrown,
     * it returns a plain DefaultHttpClient without these settings. The AssertionError from
     * newSslSocketFactory is an Error, not an Exception, so it propagates to the caller instead.
     */
    @Deprecated
    protected HttpClient createHttpClient() {
        DefaultHttpClient ret = null;

        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());

            trusted.load(null, null);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(
                    new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", newSslSocketFactory(), 443));

            ClientConnectionManager manager =  new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(manager, params);
        } catch (Exception e) {
            ret = new DefaultHttpClient();
        }

        return ret;
    }

    /**
     * Loads the BKS keystore bundled as raw resource ideal and uses it as the HTTPS trust store,
     * with strict hostname checking. The resource stream is closed even when loading fails, and
     * any failure is wrapped in an AssertionError.
     */
    private SSLSocketFactory newSslSocketFactory() {
        try {
            KeyStore trusted = KeyStore.getInstance("BKS");

            InputStream in = this.context.getResources().openRawResource(
                    R.raw.ideal);
            try {
                trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
            } finally {
                in.close();
            }
            SSLSocketFactory sf = new SSLSocketFactory(trusted);
            sf.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
            return sf;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Wraps the entries, in argument order, together with an Authorization filled from Settings,
     * using the GCM id as the device. Called with no entries, it yields an empty entry list.
     */
    protected Data createData(Entry... entrys) {
        Data data = new Data();
        Authorization auth = new Authorization();
        auth.setLogin(Settings.getInstance().getLogin());
        auth.setPassword(Settings.getInstance().getPassword());

        auth.setDevice(Settings.getInstance().getGcm());

        data.setAuthorization(auth);

        List<Entry> listEntrys = new ArrayList<>(entrys.length);

        Collections.addAll(listEntrys, entrys);

        data.setEntrys(listEntrys);
        return data;
    }

    /**
     * The \A delimiter matches only at the start of input, so the single token is the whole
     * stream. An empty stream returns "".
     */
    public static String toString(InputStream inputStream) {
        Scanner s = new Scanner(inputStream).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Tag names of the generic response envelope, as read by handleErrors; subclasses add their
     * own tags.
     */
    public class AnswerTag {
        public static final String DATA = "data";
        public static final String CONTENT = "content";
        public static final String ENTRYS = "entrys";
        public static final String ENTRY = "entry";
        public static final String ENTRY_ID = "entryid";
        public static final String ENTRY_DESCRIPTION = "description";
        public static final String ENTRY_STAT = "state";
    }
}
