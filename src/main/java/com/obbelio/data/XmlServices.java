/*
 * Converts an inspection model (customer and general information, item states, categories, notes,
 * images and attached PDF paths) to and from a DOM tree, and loads and saves contact tables as
 * standalone XML files. Each writeXML overload creates elements through the one Document held by
 * the instance and appends them under a parent the caller supplies, going down from the inspection
 * root through categories to name/value entries. Each readXML overload walks a node's children by
 * tag name and fills a model object the caller passes in. Images travel inside the XML as base64
 * and are restored on read to files with unique names in the image temporary directory. A report
 * flag separates full reports, which carry values, notes and images, from templates, which keep
 * only structure; free text becomes paragraph elements, and "(label)[destination]" markup becomes
 * XSL-FO link elements.
 */
package com.obbelio.data;

import com.obbelio.ui.ItemTable;
import com.obbelio.ui.ItemTableData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xml.security.utils.Base64;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlServices {
	/**
	 * Shared by writeAttachedPdfFiles and the inspection reader, so both sides use the same
	 * element name.
	 */
	private static final String ATTACHED_PDF_FILE_TAGNAME = "attached-pdf-file";
	/**
	 * Creates every element this instance writes; parents passed to writeXML must belong to this
	 * same document, because DOM refuses to append a node created by another document.
	 */
	private Document mDocument;
	/**
	 * Null unless setPrintConfig is called, and read only by the header bookmark writer, where
	 * null means no filtering.
	 */
	private PrintConfig mPrintConfig;
	
	/**
	 * Starts from a new empty document from the XmlUtils builder; saveContacts relies on this to
	 * get a blank tree to fill.
	 */
	public XmlServices () {
		this (XmlUtils.getDocumentBuilder().newDocument());
	}
	
	public XmlServices (Document pDocument) {
		mDocument = pDocument;
	}
	
	public Document getDocument () {
		return mDocument;
	}
	
	public PrintConfig getPrintConfig () {
		return mPrintConfig;
	}
	
	public void setPrintConfig (PrintConfig printConfig) {
		this.mPrintConfig = printConfig;
	}
	
	/**
	 * Writes min(number, images.size()) images, each as an image element with a filename
	 * attribute, a base64 child holding the file's bytes and a caption child split into
	 * paragraphs; number 1 writes only the first entry, and an empty list writes nothing.
	 */
	public void writeXML (Node pParentNode, LinkedList<NameValuePair> images, int number) throws DOMException {
		String caption;
		String filename;
		for (int i = 0; i < Math.min(number, images.size()); i++) {
			filename = images.get(i).getName();
			caption = images.get(i).getValue();
			Element image = mDocument.createElement("image");
			File file = new File(filename);
			// For an absolute path the bytes are read from that path, but the recorded filename is
			// a unique name under the temp directory; a relative name is assumed to be under the
			// temp directory already and is resolved there.
			if (file.isAbsolute()) {
				filename = FileManager.getUniqueFilename(ImageManager.TempDir, filename, null);
			}
			else {
				file = new File(ImageManager.TempDir + File.separatorChar + filename);
			}
			try {
				// The buffer is sized from the file length and filled by a single read call.
				int length = (int)file.length();
				byte[] bytes = new byte[length];
				FileInputStream in = new FileInputStream(file);
				length = in.read(bytes, 0, length);
				in.close();
				Element base64 = mDocument.createElement("base64");
				base64.setTextContent(Base64.encode(bytes));
				image.appendChild(base64);
			}
			catch (Exception ex) {
				// If reading fails, the trace is printed and the image element is still written,
				// with filename and caption but no base64 child, so the reader takes its
				// copy-by-filename branch.
				ex.printStackTrace();
			}
			image.setAttribute("filename", filename);
			Element captionElement = mDocument.createElement("caption");
			appendAsParagraphsWithLinks(captionElement, caption);
			image.appendChild(captionElement);
			pParentNode.appendChild(image);
		}
	}
	
	public void writeXML (Node pParentNode, Inspection pInspection) throws DOMException {
		Element inspection = mDocument.createElement("quickie-home-inspection");
		// Declares the fo prefix on the report root, so the fo:basic-link elements made by
		// appendHyperlinks fall in the XSL-FO namespace when the tree is processed.
		inspection.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:fo", "http://www.w3.org/1999/XSL/Format");
		pParentNode.appendChild(inspection);
		Element name = mDocument.createElement("name");
		inspection.appendChild(name);
		name.appendChild(mDocument.createTextNode(pInspection.getName ()));
		// The report variant of the shared writer also emits the logo, values, notes and images.
		writeXML (inspection, pInspection, true);
	}

	/**
	 * Templates use their own root tag and call the shared writer with the report flag off, so no
	 * logo, images, item values or notes are written, and the appendix is written empty.
	 */
	public void writeXML (Node pParentNode, InspectionTemplate template) throws DOMException {
		Element inspectionTemplate = mDocument.createElement("qhi-inspection-template");
		pParentNode.appendChild(inspectionTemplate);
		Element name = mDocument.createElement("name");
		inspectionTemplate.appendChild(name);
		name.appendChild(mDocument.createTextNode(template.getName ()));
		writeXML (inspectionTemplate, template.getInspection(), false);
	}

	/**
	 * Writes the body shared by report and template roots. The reader adds categories in document
	 * order, so writing them in list order keeps their order after a reload.
	 */
	private void writeXML (Node pParentNode, Inspection pInspection, boolean isReport) {
		if (isReport) {
			writeXML(pParentNode, pInspection.getImagesLogo(), 1);
		}
		writeXML (pParentNode, pInspection.getCustomerInformation(), isReport);
		writeXML (pParentNode, pInspection.getGeneralInformation(), isReport);
		writeXML(pParentNode, pInspection.getGeneralInformationPhotoNotes(), isReport);
		// Item states come before the categories: the reader builds the safety and unsat
		// categories from captions held by the item states when their marker is read, so
		// item-states must appear first.
		writeXML (pParentNode, pInspection.getItemStates());
		writeXML (pParentNode, pInspection.getHeaderBookmarksRows());
		for (BaseCategory category : pInspection.getCategories()) {
			if (category instanceof CustomCategory) {
				writeXML (pParentNode, (CustomCategory)category);
			}
			else if (category instanceof Category) {
				writeXML (pParentNode, (Category)category, isReport);
			}
			else if (category instanceof SafetyCategory) {
				// Safety and unsat categories carry no data of their own; an empty marker element
				// records their position, and the reader rebuilds them from item-state captions.
				pParentNode.appendChild(mDocument.createElement("safety-category"));
			}
			else if (category instanceof UnsatCategory) {
				pParentNode.appendChild(mDocument.createElement("unsat-category"));
			}
			else if (category instanceof AppendixCategory) {
				List<NameValuePair> imagesAppendix = pInspection.getImagesAppendix(); 
				int numberOfImages = imagesAppendix.size();
				if ((numberOfImages > 0) && (isReport)) {
					// At most 60 appendix images are written, grouped into appendix elements of up
					// to 6 that are numbered from 1. For 14 images the chunks start at 0, 6 and
					// 12, hold 6, 6 and 2 images, and are numbered 1, 2 and 3; for 70 images the
					// loop stops at index 60, giving 10 elements and leaving the last 10 images
					// out.
					int endIdx = Math.min(60, numberOfImages);
					for (int imageIdx = 0; imageIdx < endIdx;) {
						// The chunk is copied into a new LinkedList because the image writer takes
						// a LinkedList and subList returns only a view.
						LinkedList<NameValuePair> chunk = new LinkedList<NameValuePair>(imagesAppendix.subList(imageIdx, imageIdx + Math.min(6, numberOfImages - imageIdx)));
						Element appendix = mDocument.createElement("appendix");
						appendix.setAttribute("number", Integer.toString(imageIdx/6+1));
						pParentNode.appendChild(appendix);
						writeXML(appendix, chunk, 6);
						imageIdx += 6;
					}
				}
				else {
					// Templates, and reports without appendix images, still get one empty appendix
					// element numbered 1, so the reader places the appendix category at this
					// position.
					Element emptyAppendix = mDocument.createElement("appendix");
					emptyAppendix.setAttribute("number", "1");
					pParentNode.appendChild(emptyAppendix);
				}
			}
		}
		// Attached PDF paths follow all categories, one element per path.
		writeAttachedPdfFiles(pParentNode, pInspection.getAttachedPdfFiles());
	}

	/**
	 * Each row element holds one header-bookmark per bookmark that passes the print filter, with
	 * name, short name, width and both background colours as child text.
	 */
	private void writeXML (Node pParentNode, LinkedList<HeaderBookmarksRow> headerBookmarksRows) throws DOMException {
		Element rowsElement = mDocument.createElement("header-bookmarks-rows");
		pParentNode.appendChild(rowsElement);
		for (HeaderBookmarksRow row : headerBookmarksRows) {
			Element rowElement = mDocument.createElement("header-bookmarks-row");
			rowsElement.appendChild(rowElement);
					
			List<HeaderBookmark> filteredBookmarks = row.getBookmarks();
			// With a print config, a bookmark is kept only if the config's boolean property for
			// its print code is true; a row whose bookmarks are all filtered out still produces an
			// empty row element.
			if (mPrintConfig != null) {
				filteredBookmarks = filteredBookmarks.stream()
					.filter(b -> mPrintConfig.getBooleanProperty(b.getPrintCode()))
					.collect(Collectors.toList());
			}		
			for (HeaderBookmark bookmark : filteredBookmarks) {
				Element bookmarkElement = mDocument.createElement("header-bookmark");
				rowElement.appendChild(bookmarkElement);	
				
				Element bookmarkNameElement = mDocument.createElement("name");
				bookmarkNameElement.setTextContent(bookmark.getName());
				bookmarkElement.appendChild(bookmarkNameElement);
				
				Element bookmarkShortNameElement = mDocument.createElement("shortName");
				bookmarkShortNameElement.setTextContent(bookmark.getShortName());
				bookmarkElement.appendChild(bookmarkShortNameElement);
				
				Element bookmarkWidthElement = mDocument.createElement("width");
				bookmarkWidthElement.setTextContent(bookmark.getWidth());
				bookmarkElement.appendChild(bookmarkWidthElement);
				
				Element backgroundColorElement = mDocument.createElement("background-color");
				backgroundColorElement.setTextContent(bookmark.getBackgroundColorHex());
				bookmarkElement.appendChild(backgroundColorElement);
				
				Element bookmarkColorSelectedElement = mDocument.createElement("background-color-selected");	
				bookmarkColorSelectedElement.setTextContent(bookmark.getSelectedBackgroundColorHex());
				bookmarkElement.appendChild(bookmarkColorSelectedElement);
			}
		}
	}
	
	/**
	 * Reads one image element and appends the pair of new filename and caption to images. It
	 * always returns true: a failure while restoring the file prints a stack trace, and the pair
	 * is added anyway.
	 */
	public boolean readXML (Element pNode, LinkedList<NameValuePair> images) {
		String filename = pNode.getAttribute("filename");
		String caption = ""; 
		// A caption attribute takes precedence over a caption child element; with neither, the
		// caption stays empty.
		String captionAttibute = pNode.getAttribute("caption");
		if (!captionAttibute.isEmpty()) {
			caption = captionAttibute;
		}
		else if (pNode.getElementsByTagName("caption").getLength() > 0) {
			caption = XmlUtils.getText(pNode.getElementsByTagName("caption").item(0));
		}
		NodeList base64 = pNode.getElementsByTagName("base64");
		// Only the last path component of the stored filename is kept, and a name unique within
		// the temp directory is chosen, so an image already there is not overwritten.
		String newFilename = FileManager.getUniqueFilename(ImageManager.TempDir, new File(filename).getName(), null);
		String newAbsFilename = ImageManager.TempDir + File.separator + newFilename; 
		try {
			// Embedded base64 data takes precedence; the decoded bytes become the new file.
			if (base64.getLength() > 0) {
				FileOutputStream out = new FileOutputStream(newAbsFilename);
				out.write(Base64.decode((Element)base64.item(0)));
				out.flush();
				out.close();
			}
			else {
				// Without embedded data the file is copied from the stored path, but only when
				// that path resolves inside the temp directory; otherwise the IOException is
				// caught below and no file is created.
				if (!isInsideTempDir(new File(filename))) {
					throw new IOException("Image file is outside the image folder: " + filename);
				}
				FileManager.copy(filename, newAbsFilename);
			}
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		images.add(new NameValuePair(newFilename, caption));
		return true;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
	 * Path.startsWith compares whole name elements: with a base directory named img, a file in img
	 * passes, but a file in a sibling directory named img2 does not.
	 */
	private static boolean isInsideTempDir(File file) throws IOException {
		Path base = new File(String.valueOf(ImageManager.TempDir)).getCanonicalFile().toPath();
		return file.getCanonicalFile().toPath().startsWith(base);
	}

	/**
	 * Fills pInspection from a report or template root, dispatching each child element by tag and
	 * ignoring unknown tags. isReport only decides whether the root tag name is checked.
	 */
	public void readXML (Node pNode, Inspection pInspection, boolean isReport) throws DOMException {
		if (!(pNode instanceof Element)) {
			throw new DOMException(DOMException.INVALID_ACCESS_ERR, "Unable to deserialize an Inspection object from XML since the root node is not an Element.");
		}
		if (isReport && (!pNode.getNodeName().equals("quickie-home-inspection"))) {
			throw new DOMException(DOMException.INVALID_ACCESS_ERR, "Unable to deserialize an Inspection object from XML since the root Element has the wrong tag name.");
		}
		Element root = (Element)pNode;
		NodeList children = root.getChildNodes();
		// Record which marker categories appeared, so missing ones can be appended after the loop.
		boolean safetyCategoryAdded = false;
		boolean unsatCategoryAdded = false;
		boolean appendixCategoryAdded = false;
				
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element)childNode;
				String nodeName = child.getNodeName();
				if (nodeName.equals("name")) {
					pInspection.setName (XmlUtils.getText(child));
				}
				else if (nodeName.equals("image")) {
					// The logo list is cleared before each image element, so only the last image
					// element at this level is kept as the logo.
					pInspection.getImagesLogo().clear();
					readXML(child, pInspection.getImagesLogo());
				}
				else if (nodeName.equals("customer-info")) {
					readXML (child, pInspection.getCustomerInformation());
				}
				else if (nodeName.equals("photo-caption-item")) {
					PhotoCaptionItem photoCaptionItem = new PhotoCaptionItem();
					readXML (child, photoCaptionItem);
					pInspection.setGeneralInformationPhotoNotes(photoCaptionItem);
				}
				else if (nodeName.equals("general-info")) {
					readXML (child, pInspection.getGeneralInformation());
				}
				else if (nodeName.equals("item-states")) {
					readXML (child, pInspection.getItemStates());
				}
				else if (nodeName.equals("category")) {
					Category category = new Category();
					readXML (child, category);
					pInspection.addCategory(category);
				}
				else if (nodeName.equals("custom-category")) {
					CustomCategory custom = new CustomCategory();
					readXML (child, custom);
					pInspection.addCategory(custom);
				}
				else if (nodeName.equals("safety-category")) {
					// The caption comes from the item states read so far, so it reflects an
					// item-states element only if that element came earlier in the document.
					pInspection.addCategory(new SafetyCategory(pInspection.getItemStates().getSafetySummaryCaption()));
					safetyCategoryAdded= true;
				}
				else if (nodeName.equals("unsat-category")) {
					pInspection.addCategory(new UnsatCategory(pInspection.getItemStates().getUnsatSummaryCaption()));
					unsatCategoryAdded = true;
				}
				else if (nodeName.equals("appendix")) {
					// Several appendix elements, one per chunk of six images, map to a single
					// appendix category added at the first one; images from all of them pile up in
					// the appendix list in document order.
					if (!appendixCategoryAdded) {
						pInspection.addCategory(new AppendixCategory());
						appendixCategoryAdded = true;
					}
					NodeList images = child.getElementsByTagName("image");
					for (int imageIndex = 0; imageIndex < images.getLength(); imageIndex++) {
						readXML((Element)images.item(imageIndex), pInspection.getImagesAppendix());
					}
				}
				else if (nodeName.equals(ATTACHED_PDF_FILE_TAGNAME)) {
					pInspection.attachPdfFile(child.getTextContent());
				}
			}
		}
		// Marker categories missing from the XML are appended after all the others, built with
		// their no-argument constructors instead of item-state captions.
		if (!safetyCategoryAdded) {
			pInspection.addCategory(new SafetyCategory());
		}
		if (!unsatCategoryAdded) {
			pInspection.addCategory(new UnsatCategory());
		}
		if (!appendixCategoryAdded) {
			pInspection.addCategory(new AppendixCategory());
		}
	}

	public void writeXML (Node pParentNode, CustomerInformation pCustomerInformation) throws DOMException {
		writeXML (pParentNode, pCustomerInformation, true);
	}

	/**
	 * writeValue is passed on as the report flag of each entry, so false writes only names and
	 * choice settings, without values.
	 */
	public void writeXML (Node pParentNode, CustomerInformation pCustomerInformation, boolean writeValue) throws DOMException {
		Element customerInfo = mDocument.createElement("customer-info");
		pParentNode.appendChild(customerInfo);
		NameValuePair[] nameValuePairs = pCustomerInformation.getStandardData();
		for (int i = 0; i < nameValuePairs.length; i++) {
			writeXML (customerInfo, nameValuePairs[i], writeValue);
		}
	}

	public void readXML (Node pNode, CustomerInformation pCustomerInformation) throws DOMException {
		// Children are matched by node name alone; text and comment nodes have names such as
		// "#text", so they never equal "entry".
		NodeList children = pNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if (nodeName.equals("entry")) {
				NameValuePair data = new NameValuePair();
				readXML (child, data);
				pCustomerInformation.addStandardData(data);
			}
		}
	}

	public void writeXML (Node pParentNode, GeneralInformation pGeneralInformation) throws DOMException {
		writeXML (pParentNode, pGeneralInformation, true);
	}

	/**
	 * Writes location-keyed notes as paragraph elements first, then at most one info image in
	 * report mode, then the standard entries.
	 */
	public void writeXML (Node pParentNode, GeneralInformation pGeneralInformation, boolean isReport) throws DOMException {
		Element generalInfo = mDocument.createElement("general-info");
		pParentNode.appendChild(generalInfo);
		// The iterator is raw, so each element is cast to a String-to-String map entry.
		Iterator it = pGeneralInformation.getNotesIterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = (Map.Entry<String, String>) it.next();
			Element note = mDocument.createElement("note");
			note.setAttribute("location", pairs.getKey());
			appendAsParagraphsWithLinks(note, pairs.getValue());
			generalInfo.appendChild(note);
		}
		if (isReport) {
			writeXML(generalInfo, pGeneralInformation.getImagesInfo(), 1);
		}
		NameValuePair[] nameValuePairs = pGeneralInformation.getStandardData();
		for (int i = 0; i < nameValuePairs.length; i++) {
			writeXML (generalInfo, nameValuePairs[i], isReport);
		}
	}
	
	/**
	 * Info images are appended to the existing list without clearing it, unlike the logo in the
	 * inspection reader.
	 */
	public void readXML (Node pNode, GeneralInformation pGeneralInformation) throws DOMException {
		NodeList children = pNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element)childNode;
				String nodeName = child.getNodeName();
				if (nodeName.equals("entry")) {
					NameValuePair data = new NameValuePair();
					readXML (child, data);
					pGeneralInformation.addStandardData(data);
				}
				else if (nodeName.equals("image")) {
					readXML(child, pGeneralInformation.getImagesInfo());
				}
				else if (nodeName.equals("note")) {
					pGeneralInformation.addNote(child.getAttribute("location"), XmlUtils.getText(child));
				}
			}
		}
	}

	/**
	 * Writes every one of the ItemStates.COUNT states; the value attribute taken from
	 * ItemStates.VALUES is what the reader uses to find each state's index.
	 */
	public void writeXML (Node pParentNode, ItemStates itemStates) throws DOMException {
		Element itemStatesElement = mDocument.createElement("item-states");
		pParentNode.appendChild(itemStatesElement);
		for (int i = 0; i < ItemStates.COUNT; i++) {
			Element itemState = mDocument.createElement("item-state");
			itemState.setAttribute("abbreviation", itemStates.getAbbreviation(i));
			itemState.setAttribute("description", itemStates.getDescription(i));
			itemState.setAttribute("pdf-abbreviation", itemStates.getPdfAbbreviation(i));
			itemState.setAttribute("pdf-description", itemStates.getPdfDescription(i));
			itemState.setAttribute("value", ItemStates.VALUES[i]);
			itemStatesElement.appendChild(itemState);
		}
		itemStatesElement.setAttribute("safety-summary-caption", itemStates.getSafetySummaryCaption());
		itemStatesElement.setAttribute("unsat-summary-caption", itemStates.getUnsatSummaryCaption());
		// The pdf caption attributes are uppercased copies derived on every write; the reader does
		// not restore them.
		itemStatesElement.setAttribute("pdf-safety-summary-caption", itemStates.getSafetySummaryCaption().toUpperCase());
		itemStatesElement.setAttribute("pdf-unsat-summary-caption", itemStates.getUnsatSummaryCaption().toUpperCase());
		itemStatesElement.setAttribute("pdf-safety-summary-description", itemStates.getPdfSafetySummaryDescription());
		itemStatesElement.setAttribute("pdf-unsat-summary-description", itemStates.getPdfUnsatSummaryDescription());
	}

	/**
	 * Restores states by their value attribute: an element whose value gives a negative index is
	 * skipped, and each attribute replaces the current text only when present, so missing
	 * attributes keep the values the object already holds.
	 */
	public void readXML (Node pNode, ItemStates itemStates) {
		NodeList children = pNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element)childNode;
				String nodeName = child.getNodeName();
				if (nodeName.equals("item-state")) {
					String value = child.getAttribute("value");
					int stateIndex = ItemStates.indexByValue(value);
					if (stateIndex >= 0) {
						if (child.hasAttribute("abbreviation")) {
							itemStates.setAbbreviation(stateIndex, child.getAttribute("abbreviation"));
						}
						if (child.hasAttribute("description")) {
							itemStates.setDescription(stateIndex, child.getAttribute("description"));
						}
						if (child.hasAttribute("pdf-abbreviation")) {
							itemStates.setPdfAbbreviation(stateIndex, child.getAttribute("pdf-abbreviation"));
						}
						if (child.hasAttribute("pdf-description")) {
							itemStates.setPdfDescription(stateIndex, child.getAttribute("pdf-description"));
						}
					}
				}
			}
		}
		// Summary captions and PDF descriptions sit on the item-states element itself;
		// getNamedItem returns null for an absent attribute, which leaves the current value in
		// place.
		NamedNodeMap attributes = pNode.getAttributes();
		Node attrValue = attributes.getNamedItem("safety-summary-caption");
		if (attrValue != null) {
			itemStates.setSafetySummaryCaption(attrValue.getNodeValue());
		}
		attrValue = attributes.getNamedItem("unsat-summary-caption");
		if (attrValue != null) {
			itemStates.setUnsatSummaryCaption(attrValue.getNodeValue());
		}
		attrValue = attributes.getNamedItem("pdf-safety-summary-description");
		if (attrValue != null) {
			itemStates.setPdfSafetySummaryDescription(attrValue.getNodeValue());
		}
		attrValue = attributes.getNamedItem("pdf-unsat-summary-description");
		if (attrValue != null) {
			itemStates.setPdfUnsatSummaryDescription(attrValue.getNodeValue());
		}
	}
	
	public void writeXML (Node pParentNode, Category pCategory) throws DOMException {
		writeXML (pParentNode, pCategory, true);
	}

	/**
	 * In a report every category image is written, since the count passed equals the list size;
	 * items, system notes and the photo caption item then follow with the same flag.
	 */
	public void writeXML (Node pParentNode, Category pCategory, boolean isReport) throws DOMException {
		Element category = mDocument.createElement("category");
		pParentNode.appendChild(category);
		Element name = mDocument.createElement("name");
		category.appendChild(name);
		name.appendChild(mDocument.createTextNode(pCategory.getName ()));
		if (isReport) {
			LinkedList<NameValuePair> images = pCategory.getImagesCategory();
			int imagesNumber = images != null ? images.size() : 2;
			writeXML(category, pCategory.getImagesCategory(), imagesNumber);
		}
		InspectionItem[] inspectionItems = pCategory.getInspectionItems();		
		for (int i = 0; i < inspectionItems.length; i++) {
			writeXML (category, inspectionItems[i], isReport);
		}
		SystemNote[] systemNotes = pCategory.getSystemNotes();		
		for (int i = 0; i < systemNotes.length; i++) {
			writeXML (category, systemNotes[i], isReport);
		}
		writeXML(category, pCategory.getPhotoCaptionItem(), isReport);
	}

	/**
	 * Custom categories take no report flag: name, free text as paragraphs, and location-keyed
	 * notes are always written.
	 */
	public void writeXML (Node pParentNode, CustomCategory custom) throws DOMException {
		Element category = mDocument.createElement("custom-category");
		pParentNode.appendChild(category);
		Element name = mDocument.createElement("name");
		category.appendChild(name);
		name.appendChild(mDocument.createTextNode(custom.getName ()));
		Element text = mDocument.createElement("text");
		appendAsParagraphsWithLinks(text, custom.getText());
		category.appendChild(text);
		Iterator<Map.Entry<String, String>> it = custom.getNotesIterator();
		while (it.hasNext()) {
			Map.Entry<String, String> pairs = it.next();
			Element note = mDocument.createElement("note");
			note.setAttribute("location", pairs.getKey());
			appendAsParagraphsWithLinks(note, pairs.getValue());
			category.appendChild(note);
		}
	}

	/**
	 * Category images are appended to the category's existing list; the photo caption item is
	 * replaced by a new object on each matching element.
	 */
	public void readXML (Node pNode, Category pCategory) throws DOMException {
		NodeList children = pNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node childNode = children.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				Element child = (Element)childNode;
				String nodeName = child.getNodeName();
				if (nodeName.equals("name")) {
					pCategory.setName (XmlUtils.getText(child));
				}
				else if (nodeName.equals("inspection-item")) {
					InspectionItem item = new InspectionItem();
					readXML (child, item);
					pCategory.addInspectionItem(item);
				}
				else if (nodeName.equals("system-note")) {
					SystemNote note = new SystemNote();
					readXML (child, note);
					pCategory.addSystemNote(note);
				}
				else if (nodeName.equals("image")) {
					readXML(child, pCategory.getImagesCategory());
				}
				else if (nodeName.equals("photo-caption-item")) {
					PhotoCaptionItem photoCaptionItem = new PhotoCaptionItem();
					readXML (child, photoCaptionItem);
					pCategory.setPhotoCaptionItem(photoCaptionItem);
				}
			}
		}
	}

	/**
	 * Matches names on every child node; the cast to Element happens only for the note tag, which
	 * only elements carry.
	 */
	public void readXML (Node pNode, CustomCategory custom) throws DOMException {
		NodeList children = pNode.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if (nodeName.equals("name")) {
				custom.setName(XmlUtils.getText(child));
			}
			else if (nodeName.equals("note")) {
				custom.addNote(((Element)child).getAttribute("location"), XmlUtils.getText(child));
			}
			else if (nodeName.equals("text")) {
				custom.setText(XmlUtils.getText(child));
			}
		}
	}

	/**
	 * Writes a name attribute, an optional strategy attribute, and then the text with each line
	 * break as an empty newline element; "a\nb" becomes text "a", a newline element, text "b".
	 */
	public void writeXML (Node pParentNode, Summary pSummary) throws DOMException {
		Element summary = mDocument.createElement("summary");
		pParentNode.appendChild(summary);
		summary.setAttribute("name", pSummary.getName ());
		if (pSummary.getStrategy() != null) {
			String strategyName = null;
			SummaryStrategy strategy = pSummary.getStrategy();
			// ItemUnsafeStrategy is the only strategy given a name, "unsafe", which the reader
			// maps back.
			if (strategy instanceof ItemUnsafeStrategy) {
				strategyName = "unsafe";
			}
			summary.setAttribute("strategy", strategyName);
		}
		String text = pSummary.getText();
		// With the delimiter flag set to true, each "\n" comes back as its own token, so "a\n\nb"
		// yields two newline elements between the text nodes.
		StringTokenizer tokenizer = new StringTokenizer (text, "\n", true);
		while (tokenizer.hasMoreElements()) {
			String token = tokenizer.nextToken();
			if (token.equals("\n")) {
				summary.appendChild(pParentNode.getOwnerDocument().createElement("newline"));
			}
			else {
				summary.appendChild(pParentNode.getOwnerDocument().createTextNode(token));
			}
		}
	}

	/**
	 * Reverses the summary writer: newline elements become "\n", text and CDATA data are appended
	 * in order, and other node types are skipped. A strategy is set only for the name "unsafe";
	 * otherwise the current one is left as it is.
	 */
	public void readXML (Node pNode, Summary pSummary) throws DOMException {
		String strategyName;
		Element summary = (Element)pNode;
		pSummary.setName (summary.getAttribute("name"));
		if (summary.hasAttribute("strategy")) {
			strategyName = summary.getAttribute("strategy");
			if (strategyName.equals("unsafe")) {
				pSummary.setStrategy(new ItemUnsafeStrategy());
			}
		}
		StringBuffer text = new StringBuffer ();
		NodeList children = summary.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node node = children.item(i);
			switch (node.getNodeType()) {
				case (Node.ELEMENT_NODE):
					if (node.getNodeName().equals("newline")) {
						text.append("\n");
					}
					break;
				case (Node.TEXT_NODE):
				case (Node.CDATA_SECTION_NODE):
					text.append (((CharacterData)node).getData());
					break;
				default:
					break;
			}
		}
		pSummary.setText (text.toString());
	}

	public void writeXML (Node pParentNode, NameValuePair pNameValuePair) throws DOMException {
		writeXML (pParentNode, pNameValuePair, true);
	}
	
	/**
	 * Attributes are written only when they differ from the reader's defaults: pick-list-ref when
	 * non-empty, choice when non-empty, select-multiple only when false, choice-column only when
	 * positive. The value child is report-only, while choice items are always written.
	 */
	public void writeXML (Node pParentNode, NameValuePair pNameValuePair, boolean isReport) throws DOMException {
		Element entry = mDocument.createElement("entry");
		pParentNode.appendChild(entry);
		if (pNameValuePair.getPickListRef().length() > 0) {
			entry.setAttribute("pick-list-ref", pNameValuePair.getPickListRef());
		}
		if (!pNameValuePair.getChoice().isEmpty()) {
			entry.setAttribute("choice", pNameValuePair.getChoice());
		}
		if (!pNameValuePair.isChoiceMultiple()) {
			entry.setAttribute("select-multiple", "false");
		}
		if (pNameValuePair.getChoiceColumn() > 0) {
			entry.setAttribute("choice-column", Integer.toString(pNameValuePair.getChoiceColumn()));
		}
		Element name = mDocument.createElement("name");
		entry.appendChild(name);
		name.appendChild(mDocument.createTextNode(pNameValuePair.getName ()));
		if (isReport) {
			Element value = mDocument.createElement("value");
			entry.appendChild(value);
			value.appendChild(mDocument.createTextNode(pNameValuePair.getValue ()));
		}
		String[] choiceItems = pNameValuePair.getChoiceItems();
		if ((null != choiceItems) && (choiceItems.length > 0)) {
			for (int i = 0; i < choiceItems.length; i++) {
				Element choice = mDocument.createElement("choice-item");
				entry.appendChild(choice);
				choice.appendChild(mDocument.createTextNode(choiceItems[i]));
			}
		}
	}
	
	/**
	 * The reader restores each path from the element's text content.
	 */
	private void writeAttachedPdfFiles(Node parentNode, List<String> attachedPdfFiles) throws DOMException {
		for (String pdfFile : attachedPdfFiles) {
			Element el = mDocument.createElement(ATTACHED_PDF_FILE_TAGNAME);
			el.setTextContent(pdfFile);
			parentNode.appendChild(el);
		}
	}

	/**
	 * Attributes are read before children. A missing select-multiple means true, matching the
	 * writer. A missing choice-column makes Integer.parseInt("") throw NumberFormatException,
	 * which is swallowed, so the column keeps its current value.
	 */
	public void readXML (Node pNode, NameValuePair pNameValuePair) throws DOMException {
		Element entry = (Element)pNode;
		Vector<String> choices = null;
		if (entry.hasAttribute("pick-list-ref")) {
			pNameValuePair.setPickListRef(entry.getAttribute("pick-list-ref"));
		}
		// getAttribute returns an empty string for an absent attribute, so choice becomes "" when
		// the writer left it out.
		pNameValuePair.setChoice(entry.getAttribute("choice"));
		try {
			String choiceMultiple = entry.getAttribute("select-multiple");
			pNameValuePair.setChoiceMultiple(choiceMultiple.isEmpty() ? true : Boolean.parseBoolean(choiceMultiple));
		}
		catch (Exception ex) {
		}
		try {
			pNameValuePair.setChoiceColumn(Integer.parseInt(entry.getAttribute("choice-column")));
		}
		catch (Exception ex) {
		}
		if (pNameValuePair.getChoice().equals("list")) {
			choices = new Vector<String>();
		}
		NodeList children = entry.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				String nodeName = child.getNodeName();
				if (nodeName.equals("name")) {
					pNameValuePair.setName (XmlUtils.getText(child));
				}
				else if (nodeName.equals("value")) {
					pNameValuePair.setValue (XmlUtils.getText(child));
				}
				else if (nodeName.equals("choice-item")) {
					pNameValuePair.addChoiceItem(XmlUtils.getText(child));
				}
			}
	}

	public void writeXML (Node pParentNode, InspectionItem pInspectionItem) throws DOMException {
		writeXML (pParentNode, pInspectionItem, true);
	}

	/**
	 * Report mode adds the inaccessible and value attributes and the note child; label and note
	 * items are always written. Name and note go through appendHyperlinks, so link markup turns
	 * into fo:basic-link elements instead of plain text.
	 */
	public void writeXML (Node pParentNode, InspectionItem pInspectionItem, boolean isReport) throws DOMException {
		Element inspectionItem = mDocument.createElement("inspection-item");
		pParentNode.appendChild(inspectionItem);
		if (isReport) {
			inspectionItem.setAttribute("inaccessible", pInspectionItem.isInaccessible() ? "true" : "false");
			inspectionItem.setAttribute("value", pInspectionItem.getValue());
		}
		inspectionItem.setAttribute("label", pInspectionItem.getLabel());
		if (pInspectionItem.getStandardNoteRef().length() > 0) {
			inspectionItem.setAttribute("standard-note-ref", pInspectionItem.getStandardNoteRef());
		}
		Element name = mDocument.createElement("name");
		appendHyperlinks(name, pInspectionItem.getName());
		inspectionItem.appendChild(name);
		if (isReport) {
			Element note = mDocument.createElement("note");
			inspectionItem.appendChild(note);
			appendHyperlinks(note, pInspectionItem.getNote());
		}
		List<String> items = pInspectionItem.getNoteItems();
		Iterator<String> i = items.iterator();
		while (i.hasNext()) {
			Element item = mDocument.createElement("note-item");
			inspectionItem.appendChild(item);
			item.appendChild(mDocument.createTextNode(i.next()));
		}
	}

	public void readXML (Node pNode, InspectionItem pInspectionItem) throws DOMException {
		Element element = (Element)pNode;
		// For an absent attribute, getAttribute gives an empty string: Boolean.valueOf then yields
		// false, and label and value become empty, as happens for templates.
		pInspectionItem.setInaccessible (Boolean.valueOf(element.getAttribute("inaccessible")));
		pInspectionItem.setLabel (element.getAttribute("label"));
		pInspectionItem.setValue (element.getAttribute("value"));
		if (element.hasAttribute("standard-note-ref")) {
			pInspectionItem.setStandardNoteRef(element.getAttribute("standard-note-ref"));
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if (nodeName.equals("name")) {
				pInspectionItem.setName (XmlUtils.getText(child));
			}
			else if (nodeName.equals("note")) {
				pInspectionItem.setNote (XmlUtils.getText(child));
			}
			else if (nodeName.equals("note-item")) {
				pInspectionItem.addNoteItem(XmlUtils.getText(child));
			}
		}
	}

	public void writeXML (Node pParentNode, SystemNote pSystemNote) throws DOMException {
		writeXML (pParentNode, pSystemNote, true);
	}

	/**
	 * Same layout as the inspection item writer, without the state attributes; name and note are
	 * plain text nodes with no link conversion.
	 */
	public void writeXML (Node pParentNode, SystemNote pSystemNote, boolean isReport) throws DOMException {
		Element systemNote = mDocument.createElement("system-note");
		pParentNode.appendChild(systemNote);
		if (pSystemNote.getStandardNoteRef().length() > 0) {
			systemNote.setAttribute("standard-note-ref", pSystemNote.getStandardNoteRef());
		}
		Element name = mDocument.createElement("name");
		systemNote.appendChild(name);
		name.appendChild(mDocument.createTextNode(pSystemNote.getName ()));
		if (isReport) {
			Element note = mDocument.createElement("note");
			systemNote.appendChild(note);
			note.appendChild(mDocument.createTextNode(pSystemNote.getNote ()));
		}
		List<String> items = pSystemNote.getNoteItems();
		Iterator<String> i = items.iterator();
		while (i.hasNext()) {
			Element item = mDocument.createElement("note-item");
			systemNote.appendChild(item);
			item.appendChild(mDocument.createTextNode(i.next()));
		}
	}

	public void readXML (Node pNode, SystemNote pSystemNote) throws DOMException {
		Element element = (Element)pNode;
		if (element.hasAttribute("standard-note-ref")) {
			pSystemNote.setStandardNoteRef(element.getAttribute("standard-note-ref"));
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if (nodeName.equals("name")) {
				pSystemNote.setName (XmlUtils.getText(child));
			}
			else if (nodeName.equals("note")) {
				pSystemNote.setNote (XmlUtils.getText(child));
			}
			else if (nodeName.equals("note-item")) {
				pSystemNote.addNoteItem(XmlUtils.getText(child));
			}
		}
	}

	public void writeXML (Node pParentNode, PhotoCaptionItem photoCaptionItem) throws DOMException {
		writeXML (pParentNode, photoCaptionItem, true);
	}

	/**
	 * Mirrors the inspection item writer under the photo-caption-item tag, but writes name and
	 * note as plain text.
	 */
	public void writeXML (Node pParentNode, PhotoCaptionItem photoCaptionItem, boolean isReport) throws DOMException {
		Element inspectionItem = mDocument.createElement("photo-caption-item");
		pParentNode.appendChild(inspectionItem);
		if (isReport) {
			inspectionItem.setAttribute("inaccessible", photoCaptionItem.isInaccessible() ? "true" : "false");
			inspectionItem.setAttribute("value", photoCaptionItem.getValue());
		}
		inspectionItem.setAttribute("label", photoCaptionItem.getLabel());
		if (photoCaptionItem.getStandardNoteRef().length() > 0) {
			inspectionItem.setAttribute("standard-note-ref", photoCaptionItem.getStandardNoteRef());
		}
		Element name = mDocument.createElement("name");
		inspectionItem.appendChild(name);
		name.appendChild(mDocument.createTextNode(photoCaptionItem.getName ()));
		if (isReport) {
			Element note = mDocument.createElement("note");
			inspectionItem.appendChild(note);
			note.appendChild(mDocument.createTextNode(photoCaptionItem.getNote()));
		}
		List<String> items = photoCaptionItem.getNoteItems();
		Iterator<String> i = items.iterator();
		while (i.hasNext()) {
			Element item = mDocument.createElement("note-item");
			inspectionItem.appendChild(item);
			item.appendChild(mDocument.createTextNode(i.next()));
		}
	}

	public void readXML (Node pNode, PhotoCaptionItem photoCaptionItem) throws DOMException {
		Element element = (Element)pNode;
		photoCaptionItem.setInaccessible (Boolean.valueOf(element.getAttribute("inaccessible")));
		photoCaptionItem.setLabel (element.getAttribute("label"));
		photoCaptionItem.setValue (element.getAttribute("value"));
		if (element.hasAttribute("standard-note-ref")) {
			photoCaptionItem.setStandardNoteRef(element.getAttribute("standard-note-ref"));
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			String nodeName = child.getNodeName();
			if (nodeName.equals("name")) {
				photoCaptionItem.setName (XmlUtils.getText(child));
			}
			else if (nodeName.equals("note")) {
				photoCaptionItem.setNote (XmlUtils.getText(child));
			}
			else if (nodeName.equals("note-item")) {
				photoCaptionItem.addNoteItem(XmlUtils.getText(child));
			}
		}
	}

	/**
	 * Appends one new inner vector to vector, holding the text of each item child of row in order;
	 * other children are skipped.
	 */
	static public void loadContactsRow (Node row, Vector vector) {
		Vector vectorRow = new Vector();
		vector.add(vectorRow);
		NodeList children = row.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node item = children.item(i);
			if (item.getNodeName().equals("item")) {
				vectorRow.add(XmlUtils.getText(item));
			}
		}
	}

	/**
	 * The first collected vector, from the header, gives the column names, and each later vector
	 * gives one data row; returns null when no header is found.
	 */
	static public ItemTableData loadContactsData(String fileName) throws IOException, SAXException {
		Document document = XmlUtils.loadDocument(fileName);
		Vector<Vector> vector = new Vector<Vector>();
		boolean isHeader = true;
		NodeList children = document.getChildNodes();
		// Only the first top-level node is examined, so a contacts element preceded by any other
		// top-level node yields null. children is reassigned to the contacts children, which
		// leaves the outer bound at one or less.
		for (int i = 0; i < Math.min(children.getLength(), 1); i++) {
			Node child = children.item(i);
			if (child.getNodeName().equals("contacts")) {
				children = child.getChildNodes();
				for (int r = 0; r < children.getLength(); r++) {
					Node row = children.item(r);
					// The first header element switches the reader to rows; after that only row
					// elements are collected, and later header elements, like rows before the
					// header, are ignored.
					if (row.getNodeName().equals(isHeader ? "header" : "row")) {
						isHeader = false;
						loadContactsRow(row, vector);
					}
				}				
			}
		}
		if (vector.size() > 0) {
			// The column count comes from the header, and each data row copies exactly that many
			// cells; a header of 3 items plus 2 rows gives 3 columns and a 2-by-3 rows array.
			int  columnsNumber = vector.get(0).size();
			Object[] columns = new Object[columnsNumber]; 
			System.arraycopy(vector.get(0).toArray(), 0, columns, 0, columnsNumber);
			Object rows[][] = new Object[vector.size()-1][columnsNumber];  
			for (int r = 1; r < vector.size(); r++) {
				System.arraycopy(vector.get(r).toArray(), 0, rows[r-1], 0, columnsNumber);
			}
			return new ItemTableData(rows, columns);
		}
		return null;
	}

	static public ItemTableData loadContactsData(Path path) throws IOException, SAXException {
		return loadContactsData(path.toString());
	}

	/**
	 * Wraps the loaded data in an ItemTable, or returns null when the file had no header.
	 */
	static public ItemTable loadContacts (String fileName) throws IOException, SAXException {
		ItemTable contacts = null;
        ItemTableData itemtableData = loadContactsData(fileName);
		if (itemtableData != null) {
			contacts = new ItemTable(itemtableData.rows, itemtableData.columns);
		}
		return contacts;
	}
	
	static public ItemTable loadContacts (Path path) throws IOException, SAXException {
		return loadContacts(path.toString());
	}

	/**
	 * The loop runs rows.length + 1 times: r = 0 writes a header from the column names, and each
	 * later r writes rows[r-1], each cell cast to String as the text of an item element.
	 */
	static public void saveContacts (ItemTable contacts, String fileName) throws IOException, DOMException, TransformerConfigurationException, TransformerException {
		XmlServices xmlServices = new XmlServices();
		Document document = xmlServices.getDocument();
		Element element = document.createElement("contacts");
		document.appendChild(element);
		Object[][] rows = contacts.getRows(false);		
		for (int r = 0; r < rows.length+1; r++) {
			Element row = document.createElement(r > 0 ? "row" : "header");
			for (int c = 0; c < contacts.getColumns().length; c++) {
				Element item = document.createElement("item");
				item.setTextContent(r > 0 ? (String)rows[r-1][c]: (String)contacts.getColumns()[c]);
				row.appendChild(item);
			}
			element.appendChild(row);
		}
		XmlUtils.serializeDocument(document, fileName);
	}
		
	static public void saveContacts (ItemTable contacts, Path path) throws IOException, DOMException, TransformerConfigurationException, TransformerException  {
		saveContacts (contacts, path.toString());
	}

	/**
	 * Same layout built from the ItemTableData fields, so files from either overload read back
	 * through loadContactsData.
	 */
	static public void saveContacts (ItemTableData contacts, String fileName) throws IOException, DOMException, TransformerConfigurationException, TransformerException {
		XmlServices xmlServices = new XmlServices();
		Document document = xmlServices.getDocument();
		Element element = document.createElement("contacts");
		document.appendChild(element);
		Object[][] rows = contacts.rows;		
		for (int r = 0; r < rows.length+1; r++) {
			Element row = document.createElement(r > 0 ? "row" : "header");
			for (int c = 0; c < contacts.columns.length; c++) {
				Element item = document.createElement("item");
				item.setTextContent(r > 0 ? (String)rows[r-1][c]: (String)contacts.columns[c]);
				row.appendChild(item);
			}
			element.appendChild(row);
		}
		XmlUtils.serializeDocument(document, fileName);
	}
		
	static public void saveContacts (ItemTableData contacts, Path path) throws IOException, DOMException, TransformerConfigurationException, TransformerException {
		saveContacts (contacts, path.toString());
	}

	/**
	 * Splits text around "(label)[destination]" markup: matching pieces become fo:basic-link
	 * elements with that external destination, blue colour and the label as content, and every
	 * other piece becomes a text node.
	 */
	public void appendHyperlinks (Element el, String textWithHyperlinks) {
		// The lookbehind and lookahead around the link pattern split at zero width just before and
		// just after each link, keeping the link as its own part; "see (site)[dest] now" becomes
		// "see ", "(site)[dest]" and " now". The bounded quantifiers let Java accept the pattern
		// inside a lookbehind.
		String[] parts = textWithHyperlinks.split(String.format("((?<=%1$s)|(?=%1$s))", "\\((.{1,500})\\)\\[.{2,500}\\]"));
		// Group 1 is the label, which cannot contain an opening parenthesis, and group 2 is the
		// destination up to the first closing bracket.
		Pattern pattern = Pattern.compile("\\(([^(]+)\\)\\[(.*?)]");
		for (String part : parts) {
			Matcher matcher = pattern.matcher(part);
			if (matcher.matches()) {
				Element link = mDocument.createElement("fo:basic-link");
				link.setAttribute("external-destination", matcher.group(2));
				link.setAttribute("color", "blue");
				link.setTextContent(matcher.group(1));
				el.appendChild(link);
			}
			else {
				el.appendChild(mDocument.createTextNode(part));
			}
		}
	}
	
	/**
	 * Makes one p element per line, each filled through appendHyperlinks; an empty string still
	 * yields one empty paragraph.
	 */
	public void appendAsParagraphsWithLinks (Element el, String textWithNewLines) {
		// One line break inside a pair of parentheses is first replaced by a space, so
		// "(two\nlines)" becomes "(two lines)" and a wrapped link label stays in one paragraph;
		// since "." does not match line breaks, only a single break per pair is joined.
		String[] lines = textWithNewLines.replaceAll("\\((.*?)\n(.*?)\\)", "($1 $2)").split("\n");
		for (String line : lines) {
			Element p = mDocument.createElement("p");
			appendHyperlinks(p, line);
			el.appendChild(p);
		}
	}
}
