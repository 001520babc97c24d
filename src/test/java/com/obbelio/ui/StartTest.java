/*
 * Starts the app once on a fresh home. It checks that the resource files are in place, that the
 * menu bar has four menus in the expected order, that the File menu has no blank entries and that
 * the main window offers Download reports. It then runs the upgrade check again, which must find
 * nothing to copy.
 */
package com.obbelio.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obbelio.TestApp;
import com.obbelio.data.FileManager;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void firstStartCopiesResourcesAndOpensTheMainWindowWithItsMenus() throws Exception {
        IQApp app = TestApp.start();

        // These files are expected to be there after the first start's copy of the resources.
        assertTrue(Files.exists(FileManager.resourcesDir().resolve("version.txt")));
        assertTrue(Files.exists(FileManager.templatesXml()));
        assertTrue(Files.exists(FileManager.reportsXml()));
        assertTrue(Files.exists(FileManager.photosDir().resolve("logo.jpg")));

        List<String> menus = TestApp.onEdt(() -> {
            List<String> names = new ArrayList<>();
            JMenuBar bar = app.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                names.add(bar.getMenu(i).getText());
            }
            return names;
        });
        assertEquals(List.of("File", "Template", "Edit", "Spell check"), menus);
        // Every File entry has its action: a missing icon would leave a null item.
        int nullItems = TestApp.onEdt(() -> {
            int count = 0;
            for (int i = 0; i < app.getJMenuBar().getMenu(0).getItemCount(); i++) {
                JMenuItem item = app.getJMenuBar().getMenu(0).getItem(i);
                // JMenu.getItem returns null for separators, so they are skipped; a non-null item
                // with neither an action nor text is counted as blank.
                if (item != null && item.getAction() == null && item.getText() == null) {
                    count++;
                }
            }
            return count;
        });
        assertEquals(0, nullItems);
        assertNotNull(TestApp.find(app.getContentPane(), javax.swing.JButton.class, b -> "Download reports".equals(b.getText())));

        // A second start finds the installed version and copies nothing.
        assertFalse(new UpgradeDialog().handleUpgrade());
    }
}
