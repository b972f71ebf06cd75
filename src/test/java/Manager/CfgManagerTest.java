/*
 * Writes a key-binding file into a JUnit temporary directory and checks which user bindings
 * CfgManager takes from it and which fall back to the defaults. Lines without a leading '#', names
 * that are not bindings, NOKEY and empty values all leave the default in place. Binding names and
 * key names are matched whatever their case. A manager given a path that does not exist ends up
 * with exactly the default bindings.
 */
package Manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.jme3.input.KeyInput;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CfgManagerTest {

    @TempDir
    Path dir;

    @Test
    void userBindingsOverrideDefaultsAndBadLinesKeepThem() throws Exception {
        Path cfg = dir.resolve("ChaosKeyBindings.cfg");
        // One line per case: no '#', a valid lower-case entry, an unknown name, NOKEY, an empty
        // value, and a mouse button name.
        Files.write(cfg, java.util.List.of(
                "jump = a (no # : ignored)",
                "#jump = space",
                "#FLY = A",
                "#FORWARD = NOKEY",
                "#BACK =",
                "#select = button_right"));
        // No application is given; the manager only parses the file.
        CfgManager cfgManager = new CfgManager(null, cfg.toString());

        assertEquals("SPACE", cfgManager.getUserBinds().get("JUMP").getKey());
        assertEquals(KeyInput.KEY_SPACE, cfgManager.getUserBinds().get("JUMP").getCode());
        // Mouse button names map to their own codes; BUTTON_RIGHT gives 1001.
        assertEquals(1001, cfgManager.getUserBinds().get("SELECT").getCode());
        assertFalse(cfgManager.getUserBinds().containsKey("FLY"));
        assertEquals("Z", cfgManager.getUserBinds().get("FORWARD").getKey());
        assertEquals("S", cfgManager.getUserBinds().get("BACK").getKey());

        CfgManager noFile = new CfgManager(null, new File(dir.toFile(), "missing.cfg").getPath());
        assertEquals(noFile.getDefaultBinds().keySet(), noFile.getUserBinds().keySet());
        assertEquals("V", noFile.getUserBinds().get("JUMP").getKey());
    }
}
