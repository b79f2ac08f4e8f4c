/*
 * Checks the data layer: finding places by key and by town, and listing towns. It also checks what
 * an absent data file or a broken server version file gives, and that unpacking a zip keeps
 * entries inside the target folder. Before each test the static state is reset and the someTowns
 * catalogue installed.
 */
package it.vertigo.boschiroccemagia;

import static it.vertigo.boschiroccemagia.Fixtures.app;
import static org.junit.Assert.*;

import dataserver.DataServer;
import it.vertigo.boschiroccemagia.librerie.DataHelper;
import it.vertigo.boschiroccemagia.librerie.UpdatesHelper;
import it.vertigo.boschiroccemagia.librerie.Zip;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws IOException {
        Fixtures.reset();
        Fixtures.installData(Fixtures.someTowns());
    }

    @Test
    public void placesAreFoundByIdAndByTown() {
        // Keys take the form UUID|major|minor. The UUID matches here in lower case, although the
        // catalogue stores it in upper case.
        assertEquals("Fontana", DataHelper.getLuogo(app(), Fixtures.UUID.toLowerCase() + "|23|9").title);
        assertNull(DataHelper.getLuogo(app(), Fixtures.UUID + "|24|9"));
        // Town matching ignores case: LAURENZANA finds the three places stored as Laurenzana or
        // laurenzana.
        assertEquals(3, DataHelper.getLuoghi(app(), "LAURENZANA").size());
        // Towns are listed once per distinct spelling, so both spellings of Laurenzana appear.
        assertEquals(Arrays.asList("albano di lucania", "laurenzana", "Laurenzana"), DataHelper.getComuni(app()));

        // setData replaces the whole catalogue, so only the new place's town is left.
        DataHelper.setData(app(), Fixtures.catalogue(Fixtures.place("brindisi montagna", 23, 1, "Ponte", "Bridge", 40.6, 15.94)));
        assertEquals(Arrays.asList("brindisi montagna"), DataHelper.getComuni(app()));
    }

    @Test
    public void withoutADataFileThereAreNoTownsOrPlaces() {
        new File(app().getFilesDir(), "dati.json").delete();
        UpdatesHelper.refreshFromJson(app());
        assertTrue(DataHelper.getLuoghi(app(), "laurenzana").isEmpty());
        UpdatesHelper.refreshFromJson(app());
        assertTrue(DataHelper.getComuni(app()).isEmpty());
    }

    @Test
    public void anEmptyOrMalformedVersionFileCountsAsAChangeNow() throws IOException {
        DataServer server = new DataServer(folder.getRoot(), DataServer.PORT);
        try {
            for (String body : new String[]{"", "{\"buildDate\":"}) {
                Files.write(new File(folder.getRoot(), "version.json").toPath(), body.getBytes(StandardCharsets.UTF_8));
                // This is cleared each round so the version file is read again rather than the
                // previous round's result reused.
                UpdatesHelper.updates = null;
                long before = System.currentTimeMillis();
                // Both an empty body and JSON cut off after a key give a change time no earlier
                // than the call, and version "0".
                assertTrue(UpdatesHelper.getRemoteDataChanges(app()).getTimeInMillis() >= before);
                assertEquals("0", UpdatesHelper.getRemoteVersion(app()));
            }
        } finally {
            // The server is stopped in finally so the port is free for the next test even when an
            // assertion fails.
            server.stop();
        }
    }

    @Test
    public void unpackingSkipsAnEntryOutsideItsFolder() throws IOException {
        File archive = folder.newFile("data.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            // The first entry's path climbs out of the target folder; the second stays inside it.
            zip.putNextEntry(new ZipEntry("../outside.txt"));
            zip.write(1);
            zip.putNextEntry(new ZipEntry("inside/a.txt"));
            zip.write(2);
        }
        File out = folder.newFolder("out");
        // Unpacking still reports success: only the escaping entry is skipped, not the whole
        // archive.
        assertTrue(Zip.unpackZip(out.getPath(), archive.getPath()));
        assertTrue(new File(out, "inside/a.txt").exists());
        assertFalse(new File(folder.getRoot(), "outside.txt").exists());
    }
}
