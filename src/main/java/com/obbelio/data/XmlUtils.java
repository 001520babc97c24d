package com.obbelio.data;

import com.obbelio.security.Printing;
import com.obbelio.security.SecurityUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.Fop;
import org.apache.xml.security.utils.EncryptionConstants;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers to parse, serialize and read text from DOM documents, and to build the XSL-FO
 * document for printing.
 */
public class XmlUtils {
	private static Log log = LogFactory.getLog(XmlUtils.class);

	private static final String XSLT_NS = "http://www.w3.org/1999/XSL/Transform";
	private static final String FO_NS = "http://www.w3.org/1999/XSL/Format";

	public static final TransformerFactory TRANSFORMER_FACTORY = TransformerFactory.newInstance();

	private static final DocumentBuilderFactory DOCUMENT_BUILDER_FACTORY = DocumentBuilderFactory.newInstance();
	static {
		DOCUMENT_BUILDER_FACTORY.setNamespaceAware(true);
	}

	/**
	 * Returns a new namespace-aware builder; a builder is not thread safe, so each call gets its
	 * own.
	 */
	public static DocumentBuilder getDocumentBuilder() {
		try {
			return DOCUMENT_BUILDER_FACTORY.newDocumentBuilder();
		}
		catch (ParserConfigurationException ex) {
			throw new IllegalStateException("Cannot create an XML document builder", ex);
		}
	}

	public static Document loadDocument(String fileName) throws IOException, SAXException {
		return loadDocument(new File(fileName));
	}

	public static Document loadDocument(File file) throws IOException, SAXException {
		return getDocumentBuilder().parse(file);
	}

	/**
	 * Writes the document as UTF-8 without indentation, since indenting would add white space
	 * inside notes holding links.
	 */
	public static void serializeDocument(Document document, String fileName) throws IOException, TransformerException {
		try (OutputStream out = new FileOutputStream(fileName)) {
			newSerializer().transform(new DOMSource(document), new StreamResult(out));
		}
	}

	public static String serializeDocument(Document document) throws TransformerException {
		StringWriter writer = new StringWriter();
		newSerializer().transform(new DOMSource(document), new StreamResult(writer));
		return writer.toString();
	}

	private static Transformer newSerializer() throws TransformerConfigurationException {
		Transformer transformer = TRANSFORMER_FACTORY.newTransformer();
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.setOutputProperty(OutputKeys.INDENT, "no");
		return transformer;
	}

	/**
	 * Text of the first node, or "" for an empty list.
	 */
	public static String getText(NodeList nodes) {
		return nodes.getLength() > 0 ? getText(nodes.item(0)) : "";
	}

	/**
	 * Undoes what XmlServices writes: the texts of p children are joined with "\n", and each
	 * fo:basic-link becomes "(text)[url]" again. Gives "" for null.
	 */
	public static String getText(Node node) {
		if (node == null) {
			return "";
		}
		NodeList children = node.getChildNodes();
		StringBuilder paragraphs = null;
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE && "p".equals(child.getNodeName())) {
				if (paragraphs == null) {
					paragraphs = new StringBuilder();
				}
				else {
					paragraphs.append('\n');
				}
				paragraphs.append(getInlineText(child));
			}
		}
		return paragraphs != null ? paragraphs.toString() : getInlineText(node);
	}

	/**
	 * Text nodes as they are, links as "(text)[url]", other elements by their text content.
	 */
	private static String getInlineText(Node node) {
		StringBuilder text = new StringBuilder();
		NodeList children = node.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				if (isBasicLink(child)) {
					text.append('(').append(child.getTextContent()).append(")[")
						.append(((Element)child).getAttribute("external-destination")).append(']');
				}
				else {
					text.append(child.getTextContent());
				}
			}
			else if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(child.getNodeValue());
			}
		}
		return text.toString();
	}

	private static boolean isBasicLink(Node node) {
		// Links built by XmlServices have no namespace of their own; parsed links have it.
		return "fo:basic-link".equals(node.getNodeName())
			|| (FO_NS.equals(node.getNamespaceURI()) && "basic-link".equals(node.getLocalName()));
	}

	/**
	 * Builds the inspection document with the print configuration and transforms it in memory
	 * with the print stylesheet held by Printing, which the caller must have loaded.
	 */
	public static Document secureTransformForPrint(PrintConfig config, Inspection inspection, Fop fop)
			throws IOException, SAXException, SignatureException, NoSuchAlgorithmException, TransformerException {
		// Stylesheet parameters (xsl:param names in src_print/print.xsl), all lengths like "150pt":
		//   safetyMaxCategoryWidth, safetyMaxItemWidth, unsatMaxCategoryWidth, unsatMaxItemWidth
		// They come from FopInfo.getSafety() and FopInfo.getUnsat().
		// The input document is <quickie-home-inspection xmlns:fo="..."> as written by
		// XmlServices.writeXML(Node, Inspection), with the <print> element of
		// PrintConfig.createElement appended as its last child.
		XmlServices xmlServices = new XmlServices();
		xmlServices.setPrintConfig(config);
		Document document = xmlServices.getDocument();
		xmlServices.writeXML(document, inspection);
		document.getDocumentElement().appendChild(config.createElement(document));

		Document stylesheet = Printing.instance().getDocument(SecurityUtils.getDigest(Printing.instance().getImage()));
		Element root = stylesheet != null ? stylesheet.getDocumentElement() : null;
		if (root == null || !XSLT_NS.equals(root.getNamespaceURI())
				|| !("stylesheet".equals(root.getLocalName()) || "transform".equals(root.getLocalName()))) {
			throw new TransformerConfigurationException("The print stylesheet could not be restored from the print data"
				+ (root != null ? " (root element {" + root.getNamespaceURI() + "}" + root.getLocalName() + ")" : ""));
		}
		// Only the content of the root is encrypted, so a document left encrypted still has its root.
		if (root.getElementsByTagNameNS(EncryptionConstants.EncryptionSpecNS, EncryptionConstants._TAG_ENCRYPTEDDATA).getLength() > 0) {
			throw new TransformerConfigurationException("The print stylesheet could not be decrypted from the print data");
		}

		// The fo:basic-link elements were created without a namespace; serializing and parsing
		// again puts them in the XSL-FO namespace declared on the root, as in a saved file.
		Document input = getDocumentBuilder().parse(new InputSource(new StringReader(serializeDocument(document))));
		Transformer transformer = TRANSFORMER_FACTORY.newTransformer(new DOMSource(stylesheet));
		FopInfo fopInfo = new FopInfo(inspection, fop);
		transformer.setParameter("safetyMaxCategoryWidth", fopInfo.getSafety().getMaxCategoryWidth());
		transformer.setParameter("safetyMaxItemWidth", fopInfo.getSafety().getMaxItemWidth());
		transformer.setParameter("unsatMaxCategoryWidth", fopInfo.getUnsat().getMaxCategoryWidth());
		transformer.setParameter("unsatMaxItemWidth", fopInfo.getUnsat().getMaxItemWidth());
		log.debug("Transforming the inspection for print");
		DOMResult result = new DOMResult();
		transformer.transform(new DOMSource(input), result);
		return (Document)result.getNode();
	}
}
