/*
 * Finds where the application is installed, builds a fixed tree of per-user folders under the home
 * directory, and offers file helpers for copying, listing, pruning and picking free names.
 * initDirectories fills the static path fields that the directory getters return, so it must run
 * before them: until then those getters return null, and the ones that resolve a child path throw.
 * installationDir caches its answer across calls. The name helpers read a directory listing once
 * and then search it for an unused name.
 */
package com.obbelio.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.stream.Stream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileManager {
    private static Log log = LogFactory.getLog(FileManager.class);

    /**
     * Cached result of installationDir; it stays null after a failed detection, so the next call
     * tries again.
     */
    private static String installedDir = null;
    private static Path workingDir;
    private static Path tempDir;
    private static Path resourcesDir;
    private static Path backupDir;
    private static Path userDir;
    private static Path imagesDir;

    /**
     * Locates the folder that holds this class's .class resource. Loaded from a jar, it returns
     * the jar's folder; loaded from a class folder, it climbs to the project folder. Synchronized
     * so that concurrent first calls detect only once.
     */
    public static synchronized String installationDir() {
        if (installedDir == null) {
            Class<?> clazz = FileManager.class;
            URL url = clazz.getResource(clazz.getSimpleName() + ".class");
            try {
                if (url.getProtocol().equals("jar")) {
                    log.debug("detecting base dir based on jar protocal...");
                    String urlStr = url.toExternalForm();
                    // Strips the leading "jar:" and keeps everything up to and including ".jar".
                    // For example "jar:file:/opt/app/lib/a.jar!/com/obbelio/data/FileManager.class"
                    // becomes "file:/opt/app/lib/a.jar".
                    urlStr = urlStr.substring(4, urlStr.indexOf(".jar!/") + 4);
                    File jarFile = new File(new URI(urlStr));
                    installedDir = jarFile.getParentFile().getAbsolutePath();
                } else {
                    log.debug("detecting base dir based by parent file...");
                    // invoke from source directory
                    File f = new File(url.toURI()).getParentFile();
                    String canonicalClassName = clazz.getCanonicalName();
                    // Climbs one folder per dot in the class name. "com.obbelio.data.FileManager"
                    // has three dots, so this goes from the data folder up to the classes root.
                    for(int i=0; i<canonicalClassName.length(); i++){
                        if(canonicalClassName.charAt(i) == '.')
                            f = f.getParentFile();
                    }
                    // skip "out/production/xxx"
                    f = f.getParentFile().getParentFile();
                    // For a classes root of /proj/out/production/app, the two steps above reach
                    // /proj/out, and this step gives /proj.
                    if(f.getName().equals("out"))
                        f = f.getParentFile();
                    installedDir = f.getAbsolutePath();
                }
            } catch (URISyntaxException ex) {
                ex.printStackTrace();
                log.error("Cannot detect base dir");
                installedDir = null;
            }
        }

        return installedDir;
    }

    public static Path originalResourcesDir() {
        return Path.of(installationDir(),"resources");
    }

    /**
     * Windows keeps data under AppData/Local, and every other system gets the Library/Application
     * Support layout. createDirectories also makes missing parents, so tempDir is created even
     * though resourcesDir is checked after it. The first IOException stops the remaining creations
     * and is only logged, not thrown.
     */
    public static void initDirectories() {
        if (isWindows()) {
            workingDir = Path.of(System.getProperty("user.home"),"AppData","Local","IQ6000");
        }
        else {
            workingDir = Path.of(System.getProperty("user.home"),"Library","Application Support","IQ6000");
        }
        imagesDir = Path.of(System.getProperty("user.home"),"Documents","IQ6000");
        resourcesDir = workingDir.resolve("resources");
        tempDir = resourcesDir.resolve("temp");
        userDir = resourcesDir.resolve("user");
        backupDir = userDir.resolve("backup");

        try {
            if( Files.notExists(workingDir)) {
                Files.createDirectories(workingDir);
            }
            if( Files.notExists(tempDir)) {
                Files.createDirectories(tempDir);
            }
            if( Files.notExists(resourcesDir)) {
                Files.createDirectories(resourcesDir);
            }
            if( Files.notExists(userDir)) {
                Files.createDirectories(userDir);
            }
            if( Files.notExists(backupDir)) {
                Files.createDirectories(backupDir);
            }
            if( Files.notExists(imagesDir)) {
                Files.createDirectories(imagesDir);
            }
            if( Files.notExists(photosDir())) {
                Files.createDirectories(photosDir());
            }
            if( Files.notExists(libraryDir())) {
                Files.createDirectories(libraryDir());
            }
            if( Files.notExists(resourcesDir.resolve("dict"))) {
                Files.createDirectories(resourcesDir.resolve("dict"));
            }
            if( Files.notExists(storedDir())){
                Files.createDirectories(storedDir());
            }
        } catch (IOException e) {
            log.error("Cannot create directory during initialization",e);
        }
    }
    public static Path workingDir() {
        return workingDir;
    }
    public static Path backupDir(){
        return backupDir;
    }
    public static Path tempDir(){
        return tempDir;
    }
    public static Path resourcesDir(){
        return resourcesDir;
    }
    public static Path userDir() {
        return userDir;
    }
    public static Path imagesDir() { return imagesDir;}
    public static Path photosDir() {
        return imagesDir.resolve("Photos");
    }
    public static Path libraryDir() {
        return imagesDir.resolve("Library");
    }
    public static Path storedDir(){
        return resourcesDir.resolve("stored");
    }
    public static Path contactsXml(){
        return userDir().resolve("contacts.xml");
    }
    public static Path templatesXml() {
        return userDir().resolve("inspection-template.xml");
    }
    public static Path reportsXml(){
        return resourcesDir().resolve("reports.xml");
    }

    /**
     * Overwrites dst if it exists and copies src in 1024-byte chunks until read returns -1; both
     * streams close even on failure.
     */
    public static void copy(String src, String dst) throws IOException {
        try (InputStream in  = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Copy the bits from input stream to output stream
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
        }
    }

    /**
     * Merges sourceDir into destDir recursively: subfolders are merged, files already present at
     * the destination are left untouched, and only missing files are copied.
     */
    public static void copyDirectorySafe(Path sourceDir, Path destDir) throws IOException {
        if(Files.notExists(destDir))
            Files.createDirectories(destDir);
        try (Stream<Path> files = Files.list(sourceDir)) {
            files.forEach(source ->
                {
                    try {
                        Path dest = destDir.resolve(source.getFileName());
                        if (Files.isDirectory(source)) {
                            copyDirectorySafe(source, dest);
                        } else if(Files.notExists(dest))
                            java.nio.file.Files.copy(source, dest);
                    } catch (IOException e) {
                        log.error(e);
                    }
                });
        }
    }


    /**
     * Returns the entry names of dir, creating the folder first if missing, and prefixes each with
     * dir plus "/" when addDir is true. A null dir gives an empty vector. The order follows
     * File.listFiles and is unspecified.
     */
    public static Vector<String> getFiles(String dir, boolean addDir){
        Vector<String> files = new Vector<String>();
        if(dir!=null){
            createDir(dir);
            log.debug("getFiles for dir: " + dir);
            for(File file: new File(dir).listFiles())
                files.add((addDir ? dir + "/" : "") +file.getName());
        }
        return files;
    }

    /**
     * Deletes entries of dir that are not named in files. Names are compared as dir + "/" + name,
     * so files must use that exact form. Delete results are ignored, and a non-empty folder is not
     * removed.
     */
    public static void removeNotUsed(String dir, Vector<String> files){
        for(String f: FileManager.getFiles(dir, true)){
            if(!files.contains(f)){
                // this file does not used - remove it
                new File(f).delete();
            }
        }
    }

    public static void createDir(String dir){
        if(! Files.exists(Path.of(dir))){
            log.debug(String.format("\"%s\" does not exist, create it", dir));
            boolean created = new File(dir).mkdirs();
            log.debug("success in creation dir: " + created);
        }
    }

    /**
     * Tries fileNameFormat with 1, 2, … up to 99999 and returns dir + "/" + the first name not
     * present. For example, "img%03d.jpg" with img001.jpg and img002.jpg present yields
     * dir/img003.jpg. If every name is taken, the name for 99999 is returned anyway.
     */
    public static String getUniqueFileName(String dir, String fileNameFormat){
        Vector<String> files = getFiles(dir, false);
        String fileName = "";
        for(int i=1; i<100000; i++){
            fileName = String.format(fileNameFormat, i);
            if(!files.contains(fileName))
                break;
        }
        return dir + "/" + fileName;
    }

    /**
     * Works like getUniqueFileName, but a base name counts as taken when it exists with any of the
     * extensions, and the result carries no extension. For example, "photo%d" with {"jpg","png"}
     * and photo1.png present gives dir/photo2. An empty extensions array always yields the name
     * for 1.
     */
    public static String getUniqueBaseFileName(Path dir, String fileNameFormat, String[] extensions){
        Vector<String> files = getFiles(dir.toString(), false);
        String fileName = "";
        for(int i=1; i<100000; i++){
            fileName = String.format(fileNameFormat, i);
            boolean exists = false;
            for(int j=0; j<extensions.length; j++) {
                if (files.contains(fileName + "." + extensions[j])) {
                    exists = true;
                    break;
                }
            }
            if(!exists) break;
        }
        return dir.resolve(fileName).toString();
    }

    /**
     * Increments the trailing digits of s like an odometer, or appends 1 if s does not end in a
     * digit: "b19" → "b20", "a9" → "a10", "99" → "100", "abc" → "abc1", "" → "1".
     */
    private static String increaseString(String s) {
        StringBuffer result = new StringBuffer();
        int index = s.length() - 1;
        while (index >= 0 && s.charAt(index) == '9'){
            index--;
        }
        // index now points at the last character that is not a 9, or is -1 when s is all nines.
        if (index >= 0 && Character.isDigit(s.charAt(index))) {
            result.append(s,0,index);
            char c = s.charAt(index);
            c++;
            result.append(c);
        } else {
            result.append(s,0,index+1);
            result.append('1');
        }
        while (++index < s.length()){
            result.append('0');
        }
        return result.toString();
    }

    /**
     * Returns only a file name, not a path, that does not yet exist in dir, built from the base
     * and extension of originalFilename (or from newExt). When a name exists, increaseString bumps
     * the base: scan.png → scan1.png → scan2.png.
     */
    public static String getUniqueFilename(String dir, String originalFilename, String newExt) {
        originalFilename = new File(originalFilename).getName();
        String originalBaseFilename;
        String ext;
        int index = originalFilename.lastIndexOf('.');
        // The test index > 0 keeps a leading-dot name such as ".cfg" whole as the base, with an
        // empty extension; with an empty extension the candidate name ends in a bare dot.
        if (index > 0) {
            originalBaseFilename = originalFilename.substring(0, index);
            ext = originalFilename.substring(index + 1);
        } else {
            originalBaseFilename = originalFilename;
            ext = "";
        }
        if (newExt != null) {
            ext = newExt;
        }
        String newBaseName = originalBaseFilename;
        File target;
        String newFilename;
        while ((target=new File(dir + File.separatorChar + (newFilename = newBaseName + "." + ext)))!=null && target.exists()){
            newBaseName = increaseString (newBaseName);
        }
        return newFilename;
    }


    public static boolean isWindows() {
        return (System.getProperty("os.name").toLowerCase().contains("windows"));
    }

}
