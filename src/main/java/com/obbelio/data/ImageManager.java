/*
 * Finds, loads, lists and saves image files in three places: the photos folder, one library folder
 * per category, and a temp folder for this run that is created when the class is first used.
 * Loading by name resolves the file, reads it and shrinks it to fit MAX_WIDTH by MAX_HEIGHT.
 * Listing finds image files, dates each one and sorts the list by the user's chosen order. Saving
 * writes JPEG into TempDir after painting any transparency onto white, so a relative name written
 * here can later be loaded by loadImage.
 */
package com.obbelio.data;

import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.obbelio.ui.Util;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.Comparator;
import java.util.Date;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.FileImageOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ImageManager loads and saves images from the photos, library and temporary directories.
 */
public class ImageManager
{
    private static Log log = LogFactory.getLog(ImageManager.class);

    /**
     * Both paths are read from FileManager once, at class initialisation, and keep those values
     * for the rest of the run.
     */
    public static final String PhotoDir   = FileManager.photosDir().toString();
    public static final String ImageDir   = FileManager.libraryDir().toString();

    // Images larger than this are scaled down on load
    public static final double MAX_WIDTH = 3008;
    public static final double MAX_HEIGHT = 2000;

    /**
     * Parent of the temp folder for this run; it is not deleted on release, only TempDir is.
     */
    private static final String baseTempDir = FileManager.tempDir().toString();
    /**
     * Not final because the static block sets it; the folder name is not known until FileManager
     * picks a free one.
     */
    public static String TempDir;
    /**
     * Used both as the ImageIO format name in saveImage and as the file extension for copies made
     * by saveImageCopy.
     */
    public static final String copyExt = "jpeg";
    public static final boolean supportAlpha = false;

    /**
     * Runs before any other use of the class, so TempDir already exists when the first load or
     * save resolves a relative name against it.
     */
    static
    {
        FileManager.createDir(baseTempDir);
        TempDir = FileManager.getUniqueFileName(baseTempDir, "images-%d");
        FileManager.createDir(TempDir);
    }

    /**
     * Parents are created before the category folder, which sits under ImageDir.
     */
    public static void checkImageCategory(String name)
    {
        FileManager.createDir(TempDir);
        FileManager.createDir(ImageDir);
        FileManager.createDir(PhotoDir);
        FileManager.createDir(ImageDir + "/" + name);
    }

    /**
     * File.delete removes only an empty directory, so the folder must be cleared first.
     */
    public static void releaseTempDir()
    {
        clearTempDir();
        new File(TempDir).delete();
    }

    public static void clearTempDir()
    {
        FileManager.removeNotUsed(TempDir, new Vector<>());
    }

    /**
     * Any failure is printed and gives null, including a format ImageIO cannot read: read then
     * returns null and scaledToMaxSize throws on it.
     */
    public static BufferedImage loadImage(String filename)
    {
        BufferedImage img = null;
        try
        {
            img = scaledToMaxSize(ImageIO.read(getImageFile(filename)), Util.getInterpolationType(filename));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Unlike the filename version, this neither resolves against TempDir nor scales the result.
     */
    public static BufferedImage loadImage(URL url)
    {
        BufferedImage img = null;
        try
        {
            img = ImageIO.read(url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * One factor for both axes keeps the aspect ratio while both sides fit. For 4000x2000, the
     * factors are 3008/4000 = 0.752 and 2000/2000 = 1.0, so 0.752 gives 3008x1504. For 6016x4000,
     * both factors are 0.5, giving 3008x2000. An image already within bounds is returned as the
     * same instance.
     */
    public static BufferedImage scaledToMaxSize(BufferedImage img, int interpolationType)
    {
        if (img.getWidth() > MAX_WIDTH || img.getHeight() > MAX_HEIGHT)
        {
            double scale = Math.min(MAX_WIDTH / img.getWidth(), MAX_HEIGHT / img.getHeight());
            AffineTransform tx = new AffineTransform();
            tx.scale(scale, scale);
            AffineTransformOp op = new AffineTransformOp(tx, interpolationType);
            return op.filter(img, null);
        }
        else
        {
            return img;
        }
    }

    /**
     * Only a TYPE_INT_ARGB source keeps alpha; every other type becomes TYPE_INT_RGB. The white
     * fill shows through wherever such a source was transparent.
     */
    public static BufferedImage cloneImage(BufferedImage source)
    {
        BufferedImage img = new BufferedImage (source.getWidth(null), source.getHeight(null),
            source.getType() == BufferedImage.TYPE_INT_ARGB ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, source.getWidth(null), source.getHeight(null));
        g.drawImage(source, 0, 0, null);
        g.dispose();

        return img;
    }

    /**
     * Photos are gathered from all subfolders, while a category lists only its own folder.
     */
    public static Vector<? extends NamedImage> getPhotos()
    {
        return loadImages(PhotoDir, true);
    }

    public static Vector<? extends NamedImage> getImages(String category)
    {
        return loadImages(ImageDir + "/" + category, false);
    }

    /**
     * Only paths and dates are collected; the image is left null. Each matching file is added
     * exactly once, dated by EXIF original time, else by file creation time, else by the current
     * time.
     */
    private static Vector<NamedImageWithCreationDate> loadImages(String dir, boolean recursively)
    {
        Vector<NamedImageWithCreationDate> images = new Vector<>();
        if (dir != null)
        {
            if (Files.notExists(Paths.get(dir)))
            {
                try
                {
                    Files.createDirectories(Paths.get(dir));
                }
                catch (IOException e)
                {
                    log.error("Cannot create directory: " + dir);
                }
            }
            for (File file : new File(dir).listFiles())
            {
                if (file.isFile())
                {
                    String name = file.getName().toLowerCase();
                    if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif") || name.endsWith(".bmp") ||
                        name.endsWith(".png"))
                    {
                        try
                        {
                            Metadata metadata = ImageMetadataReader.readMetadata(file);
                            // A file without an EXIF SubIFD directory makes this chain throw,
                            // which sends it to the file-attribute fallback below.
                            Date createDate = metadata.getFirstDirectoryOfType(ExifSubIFDDirectory.class)
                                .getDate(ExifSubIFDDirectory.TAG_DATETIME_ORIGINAL);
                            images.add(new NamedImageWithCreationDate(null, file.getAbsolutePath(), createDate));

                        }
                        catch (Exception e)
                        {
                            log.warn("Cannot get creation date. File: " + "  " + file.getAbsolutePath() + " : " + e);
                            // Case when there is no metadata - we try to get file creation time
                            try
                            {
                                Date creationDate = Date.from(Files.readAttributes(file.toPath(), BasicFileAttributes.class)
                                    .creationTime().toInstant());
                                images.add(new NamedImageWithCreationDate(null, file.getAbsolutePath(), creationDate));

                            }
                            catch (IOException ex)
                            {
                                log.warn("Cannot get file creation time. File: " + "  " + file.getAbsolutePath() + " : " + e);
                                // Last resort, so a file whose date cannot be read still appears
                                // in the list.
                                images.add(new NamedImageWithCreationDate(null, file.getAbsolutePath(), new Date()));
                            }
                        }
                    }
                }
                else if (file.isDirectory() && recursively)
                {
                    // The sublist is sorted inside the recursive call, but the sort below reorders
                    // the merged list as a whole.
                    images.addAll(loadImages(file.getAbsolutePath(), true));
                }
            }
        }
        images.sort(getImageComparator());
        return images;
    }

    /**
     * Returns the text after the last dot, with case kept. For example, "a.b.JPG" gives "JPG" and
     * "photo." gives "". dot > 0 means a name with no dot, or whose only dot is the first
     * character (".png"), gives "unknown".
     */
    public static String getExtension(String file)
    {
        String ext = "unknown";
        int dot = file.lastIndexOf(".");
        if (dot > 0)
        {
            ext = file.substring(dot + 1);
        }
        return ext;
    }

    public static File getImageFile(String filename)
    {
        // Assume that all relative filenames are in TempDir
        File file = new File(filename);
        if (! file.isAbsolute())
        {
            file = new File(TempDir + File.separatorChar + filename);
        }
        return file;
    }

    public static void saveImage(NamedImage image)
    {
        try
        {
            // Always writes JPEG into TempDir under the image's own filename, whatever extension
            // that name has. JPEG has no alpha channel, so alpha images are flattened onto white
            // first, as in saveImageCopy.
            BufferedImage bufferedImage = image.getImage();
            if (bufferedImage.getColorModel().hasAlpha())
            {
                bufferedImage = copyImageNoTransparency(bufferedImage);
            }
            ImageIO.write(bufferedImage, copyExt, new File(TempDir + File.separatorChar + image.getFilename()));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Writes under a fresh unique name, so the source file is never overwritten. The returned
     * NamedImage holds the flattened image and the new name even when writing fails, because
     * errors are only printed.
     */
    public static NamedImage saveImageCopy(NamedImage image)
    {
        // Saving copy, we support JPEG now only
        String filename = FileManager.getUniqueFilename(TempDir, image.getFilename(), copyExt);
        BufferedImage bufferedImage = image.getImage();
        if(bufferedImage.getColorModel().hasAlpha())
        {
            bufferedImage = copyImageNoTransparency(bufferedImage);
        }

        NamedImage namedImage = new NamedImage(bufferedImage, filename);

        try(FileImageOutputStream out = new FileImageOutputStream(new File(TempDir + File.separatorChar + filename)))
        {
            ImageWriter imageWriter = ImageIO.getImageWritersByFormatName("jpg").next();
            ImageWriteParam jpegParams = imageWriter.getDefaultWriteParam();
            jpegParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            // Range is 0 to 1, and higher means less compression.
            jpegParams.setCompressionQuality(0.9f);
            // Write image to file:
            imageWriter.setOutput(out);
            imageWriter.write(null, new IIOImage(bufferedImage, null, null), jpegParams);
            imageWriter.dispose();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return namedImage;
    }

    /**
     * Raw type, because the date orders compare NamedImageWithCreationDate and so fit only lists
     * of that type, such as those built by loadImages. Name orders ignore case by comparing
     * lowercased filenames. A sorting value not listed here throws IllegalArgumentException.
     */
    public static Comparator getImageComparator()
    {
        switch (SettingsStorage.instance().getImageSorting())
        {
            case NAME_ASC:
                return Comparator.comparing(NamedImage::getFilenameLowerCase);
            case NAME_DESC:
                return Comparator.comparing(NamedImage::getFilenameLowerCase, Comparator.reverseOrder());
            case DATE_ASC:
                return Comparator.comparing(NamedImageWithCreationDate::getCreationDate);
            case DATE_DESC:
                return Comparator.comparing(NamedImageWithCreationDate::getCreationDate, Comparator.reverseOrder());
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Always TYPE_INT_RGB; source pixels are composited over white, so transparent areas end up
     * white.
     */
    public static BufferedImage copyImageNoTransparency(BufferedImage img)
    {
        BufferedImage imageNoTransparency = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g2d = imageNoTransparency.createGraphics();
        g2d.setColor(Color.WHITE);
        g2d.fillRect(0, 0, imageNoTransparency.getWidth(), imageNoTransparency.getHeight());
        g2d.drawImage(img,0, 0, null);
        g2d.dispose();

        return imageNoTransparency;
    }
}
// vim : set ts=8 sts=4 sw=4 et :
