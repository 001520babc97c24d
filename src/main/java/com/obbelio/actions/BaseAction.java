/*
 * Abstract Swing action that routes actionPerformed to the subclass's activate and helps set
 * icons. setIconFromName takes an icon from IconManager, scales it by the custom application scale
 * and sets it as the small icon. getIcon builds an ImageIcon from a path relative to the
 * installation directory, falling back to the working directory if no URL can be formed.
 */
package com.obbelio.actions;

import com.obbelio.data.FileManager;
import com.obbelio.data.SettingsStorage;
import com.obbelio.ui.IQApp;
import com.obbelio.ui.IconManager;

import java.awt.event.ActionEvent;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class BaseAction extends AbstractAction 
{
  private static final Log log = LogFactory.getLog(BaseAction.class);
  
  /**
   * Private, so each subclass must pass at least a name.
   */
  private BaseAction()
  {
  }

  public BaseAction(final String pName)
  {
    this(pName, (Icon)null);
  }

  public BaseAction(final String pName, final Icon pIcon)
  {
    super(pName, pIcon);
  }

  public BaseAction(final String pName, final String pIconPrefix)
  {
    this(pName);
    setIconFromName(pIconPrefix);
  }

  public void setIconFromName(final String pIconPrefix)
  {
    Icon icon = IconManager.getIcon(pIconPrefix);
    // Null icons and icons that are not ImageIcon instances are ignored, leaving SMALL_ICON
    // unchanged.
    if (icon != null && icon instanceof ImageIcon)
    {
      float scale = SettingsStorage.instance().getCustomApplicationScale();
      putValue(SMALL_ICON, IQApp.scaleImageIcon(icon, scale));
    }
  }

  public static Icon getIcon(final String pRelativePath)
  {
    File cwd = new File(FileManager.installationDir());
    URL url = null;
    try
    {
      url = new File(cwd, pRelativePath).toURI().toURL();
    }
    catch (MalformedURLException e)
    {
      // ignore
    }

    ImageIcon icon;

    if (url != null)
    {
      icon = new ImageIcon(url);
    }
    else
    {
      log.warn("failed looking for : " + pRelativePath + " as a resource.");
      // Used only when no URL could be built; the icon is still returned if this file is missing,
      // with only a warning logged.
      String path = System.getProperty("user.dir") + File.separator + pRelativePath;
      icon = new ImageIcon(path);
      if (!new File(path).exists())
      {
        log.warn("failed looking for : " + path + " as a file.");
      }
    }
    return icon;
  }
  
  public void actionPerformed(final ActionEvent pEvent)
  {
    activate(pEvent);
  }
  
  public abstract void activate(final ActionEvent pEvent);

}
