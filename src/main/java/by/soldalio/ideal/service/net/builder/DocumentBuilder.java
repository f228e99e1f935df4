/*
 * Turns DOM node lists into Document models: buildModels walks sibling nodes, and each Element's
 * children go through buildModel to parceDocument. parceDocument asks the inherited mapNodes for a
 * tag-keyed NodeValues and copies each field by its NodeTag name. Sibling nodes that are not
 * elements, such as whitespace text, are skipped.
 */
package by.soldalio.ideal.service.net.builder;

import by.soldalio.ideal.model.NodeValues;
import by.soldalio.ideal.model.dao.Document;
import by.soldalio.ideal.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DocumentBuilder extends ModelBuilder<Document> {

    @Override
    public Document buildModel(NodeList nodes) throws Exception {
        return parceDocument(nodes) ;
    }

    @Override
    public List<Document> buildModels(NodeList nodes) throws Exception {
        // The capacity counts every child node, text nodes included, but only Element children add
        // an entry, so the list can end up shorter than this capacity.
        List<Document> documents = new ArrayList<Document>(nodes.getLength());
        for (int i = 0 ; i < nodes.getLength() ; i++){
            Node item = nodes.item(i);
            if( item instanceof Element){
                documents.add(buildModel(item.getChildNodes()));
            }
        }
        return documents ;
    }

    private Document parceDocument(NodeList nodes) throws Exception{
        NodeValues values = mapNodes(nodes) ;
        Document document = new Document() ;

        // The text fields pass an empty string as their fallback. The date below is the exception:
        // it passes null and hands that straight to TimeUtil.parseServerTime.
        document.setId(values.getLong(DocumentBuilder.NodeTag.DOCUMENT_ID , 0));
        document.setAuthor(values.getString(DocumentBuilder.NodeTag.AUTHOR , ""));
        document.setName(values.getString(DocumentBuilder.NodeTag.NAME , ""));
        document.setFilename(values.getString(DocumentBuilder.NodeTag.FILENAME , ""));
        document.setUrl(values.getString(DocumentBuilder.NodeTag.URL , ""));
        document.setDate( TimeUtil.parseServerTime(values.getString(DocumentBuilder.NodeTag.DATE , null)));

        return document ;
    }

    /**
     * Tag names of the child elements that make up one document entry in the server XML.
     */
    public class NodeTag {
        public static final String DOCUMENT = "document";
        public static final String DOCUMENT_ID = "documentid";
        public static final String AUTHOR = "author";
        public static final String NAME = "name";
        public static final String FILENAME = "filename";
        public static final String URL = "url";
        public static final String DATE = "date";
    }
}
