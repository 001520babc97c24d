package com.obbelio.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The inspection templates of one templates file, keyed by name in file order.
 */
public class TemplatesStorage {
	private static Log log = LogFactory.getLog(TemplatesStorage.class);

	private static final String ROOT_TAGNAME = "qhi-inspection-templates";
	private static final String TEMPLATE_TAGNAME = "qhi-inspection-template";

	private static TemplatesStorage instance;

	private final Path path;
	private Map<String, InspectionTemplate> templates = new LinkedHashMap<String, InspectionTemplate>();

	/**
	 * The storage of this installation's templates file.
	 */
	synchronized public static TemplatesStorage instance() {
		if (instance == null) {
			instance = new TemplatesStorage(FileManager.templatesXml());
		}
		return instance;
	}

	public TemplatesStorage(Path path) {
		this.path = path;
		loadTemplates();
	}

	public Map<String, InspectionTemplate> templates() {
		return templates;
	}

	/**
	 * Re-reads the file into fresh objects. A missing or unreadable file gives no templates.
	 */
	public void loadTemplates() {
		Map<String, InspectionTemplate> loaded = new LinkedHashMap<String, InspectionTemplate>();
		if (Files.exists(path)) {
			try {
				Document document = XmlUtils.loadDocument(path.toFile());
				XmlServices xmlServices = new XmlServices(document);
				NodeList elements = document.getElementsByTagName(TEMPLATE_TAGNAME);
				for (int i = 0; i < elements.getLength(); i++) {
					Inspection inspection = new Inspection();
					// The template's name element is read as the inspection name.
					xmlServices.readXML(elements.item(i), inspection, false);
					InspectionTemplate template = new InspectionTemplate(inspection.getName());
					template.setInspection(inspection);
					loaded.put(template.getName(), template);
				}
			}
			catch (Exception ex) {
				log.error("Cannot load templates from " + path, ex);
			}
		}
		templates = loaded;
	}

	public void addInspectionTemplate(InspectionTemplate template) {
		templates.put(template.getName(), template);
	}

	/**
	 * Replaces the template of the same name, or adds it when there is none.
	 */
	public void setInspectionTemplate(InspectionTemplate template) {
		templates.put(template.getName(), template);
	}

	public void removeInspectionTemplate(String name) {
		templates.remove(name);
	}

	public void saveInspectionTemplates() throws IOException, TransformerException {
		XmlServices xmlServices = new XmlServices();
		Document document = xmlServices.getDocument();
		Element root = document.createElement(ROOT_TAGNAME);
		// Template item names may hold fo:basic-link elements, so the prefix is declared here as
		// XmlServices does on a report root; without it the file does not parse back.
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:fo", "http://www.w3.org/1999/XSL/Format");
		document.appendChild(root);
		for (InspectionTemplate template : templates.values()) {
			xmlServices.writeXML(root, template);
		}
		XmlUtils.serializeDocument(document, path.toString());
	}

	/**
	 * Saves a copy of the base template under the new name. Nothing is created when the base
	 * template does not exist.
	 */
	public void createInspectionTemplate(String newName, String baseName) {
		InspectionTemplate base = templates.get(baseName);
		if (base == null) {
			log.warn("No template named " + baseName + " to base " + newName + " on");
			return;
		}
		InspectionTemplate template = new InspectionTemplate(base);
		template.setName(newName);
		template.setBaseName(baseName);
		templates.put(newName, template);
		try {
			saveInspectionTemplates();
		}
		catch (Exception ex) {
			log.error("Cannot save templates to " + path, ex);
		}
	}
}
