package com.jalrenor.artifactoryclient;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Helpers for the bodies that {@link ArtifactoryClient} sends.
 */
public class Utils {

    /**
     * The download statistics of an item as XML: one element for each argument under a "stats" root.
     */
    public static String createStatsXml(long downloadCount, long lastDownloaded, String lastDownloadedBy)
            throws ParserConfigurationException, TransformerException {
        // The builder only creates an empty document; nothing is parsed.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element stats = document.createElement("stats");
        document.appendChild(stats);
        appendElement(document, stats, "downloadCount", String.valueOf(downloadCount));
        appendElement(document, stats, "lastDownloaded", String.valueOf(lastDownloaded));
        // Children keep their append order, so the XML lists the count, then the time, then the
        // user.
        appendElement(document, stats, "lastDownloadedBy", lastDownloadedBy);
        // The client sends this text as ISO-8859-1, so the document declares that encoding and
        // writes other characters as character references.
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "ISO-8859-1");
        StringWriter xml = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(xml));
        // The output begins with an XML declaration naming ISO-8859-1, since no output property
        // omits it.
        return xml.toString();
    }

    /**
     * setTextContent stores plain text, so a user name with < or & is escaped in the output, not
     * read as markup.
     */
    private static void appendElement(Document document, Element parent, String name, String text) {
        Element element = document.createElement(name);
        element.setTextContent(text);
        parent.appendChild(element);
    }
}
