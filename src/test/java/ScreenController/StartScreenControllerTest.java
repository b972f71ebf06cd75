/*
 * Checks that the start screen creates the players account file on its first run and reads the
 * same account back on the next run. Any existing account file is moved to a temp file first and
 * put back in the finally block.
 */
package ScreenController;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import GUI.NiftyModule;

import Tools.DataManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;

class StartScreenControllerTest {

    @Test
    void firstStartWritesTheAccountFileAndTheNextReadsItBack() throws Exception {
        File file = new File(DataManager.pathChar + "players.kob");
        // The existing file is moved aside so the first onStartScreen call finds no file and has
        // to write one.
        Path backup = file.exists() ? Files.move(file.toPath(), Files.createTempFile("players", ".kob"), StandardCopyOption.REPLACE_EXISTING) : null;
        try {
            StartScreenController controller = new StartScreenController(null);
            controller.onStartScreen();
            assertTrue(file.exists());
            String firstId = NiftyModule.savableAccount.getUUID();

            // Clearing the static account makes the second call rebuild it, so a matching UUID
            // shows it came from the file the first call wrote.
            NiftyModule.savableAccount = null;
            controller.onStartScreen();
            assertEquals(firstId, NiftyModule.savableAccount.getUUID());
        } finally {
            // The test file is deleted before the restore because Files.move without
            // REPLACE_EXISTING fails when the target already exists.
            file.delete();
            if (backup != null) {
                Files.move(backup, file.toPath());
            }
        }
    }
}
