/*
 * Copies bundled resource files from the original resources directory into the working resources
 * directory when the bundled version number is higher than the installed one. The constructor
 * builds a fixed list of file and directory entries; handleUpgrade first calls checkNewerVersion,
 * which compares the integers in the two version.txt files, and then calls upgradeFiles, which
 * walks the list in order. An existing file in the working copy is never overwritten: the bundled
 * copy goes into the backup directory under a numbered name instead. Directory entries are handed
 * whole to FileManager.copyDirectorySafe.
 */
package com.obbelio.ui;

import com.obbelio.data.FileManager;
import com.obbelio.data.ImageManager;
import com.obbelio.security.SecurityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpgradeDialog
{

    /**
     * One resource to upgrade, named by its path relative to both resource roots; upgradeFiles
     * picks the directory or file branch through isDirectory.
     */
    private static class UpgradeFile
    {
        String  filename;
        String  description;
        boolean changed     = false;
        boolean needBackup;
        /**
         * Optional absolute destination; when null, getTarget is empty and upgradeFiles places the
         * entry at the same relative path under resourcesDir.
         */
        Path    target;


        public UpgradeFile( String filename, String description )
        {
            super();
            this.filename = filename;
            this.description = description;
        }

        public UpgradeFile( String filename, String description, Path fullTarget )
        {
            super();
            this.filename = filename;
            this.description = description;
            this.target = fullTarget;
        }

        public boolean isDirectory()
        {
            return false;
        }


        public Optional<Path> getTarget()
        {
            return Optional.ofNullable( target );
        }

    }

    /**
     * Marks an entry that is copied as a whole tree instead of as a single file.
     */
    private static class UpgradeDirectory extends UpgradeFile
    {
        public UpgradeDirectory( String filename, String description )
        {
            super( filename, description );
        }

        public UpgradeDirectory( String filename, String description, Path target )
        {
            super( filename, description, target );
        }


        @Override
        public boolean isDirectory()
        {
            return true;
        }
    }

    /**
     * Entries are processed in insertion order, and version.txt is added last so it is copied only
     * after every earlier entry has gone through without an IOException.
     */
    private List<UpgradeFile>   upgradeFilesList = new LinkedList<>();

    private static Log log = LogFactory.getLog( UpgradeDialog.class );

    public UpgradeDialog()
    {
        upgradeFilesList.add( new UpgradeFile( "dict/english.0", "Default dictionary" ) );
        upgradeFilesList.add( new UpgradeFile( "dict/english.user", "User's dictionary" ) );
        // The image library and the logo go to the image and photo directories given by
        // ImageManager, not to the resources directory.
        upgradeFilesList.add( new UpgradeDirectory( "library", "Image library", Path.of(
                ImageManager.ImageDir ) ) );
        upgradeFilesList.add( new UpgradeDirectory( "pdf", "Pdf to embed" ) );
        upgradeFilesList.add( new UpgradeFile( "photos/logo.jpg", "Default logo", Path.of(
                ImageManager.PhotoDir ).resolve( "logo.jpg" ) ) );

        upgradeFilesList.add( new UpgradeFile( "user/contacts.xml", "Contacts list" ) );
        upgradeFilesList.add( new UpgradeFile( "user/inspection-template.xml",
                "Inspection template" ) );
        upgradeFilesList.add( new UpgradeFile( "house.JPG", "" ) );
        upgradeFilesList.add( new UpgradeFile( "hyperlinks.xml", "Inspection template" ) );
        upgradeFilesList.add( new UpgradeFile( "printo", "" ) );
        upgradeFilesList.add( new UpgradeFile( "reports.xml", "" ) );
        upgradeFilesList.add( new UpgradeFile( "version.txt", "" ) );
    }

    /**
     * Returns true whenever an upgrade was attempted, even if upgradeFiles logged an IOException
     * and stopped partway.
     */
    public boolean handleUpgrade()
    {
        if( checkNewerVersion() )
        {
            log.info( "Upgrading to new resource files" );
            upgradeFiles();
            return true;
        }
        log.info( "Version is actual" );
        return false;

    }

    private void upgradeFiles()
    {
        log.debug( "Source  directory: " + FileManager.originalResourcesDir().toAbsolutePath() );
        log.debug( "Working directory: " + FileManager.workingDir().toAbsolutePath() );

        try
        {
            // Deleting the installed version.txt first sends its list entry down the plain-copy
            // branch, so the new number replaces the old one instead of being stored as a backup;
            // if the loop aborts, the missing file makes checkNewerVersion return true again on
            // the next run.
            Files.deleteIfExists( FileManager.resourcesDir().resolve( "version.txt" ) );
            for( UpgradeFile file : upgradeFilesList )
            {
                if( file.isDirectory() )
                {
                    Path sourceDir = FileManager.originalResourcesDir().resolve( file.filename );
                    // A missing bundled directory is only logged and skipped, and the loop goes
                    // on.
                    if( Files.notExists( sourceDir ) )
                    {
                        log.warn( sourceDir + " does not exist" );
                        continue;
                    }
                    Path destDir = file.getTarget()
                            .orElse( FileManager.resourcesDir().resolve( file.filename ) );

                    FileManager.copyDirectorySafe( sourceDir, destDir );
                }
                else
                {
                    Path sourceFile = FileManager.originalResourcesDir().resolve( file.filename );
                    Path destFile = file.getTarget()
                            .orElse( FileManager.resourcesDir().resolve( file.filename ) );

                    // The user's existing file is kept; the bundled version is copied to the
                    // backup directory under a unique name built from the pattern, for example
                    // logo.jpg.new_version-1.
                    if( Files.exists( destFile ) )
                    {
                        String backupName = FileManager.getUniqueFileName(
                                FileManager.backupDir().toString(),
                                destFile.getFileName() + ".new_version-%d" );
                        log.debug( "Moving new " + file.filename + " to " + backupName );
                        Files.copy( sourceFile, Path.of( backupName ) );
                        log.debug( "Kept existing " + file.filename );
                    }
                    else
                    {
                        // Parent directories are created because destinations such as dict or user
                        // subfolders may not exist yet in the working copy.
                        Files.createDirectories( destFile.getParent() );
                        Files.copy( sourceFile, destFile );
                        log.debug( "Copied: " + file.filename );
                    }
                }
            }
        }
        catch (IOException e)
        {
            // An IOException, such as a missing bundled source file, ends the loop, so the entries
            // after the failing one are not processed.
            log.error( e );
        }

    }

    /**
     * Returns true when there is no installed version.txt, so a first run copies everything.
     */
    private boolean checkNewerVersion()
    {
        Path currentVersionFile = FileManager.resourcesDir().resolve( "version.txt" );
        if( Files.notExists( currentVersionFile ) )
        {
            return true;
        }

        Path bundlesVersionFile = FileManager.originalResourcesDir().resolve( "version.txt" );
        if( Files.notExists( bundlesVersionFile ) )
        {
            log.error( "Cannot find bundled version.txt file" );
            // A bundled build without version.txt is treated as unrecoverable and stops the
            // upgrade check.
            throw new RuntimeException( "Cannot find bundled version.txt file" );
        }

        try
        {
            int currentVersion = Integer.parseInt( Files.readString( currentVersionFile ) );
            int bundledVersion = Integer.parseInt( Files.readString( bundlesVersionFile ) );

            // For example, installed 5 and bundled 6 gives true; equal numbers or a higher
            // installed number give false.
            return currentVersion < bundledVersion;

        }
        catch (IOException e)
        {
            log.error( e );
            // A read failure is treated as outdated, so an upgrade is attempted.
            return true;
        }

    }


    /**
     * Reports a change by comparing the digests that SecurityUtils computes over both files'
     * contents; any failure is rethrown unchecked.
     */
    private boolean hasFileChanged( File oldFile, File newFile )
    {
        try
        {
            String oldDigest = SecurityUtils.getDigest( new FileInputStream( oldFile ) );
            String newDigest = SecurityUtils.getDigest( new FileInputStream( newFile ) );
            return !oldDigest.equals( newDigest );
        }
        catch (Exception e)
        {
            throw new RuntimeException( e );
        }
    }

}
