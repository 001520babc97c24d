/*
 * Opens the application's resources directory in the platform file manager through
 * java.awt.Desktop. An IOException is written to the log rather than shown to the user.
 */
package com.obbelio.actions;

import com.obbelio.data.FileManager;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OptionResourcesDirectoryAction extends BaseAction {
	private static final Log log = LogFactory.getLog(OptionResourcesDirectoryAction.class);

	public OptionResourcesDirectoryAction() {
		super("Open resources directory");
	}

	public void activate(ActionEvent event) {
		try {
			Desktop.getDesktop().open(FileManager.resourcesDir().toFile());
		} catch (IOException e) {
			log.error("Cannot open resources directory", e);
		}
	}
}
