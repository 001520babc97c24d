/*
 * Holds the application's user settings in a lazily created singleton. The settings are loaded
 * from settings.xml in the resources directory when the instance is built, and written back only
 * when saveSettings is called. The tooltip setters also push their values into Swing's shared
 * ToolTipManager, so live UI state follows the stored values. A UI scale factor, read from the
 * file or derived from screen DPI on Windows with Java 8 or older, drives the scaled helpers.
 * These multiply sizes, insets, fonts and icons, and clamp dimensions to the screen size captured
 * at construction.
 */
package com.obbelio.data;

import com.obbelio.ui.image.ImageSorting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.ToolTipManager;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Reach it only through instance(); the constructor is private, and every caller shares one set of
 * values.
 */
public class SettingsStorage {

	/**
	 * Separates the signed-contract file paths stored in one XML element, e.g. ["a.pdf","b.pdf"]
	 * is saved as "a.pdf;;;b.pdf" and split back the same way on load.
	 */
	private static final String DELIMITER = ";;;";

	private static Log log = LogFactory.getLog(SettingsStorage.class);
	
	private static SettingsStorage _instance;

	/**
	 * Resolved once when the class loads, so both saving and loading always use the same file
	 * path.
	 */
	private static final String STORAGE_NAME = FileManager.resourcesDir().resolve("settings.xml").toString();

	/**
	 * Each key is used as an XML element tag name under the root element of the settings file.
	 */
	private static final String KEY_INITIAL_TOOLTIP_DELAY = "qhi-initial-tooltip-delay";
	private static final String KEY_TOOLTIPS_ENABLED = "qhi-tooltips-enabled";
	private static final String KEY_COLORED_BORDER_1 = "colored-border-1";
	private static final String KEY_COLORED_STATES_1 = "colored-state-1";
	private static final String KEY_COLORED_BORDER_2 = "colored-border-2";
	private static final String KEY_COLORED_STATES_2 = "colored-state-2";
	private static final String KEY_COLORED_STATES_OPACITY_FIRST = "colored-state-opacity-first";
	private static final String KEY_COLORED_STATES_OPACITY_SECOND = "colored-state-opacity-second";
	private static final String KEY_USE_DEFAULT_WINDOW_SIZE = "use-default-window-size";
	private static final String KEY_CUSTOM_WIDTH = "custom-width";
	private static final String KEY_CUSTOM_HEIGHT = "custom-height";
	private static final String KEY_CUSTOM_APPLICATION_SCALE = "custom-application-scale";
	private static final String KEY_AUTO_APPLICATION_SCALE = "auto-application-scale";
	private static final String KEY_CUSTOM_PDF_QUALITY = "custom-pdf-quality";
	private static final String KEY_CUSTOM_MAX_PDF_QUALITY = "custom-max-pdf-quality";
	private static final String KEY_LAST_USED_PDF_COVER_FILE = "last-used-pdf-cover-file";
	private static final String KEY_LAST_USED_SIGNED_CONTRACT_FILE = "last-used-signed-contract-files";
	private static final String KEY_IMAGE_SORTING = "image-sorting";

	private Color imageEditorColor = Color.RED;
	private boolean isToolTipsEnabled = true;
	private int initialTooltipDelay = 500;

	private String coloredBorder1 = "blue";
	private String coloredStates1 = "light";
	private String coloredBorder2 = "black";
	private String coloredStates2 = "no";

	private int coloredStatesOpacityFirst = 0;
	private int coloredStatesOpacitySecond = 0;

	private boolean useDefaultWindowSize;
	private int customWidth;
	private int customHeight;

	private float customApplicationScale = 1F;
	/**
	 * Null means the file never stored a choice; saveSettings writes it as empty text, and
	 * loadSettings reads empty text back as "not set".
	 */
	private Boolean autoApplicationScale = null;

	/**
	 * The 1.5 initial value survives only when no settings file exists, because loading and
	 * setCustomPdfQuality both round up to a whole number.
	 */
	private float customPdfQuality = 1.5F;
	private float customMaxPdfQuality = 2F;

	private String lastUsedPDFCoverFile = "";
	private List<String> lastUsedSignedContractFiles = new ArrayList<>();

	/**
	 * Screen size captured in the constructor after loading; the scaledDimension methods use it as
	 * an upper bound.
	 */
	private double maxHeight;
	private double maxWidth;

	private ImageSorting imageSorting = ImageSorting.NAME_ASC;

	private SettingsStorage() {
		log.debug("Creating SettingsStorage...");
		// Calling the setters instead of relying on the initializers pushes the defaults into
		// ToolTipManager even when no file exists or loading fails.
		setToolTipsEnabled(isToolTipsEnabled);
		setInitialTooltipDelay(initialTooltipDelay);
		setUseDefaultWindowSize(true);
		// Any failure while loading is printed and swallowed, so the fields not yet read keep
		// their defaults and construction still completes.
		try {
			loadSettings();
		}
		catch (Exception pException) {
			pException.printStackTrace();
		}
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		maxHeight = screenSize.getHeight();
		maxWidth = screenSize.getWidth();
	}

	/**
	 * Synchronized so that two threads calling it first at the same time cannot build two
	 * instances.
	 */
	static public synchronized SettingsStorage instance() {
		if (_instance == null) {
			_instance = new SettingsStorage();
		}
		return _instance;
	}

	public Color getImageEditorColor() {
		return imageEditorColor;
	}
	
	public void setImageEditorColor(Color imageEditorColor) {
		this.imageEditorColor = imageEditorColor;
	}
	
	public boolean isToolTipsEnabled() {
		return isToolTipsEnabled;
	}

	/**
	 * Besides storing the flag, this turns tooltips on or off for the whole Swing application at
	 * once.
	 */
	public void setToolTipsEnabled(boolean isToolTipsEnabled) {
		this.isToolTipsEnabled = isToolTipsEnabled;
		ToolTipManager manager = ToolTipManager.sharedInstance();
		manager.setEnabled(isToolTipsEnabled);
	}
	
	public int getInitialTooltipDelay() {
		return initialTooltipDelay;
	}

	/**
	 * The delay is in milliseconds and applies to every tooltip through the shared ToolTipManager.
	 */
	public void setInitialTooltipDelay(int initialTooltipDelay) {
		this.initialTooltipDelay = initialTooltipDelay;
		ToolTipManager manager = ToolTipManager.sharedInstance();
		manager.setInitialDelay(initialTooltipDelay);
	}

	public String getColoredBorder1() {
		return coloredBorder1;
	}

	public void setColoredBorder1(String coloredBorder1) {
		this.coloredBorder1 = coloredBorder1;
	}

	public String getColoredBorder2() {
		return coloredBorder2;
	}

	public void setColoredBorder2(String coloredBorder2) {
		this.coloredBorder2 = coloredBorder2;
	}

	public String getColoredStates1() {
		return coloredStates1;
	}

	public void setColoredStates1(String coloredStates1) {
		this.coloredStates1 = coloredStates1;
	}

	public String getColoredStates2() {
		return coloredStates2;
	}

	public void setColoredStates2(String coloredStates2) {
		this.coloredStates2 = coloredStates2;
	}

	public int getColoredStatesOpacityFirst() {
		return coloredStatesOpacityFirst;
	}

	public void setColoredStatesOpacityFirst(int coloredStatesOpacityFirst) {
		this.coloredStatesOpacityFirst = coloredStatesOpacityFirst;
	}

	public int getColoredStatesOpacitySecond() {
		return coloredStatesOpacitySecond;
	}

	public void setColoredStatesOpacitySecond(int coloredStatesOpacitySecond) {
		this.coloredStatesOpacitySecond = coloredStatesOpacitySecond;
	}

	public boolean isUseDefaultWindowSize() {
		return useDefaultWindowSize;
	}

	public void setUseDefaultWindowSize(boolean useDefaultWindowSize) {
		this.useDefaultWindowSize = useDefaultWindowSize;
	}

	public int getCustomWidth() {
		return customWidth;
	}

	public void setCustomWidth(int customWidth) {
		this.customWidth = customWidth;
	}

	public int getCustomHeight() {
		return customHeight;
	}

	public void setCustomHeight(int customHeight) {
		this.customHeight = customHeight;
	}

	/**
	 * Builds a fresh document with one child element per key and overwrites STORAGE_NAME;
	 * imageEditorColor and the screen bounds are not written.
	 */
	public void saveSettings() throws IOException, SAXException, TransformerException {
		XmlServices xmlServices = new XmlServices();
		Document document = xmlServices.getDocument();
		Element root = document.createElement("quickie-settings");
		document.appendChild(root);
		Element element;
		root.appendChild(element = document.createElement(KEY_TOOLTIPS_ENABLED));
		element.setTextContent(String.valueOf(isToolTipsEnabled));
		root.appendChild(element = document.createElement(KEY_INITIAL_TOOLTIP_DELAY));
		element.setTextContent(String.valueOf(initialTooltipDelay));
		root.appendChild(element = document.createElement(KEY_COLORED_BORDER_1));
		element.setTextContent(coloredBorder1);
		root.appendChild(element = document.createElement(KEY_COLORED_STATES_1));
		element.setTextContent(coloredStates1);
		root.appendChild(element = document.createElement(KEY_COLORED_BORDER_2));
		element.setTextContent(coloredBorder2);
		root.appendChild(element = document.createElement(KEY_COLORED_STATES_2));
		element.setTextContent(coloredStates2);
		root.appendChild(element = document.createElement(KEY_COLORED_STATES_OPACITY_FIRST));
		element.setTextContent(String.valueOf(coloredStatesOpacityFirst));
		root.appendChild(element = document.createElement(KEY_COLORED_STATES_OPACITY_SECOND));
		element.setTextContent(String.valueOf(coloredStatesOpacitySecond));
		root.appendChild(element = document.createElement(KEY_USE_DEFAULT_WINDOW_SIZE));
		element.setTextContent(String.valueOf(useDefaultWindowSize));
		root.appendChild(element = document.createElement(KEY_CUSTOM_WIDTH));
		element.setTextContent(String.valueOf(customWidth));
		root.appendChild(element = document.createElement(KEY_CUSTOM_HEIGHT));
		element.setTextContent(String.valueOf(customHeight));
		root.appendChild(element = document.createElement(KEY_AUTO_APPLICATION_SCALE));
		// Keeps the difference between "never chosen" (null, written as empty text) and an
		// explicit false.
		element.setTextContent(autoApplicationScale != null ? String.valueOf(autoApplicationScale) : "");
		root.appendChild(element = document.createElement(KEY_CUSTOM_APPLICATION_SCALE));
		element.setTextContent(String.valueOf(customApplicationScale));
		root.appendChild(element = document.createElement(KEY_CUSTOM_PDF_QUALITY));
		element.setTextContent(String.valueOf(customPdfQuality));
		root.appendChild(element = document.createElement(KEY_CUSTOM_MAX_PDF_QUALITY));
		element.setTextContent(String.valueOf(customMaxPdfQuality));
		root.appendChild(element = document.createElement(KEY_LAST_USED_PDF_COVER_FILE));
		element.setTextContent(String.valueOf(lastUsedPDFCoverFile));
		root.appendChild(element = document.createElement(KEY_LAST_USED_SIGNED_CONTRACT_FILE));
		element.setTextContent(String.join(DELIMITER, lastUsedSignedContractFiles));
		root.appendChild(element = document.createElement(KEY_IMAGE_SORTING));
		// The enum name is written so that ImageSorting.valueOf can restore it in loadSettings.
		element.setTextContent(imageSorting.name());
		XmlUtils.serializeDocument(document, STORAGE_NAME);
	}

	/**
	 * Looks up the tag among all descendants of the root; loadSettings calls isEmpty on the result
	 * and treats empty text as a missing key.
	 */
	private String getParameter(Document doc, String key) {
		return XmlUtils.getText(doc.getDocumentElement().getElementsByTagName(key));
	}

	private void loadSettings() throws IOException, SAXException {
		if (new File(STORAGE_NAME).exists()) {
			Document pDocument = XmlUtils.loadDocument(STORAGE_NAME);
			String value;
			try {
				// Boolean.parseBoolean does not throw; anything other than "true" in any case
				// yields false.
				setToolTipsEnabled(Boolean.parseBoolean(getParameter(pDocument, KEY_TOOLTIPS_ENABLED)));
			}
			catch (Exception ignored) {
			}
			// Kept in its own try so that an empty or non-numeric delay keeps the current value
			// without stopping the rest of the load.
			try {
				setInitialTooltipDelay(Integer.parseInt(getParameter(pDocument, KEY_INITIAL_TOOLTIP_DELAY)));
			}
			catch (Exception ignored) {
			}
			if (!(value = getParameter(pDocument, KEY_COLORED_BORDER_1)).isEmpty()) {
				this.coloredBorder1 = value;
			}
			if (!(value = getParameter(pDocument, KEY_COLORED_BORDER_2)).isEmpty()) {
				this.coloredBorder2 = value;
			}
			if (!(value = getParameter(pDocument, KEY_COLORED_STATES_1)).isEmpty()) {
				this.coloredStates1 = value;
			}
			if (!(value = getParameter(pDocument, KEY_COLORED_STATES_2)).isEmpty()) {
				this.coloredStates2 = value;
			}
			// The opacity parses sit outside any try; a non-numeric value throws out of
			// loadSettings, so every setting read after it keeps its default.
			if (!(value = getParameter(pDocument, KEY_COLORED_STATES_OPACITY_FIRST)).isEmpty()) {
				this.coloredStatesOpacityFirst = Integer.parseInt(value);
			}
			if (!(value = getParameter(pDocument, KEY_COLORED_STATES_OPACITY_SECOND)).isEmpty()) {
				this.coloredStatesOpacitySecond = Integer.parseInt(value);
			}
			value = getParameter(pDocument, KEY_AUTO_APPLICATION_SCALE);
			// When auto-scaling is supported and the file has no flag or "true", the scale is
			// recomputed from DPI and any stored custom scale is ignored.
			if (supportAutoScale() && (value.isEmpty() || Boolean.parseBoolean(value))) {
				calculateScale();
			}
			else {
				// Only an explicit stored flag is copied in; otherwise autoApplicationScale stays
				// null.
				if (!value.isEmpty()) {
					autoApplicationScale = Boolean.parseBoolean(value);
				}
				value = getParameter(pDocument, KEY_CUSTOM_APPLICATION_SCALE);
				if (!value.isEmpty()) {
					log.debug("Load scale factor from settings...");
					customApplicationScale = Float.parseFloat(value);
				}
				else {
					// A missing custom scale falls back to 2, not to the field's initial 1.
					customApplicationScale = 2F;
				}
			}
			if (!(value = getParameter(pDocument, KEY_CUSTOM_PDF_QUALITY)).isEmpty()) {
				// Rounded up the same way as in the setter, e.g. a stored "1.2" loads as 2.0.
				customPdfQuality = (float) Math.ceil(Float.parseFloat(value));
			}
			else {
				customPdfQuality = 2F;
			}

			if (!(value = getParameter(pDocument, KEY_CUSTOM_MAX_PDF_QUALITY)).isEmpty()) {
				customMaxPdfQuality = Float.parseFloat(value);
			}
			else {
				customMaxPdfQuality = 2F;
			}
			if (!(value = getParameter(pDocument, KEY_LAST_USED_PDF_COVER_FILE)).isEmpty()) {
				lastUsedPDFCoverFile = value;
			}
			else {
				lastUsedPDFCoverFile = "";
			}
			if (!(value = getParameter(pDocument, KEY_LAST_USED_SIGNED_CONTRACT_FILE)).isEmpty()) {
				lastUsedSignedContractFiles = Arrays.asList(value.split(DELIMITER));
            }
			else {
				lastUsedSignedContractFiles = new ArrayList<>();
			}
			// ImageSorting.valueOf throws on an unknown name, which ends the load the same way a
			// bad opacity does.
			if (!(value = getParameter(pDocument, KEY_IMAGE_SORTING)).isEmpty()) {
				imageSorting = ImageSorting.valueOf(value);
			}
			else {
				imageSorting = ImageSorting.NAME_ASC;
			}
			// If the width is missing or invalid, parseInt throws and the height is skipped too,
			// so both keep their earlier values, 0 by default.
			try {
				if (!(value = getParameter(pDocument, KEY_USE_DEFAULT_WINDOW_SIZE)).isEmpty()) {
					useDefaultWindowSize = Boolean.parseBoolean(value);
				}
				customWidth = Integer.parseInt(getParameter(pDocument, KEY_CUSTOM_WIDTH));
				customHeight = Integer.parseInt(getParameter(pDocument, KEY_CUSTOM_HEIGHT));
			}
			catch (Exception ignored) {
			}
		}
		else {
			log.debug("No settings.xml file detected, apply default settings");
			// With no file, only the scale is set up; every other field keeps its initializer.
			if (supportAutoScale()) {
				calculateScale();
			}
		}

	}

	private void calculateScale() {
		log.debug("Auto-detecting scale factor...");
		// Marks the scale as auto-detected, so saveSettings writes "true" and the next load
		// recomputes it.
		autoApplicationScale = true;
		customApplicationScale = Toolkit.getDefaultToolkit().getScreenResolution() / 25 / 2 - 1;
		// Maps screen DPI to a step factor through getScale, e.g. 144 DPI gives 1.5 and 96 DPI
		// gives 1.0.
		customApplicationScale = getScale(Toolkit.getDefaultToolkit().getScreenResolution());
		log.debug("Scale factor set to " + customApplicationScale);
	}

	public float getCustomApplicationScale() {
		return customApplicationScale;
	}

	public boolean isAutoScaleEnabled() {
		// Null, meaning never set, counts as disabled.
		return autoApplicationScale != null && autoApplicationScale;
	}

	/**
	 * Scales and then clamps each side to the screen, truncating toward zero; with scale 1.5, 800
	 * becomes 1200, while 1600 becomes 2400 and is clamped to 1920 on a 1920-wide screen.
	 */
	public Dimension scaledDimension(int width, int height) {
		return new Dimension((int)Math.min(maxWidth, width * customApplicationScale), (int)Math.min(maxHeight, height * customApplicationScale));
	}

	public Dimension scaledDimensionInnerPanel(int width, int height) {
		// Same as scaledDimension but keeps 150 pixels of width and 200 pixels of height free of
		// the screen bounds.
		return new Dimension((int)Math.min(maxWidth - 150, width * customApplicationScale), (int)Math.min(maxHeight - 200, height * customApplicationScale));
	}

	public Dimension scaledDimension(Dimension d) {
		return new Dimension((int)Math.min(maxWidth, d.getWidth() * customApplicationScale), (int)Math.min(maxHeight, d.getHeight() * customApplicationScale));
	}

	public Insets scaledInsets(int top, int left, int bottom, int right) {
		return new Insets(scaled(top), scaled(left), scaled(bottom), scaled(right));
	}

	public int scaled(int s) {
		// The cast truncates, e.g. 15 at scale 1.5 gives 22, not 23.
		return (int)(s * customApplicationScale);
	}

	public Font scaledFont(Font font) {
		// deriveFont with a float sets the point size, e.g. a size 12 font at scale 1.5 becomes
		// 18.0.
		return font.deriveFont(font.getSize() * customApplicationScale);
	}

	public ImageIcon scaledImageIcon(ImageIcon icon) {
		// Replaces the image inside the given icon and returns that same icon, so scaling one icon
		// twice multiplies its size twice.
		Image scaledImage = icon.getImage().getScaledInstance(scaled(icon.getIconWidth()),
				scaled(icon.getIconHeight()), Image.SCALE_SMOOTH);
		icon.setImage(scaledImage);
		return icon;
	}

	public void setCustomApplicationScale(float customApplicationScale) {
		this.customApplicationScale = customApplicationScale;
	}

	public void setAutoApplicationScale(boolean autoApplicationScale) {
		this.autoApplicationScale = autoApplicationScale;
	}

	public float getCustomPdfQuality() {
		return customPdfQuality;
	}

	public void setCustomPdfQuality(float customPdfQuality) {
		// Rounded up to a whole number, e.g. 1.5 is stored as 2.0.
		this.customPdfQuality = (float) Math.ceil(customPdfQuality);
	}

	public String getLastUsedPDFCoverFile() {
		return lastUsedPDFCoverFile;
	}

	public void setLastUsedPDFCoverFile(String lastUsedPDFCoverFile) {
		this.lastUsedPDFCoverFile = lastUsedPDFCoverFile;
	}

	public List<String> getLastUsedSignedContractFiles() {
		return lastUsedSignedContractFiles;
	}

	public void setLastUsedSignedContractFiles(List<String> lastUsedSignedContractFiles) {
		this.lastUsedSignedContractFiles = lastUsedSignedContractFiles;
	}

	public ImageSorting getImageSorting() {
		return imageSorting;
	}

	public void setImageSorting(ImageSorting imageSorting) {
		this.imageSorting = imageSorting;
	}

	public boolean supportAutoScale() {
		// Auto-scaling is offered only on Windows with Java 8 or older, as reported by
		// getJavaVersion.
		return System.getProperty("os.name").toLowerCase().contains("windows") && getJavaVersion() <= 8;
	}

	public boolean isWindows() {
		return FileManager.isWindows();
	}

	private float getScale(int resolution) {
		// Steps of 50 DPI, each with its lower bound included: below 100 gives 1, below 150 gives
		// 1.5, below 200 gives 2, below 250 gives 2.5, and anything higher gives 3.
		if (resolution < 100) {
			return 1F;
		}
		if (resolution < 150) {
			return 1.5F;
		}
		if (resolution < 200) {
			return 2.0F;
		}
		if (resolution < 250) {
			return 2.5F;
		}
		return 3.0F;
	}

	/**
	 * Get the current Java version
	 * @return the current version
	 */
	private static int getJavaVersion() {
		// "1.8.0_202" yields the single digit after "1.", so 8; "11.0.2" yields the text before
		// the first dot, 11; "17", which has no dot, parses whole.
		String version = System.getProperty("java.version");
		if (version.startsWith("1.")) {
			version = version.substring(2, 3);
		}
		else {
			int dot = version.indexOf(".");
			if (dot != -1) { version = version.substring(0, dot); }
		}
		return Integer.parseInt(version);
	}
}
