/*
 * Each method's output feeds the next: getXmlFromUrl gives the page as text, getDomElement parses
 * that text into a DOM Document, and getValue reads one child's text from an element of it.
 * Failures are logged and become null. A failed download passed on to getDomElement makes new
 * StringReader(null) throw, which its catch turns into null again.
 */
package com.sylavik.torello;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Downloads the XML lists of the town's server and reads their items.
 */
public class XMLParser {

    /**
     * Gets the body of the page at url, each byte as one ISO-8859-1 character
     * (the callers turn it back into the server's UTF-8 text).
     */
    public String getXmlFromUrl(String url) {
        String xml = null;
        try {
            InputStream in = new URL(url).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // ISO-8859-1 maps every byte 0–255 to exactly one char, so no byte is dropped or
            // replaced; the two UTF-8 bytes of an à arrive as two chars.
            xml = out.toString("ISO-8859-1");
        } catch (IOException e) {
            Log.e("XMLParser", "Error downloading " + url, e);
        }
        return xml;
    }

    public Document getDomElement(String xml) {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(xml)));
        } catch (Exception e) {
            Log.e("XMLParser", "Error parsing XML", e);
            return null;
        }
    }

    /**
     * The text of the item's child named str, or "" when it has none.
     */
    public String getValue(Element item, String str) {
        NodeList n = item.getElementsByTagName(str);
        // getElementsByTagName searches all descendants, not only direct children, and the first
        // match in document order wins; getTextContent joins the text of every node below it.
        return n.getLength() > 0 ? n.item(0).getTextContent() : "";
    }
}
