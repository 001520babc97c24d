/*
 * Loads icons by name on first request and caches them in a map held by a lazily created
 * singleton. For each name, every listed size is looked up, first as a class resource and then as
 * a file at the same path. All sizes found are combined into one multi-resolution image, so Swing
 * can pick a variant that matches the display scale.
 */
package com.obbelio.ui;

import com.obbelio.data.FileManager;
import com.obbelio.data.ImageManager;

import java.awt.Image;
import java.awt.image.BaseMultiResolutionImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IconManager
{
    /**
     * Logger for this class
     */

    private static final Log log = LogFactory.getLog(IconManager.class);
    /**
     * Resolved once, at class initialisation, from FileManager's resources directory.
     */
    public static final String ICON_BASE = FileManager.originalResourcesDir().resolve("icons").toString();
    public static final String ICON_DIRECTORY = ICON_BASE + File.separatorChar + "general";
    private static final String ICON_SIZE = "24";
    private static final String ICON_SUFFIX = ".gif";
    
    private static final String ICON_SIZE_HIDPI = "48";
    private static final String ICON_SUFFIX_HIDPI = ".gif";

    /**
     * Candidate sizes, smallest first. For the name "Save", the files tried are Save24.gif,
     * Save30.gif and so on up to Save60.gif, all in the general directory.
     */
    private static String[] sizes = {"24", "30", "36","42", "48","54", "60"};
    
    private static IconManager _instance;

    private Map<String, Icon> mIcons = new HashMap<>( 50 );

    private IconManager()
    {
    }

    /**
     * Creates the singleton on first use.
     */
    private static IconManager instance()
    {
        if ( _instance == null )
        {
            _instance = new IconManager();
        }
        return _instance;
    }

    public static Icon getIcon( String pName )
    {
        Icon icon = instance().mIcons.get( pName );
        if ( icon == null )
        {
            // Load every available size as a variant of one multi-resolution image
            Image[] resolutionVariants = Arrays.stream(sizes)
                    .map( size ->{
                        String resource = ICON_DIRECTORY + File.separatorChar  + pName + size + ICON_SUFFIX;
                        // Class.getResource is tried first; only when it finds nothing is the same
                        // path checked on the file system.
                        URL url = instance().getClass().getResource( resource );

                        if(url != null){
                           return  ImageManager.loadImage(url);
                        }
                        else{
                            if(Files.exists(Path.of( resource))){
                                return  ImageManager.loadImage(resource);
                            }
                        }

                        // Sizes found neither way become null and are dropped by the filter below.
                        return null;
                    })
                    .filter(Objects::nonNull)
                    .toArray(Image[]::new);
            // The first found variant becomes the base image, so with Save24.gif present the icon
            // reports 24-pixel dimensions. If no size is found, the empty array makes this
            // constructor throw IllegalArgumentException.
            BaseMultiResolutionImage baseMultiResolutionImage = new BaseMultiResolutionImage(resolutionVariants);
            icon = new ImageIcon(baseMultiResolutionImage);
        }

        // Runs on cache hits as well, rewriting the same entry.
        instance().mIcons.put( pName, icon );

        return icon;
    }
}
