/*
 * Works the learning vault through Driver calls on the "app" channel (save, load-all, stats and
 * wipe) and inspects the files it leaves in rostam_learning_vault under the FILES directory the
 * Driver lists in vars. The tests check the sealed file's header and byte count, and that load
 * returns five section names in a fixed order with null for absent or undecryptable sections. They
 * also check that stats ignore a stray temp file, that other names are refused without writing,
 * and that tampered, moved or plain files load as null rather than failing.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Driver;

/** The learning vault: sections saved encrypted, loaded back, counted and wiped, through the app channel. */
@RunWith(RobolectricTestRunner.class)
public class LearningVaultTest {
    private final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private final Driver driver = new Driver(new PrintStream(log, true));

    @After
    public void close() {
        driver.close();
    }

    private Object save(String section, String data) throws Exception {
        // Section and data are pasted into the JSON unescaped, so callers here pass no quotes or
        // backslashes.
        driver.run("call app saveLearningSection {\"section\": \"" + section + "\", \"data\": \"" + data + "\"}");
        return driver.lastReply.value;
    }

    private Map<?, ?> load() throws Exception {
        driver.run("call app loadAllLearningSections");
        return (Map<?, ?>) driver.lastReply.value;
    }

    private Map<?, ?> stats() throws Exception {
        driver.run("call app getLearningVaultStats");
        return (Map<?, ?>) driver.lastReply.value;
    }

    private File vaultFile(String name) {
        return new File(driver.vars.get("FILES") + "/rostam_learning_vault/" + name);
    }

    @Test
    public void saveWritesTheSectionEncrypted() throws Exception {
        assertEquals(true, save("events", "walked to the park"));
        byte[] bytes = Files.readAllBytes(vaultFile("events.rlearn").toPath());
        assertArrayEquals("RSTMLV01".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(bytes, 8));
        // header, IV length byte, 12-byte IV, 18 bytes of text, 16-byte tag
        assertEquals(8 + 1 + 12 + 18 + 16, bytes.length);
        // ISO_8859_1 maps each byte to one char, so this is a byte-level search for the plaintext
        // word.
        assertFalse(new String(bytes, StandardCharsets.ISO_8859_1).contains("park"));
    }

    @Test
    public void loadGivesBackEverySavedSectionDecrypted() throws Exception {
        save("events", "سلام دنیا");
        save("manifest", "v2");
        // A second save of the same section replaces the first, so load gives "v3".
        save("manifest", "v3");
        Map<?, ?> sections = load();
        // The key order is fixed and does not follow save order, and sections never saved still
        // appear, with null values.
        assertEquals(List.of("manifest", "behavior-profile", "nodes", "events", "finance-summary"), List.copyOf(sections.keySet()));
        assertEquals("v3", sections.get("manifest"));
        assertEquals("سلام دنیا", sections.get("events"));
        assertNull(sections.get("nodes"));
    }

    /** The stats count the section files and their bytes, not a leftover temp file of an interrupted save. */
    @Test
    public void statsCountTheSectionFilesAndBytes() throws Exception {
        save("nodes", "abc");
        save("finance-summary", "");
        // A leftover temp file next to a real section name, as an interrupted save would leave.
        Files.write(vaultFile("events.rlearn.tmp").toPath(), new byte[100]);
        Map<?, ?> stats = stats();
        assertEquals(2, stats.get("fileCount"));
        // Each file has 8 + 1 + 12 + 16 = 37 bytes around the text: "abc" gives 40, the empty
        // section 37, and the 100-byte temp file is not counted.
        assertEquals((long) (37 + 3 + 37), stats.get("totalBytes"));
        // The file names come back sorted, finance-summary before nodes.
        assertEquals(List.of("finance-summary.rlearn", "nodes.rlearn"), stats.get("fileNames"));
        assertEquals(true, stats.get("encrypted"));
    }

    @Test
    public void wipeLeavesNothingToLoad() throws Exception {
        save("events", "a");
        save("behavior-profile", "b");
        driver.run("call app wipeLearningVault");
        assertEquals(true, driver.lastReply.value);
        for (Object value : load().values()) {
            assertNull(value);
        }
        assertEquals(0, stats().get("fileCount"));
        // vaultFile("") is the vault directory itself, which still exists but holds no file.
        assertEquals(0, vaultFile("").list().length);
    }

    /** Only the five section names are stored: any other name, a path one included, is refused. */
    @Test
    public void refusesOtherSectionNames() throws Exception {
        // A path-like name and the empty name both reply false, and no file appears outside the
        // vault.
        assertEquals(false, save("../../shared_prefs/x", "a"));
        assertEquals(false, save("", "a"));
        assertEquals(0, stats().get("fileCount"));
        assertFalse(new File(driver.vars.get("FILES") + "/../shared_prefs/x.rlearn").exists());
    }

    /** A changed byte, a section file copied under another name (its AAD differs), or plain text loads as null. */
    @Test
    public void filesThatDoNotDecryptLoadAsNull() throws Exception {
        save("events", "kept");
        save("nodes", "to be tampered");
        save("manifest", "to be moved");
        byte[] nodes = Files.readAllBytes(vaultFile("nodes.rlearn").toPath());
        // The file is 8 + 1 + 12 + 14 + 16 = 51 bytes, so index 31 falls in the encrypted text,
        // before the 16-byte tag.
        nodes[nodes.length - 20] ^= 1;
        Files.write(vaultFile("nodes.rlearn").toPath(), nodes);
        Files.copy(vaultFile("manifest.rlearn").toPath(), vaultFile("finance-summary.rlearn").toPath());
        vaultFile("manifest.rlearn").delete();
        // Starts with the right header, but the rest is not a valid sealed section.
        Files.write(vaultFile("behavior-profile.rlearn").toPath(),
                "RSTMLV01 this is plain text, not a sealed section".getBytes(StandardCharsets.US_ASCII));
        Map<?, ?> sections = load();
        assertEquals("kept", sections.get("events"));
        assertNull(sections.get("nodes"));
        assertNull(sections.get("finance-summary"));
        assertNull(sections.get("manifest"));
        assertNull(sections.get("behavior-profile"));
        // The failed section is still listed, with a null value rather than missing.
        assertTrue(sections.containsKey("behavior-profile"));
    }
}
