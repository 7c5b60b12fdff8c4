/*
 * Unit tests of small helpers: ValueQuad equality and hashing over four nullable values,
 * EnumEntriesList as a read-only and serializable list of enum constants, and FileUtils reading
 * UTF-8, resolving paths and creating temporary files. The tests do not depend on each other;
 * TemporaryFolder provides and removes the directory the file test writes into.
 */
package app;

import static org.junit.Assert.*;

import app.data.ValueQuad;
import app.enums.EnumEntriesList;
import app.io.FileUtils;

import java.io.*;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilityClassesTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void valueQuadComparesAllFourValuesNullsIncluded() {
        // Arrays.asList and an ArrayList with the same elements are equal by List rules, so quads
        // compare by contents, not by list type.
        ValueQuad quad = new ValueQuad(Arrays.asList(1, 2), null, "t", null);
        ValueQuad same = new ValueQuad(new ArrayList<>(Arrays.asList(1, 2)), null, "t", null);
        assertEquals(quad, same);
        assertEquals(quad.hashCode(), same.hashCode());
        assertEquals(new ValueQuad(null, null, null, null), new ValueQuad(null, null, null, null));
        // One differing position, here the second or the fourth, is enough to make two quads
        // unequal.
        assertNotEquals(quad, new ValueQuad(Arrays.asList(1, 2), true, "t", null));
        assertNotEquals(quad, new ValueQuad(Arrays.asList(1, 2), null, "t", List.of("x")));
    }

    @Test
    public void enumEntriesListIsAReadOnlyListOfTheConstants() {
        List list = new EnumEntriesList(TimeUnit.values());
        // TimeUnit has seven constants, NANOSECONDS to DAYS, so SECONDS is at ordinal 3 and
        // MILLISECONDS at 2.
        assertEquals(7, list.size());
        assertEquals(TimeUnit.SECONDS, list.get(3));
        assertTrue(list.contains(TimeUnit.DAYS));
        assertEquals(2, list.indexOf(TimeUnit.MILLISECONDS));
        // Each constant occurs once, so its first and last index agree.
        assertEquals(2, list.lastIndexOf(TimeUnit.MILLISECONDS));
        assertEquals(Arrays.asList(TimeUnit.values()), new ArrayList<>(list));
        // A constant of another enum with a valid ordinal, and a non-enum, are absent.
        assertFalse(list.contains(Thread.State.NEW));
        assertEquals(-1, list.indexOf(Thread.State.NEW));
        assertEquals(-1, list.lastIndexOf("SECONDS"));
        IndexOutOfBoundsException e = assertThrows(IndexOutOfBoundsException.class, () -> list.get(7));
        // The message comes from StringConcat.twoInts with the index, the size and the two
        // prefixes.
        assertEquals("index: 7, size: 7", e.getMessage());
        assertThrows(UnsupportedOperationException.class, () -> list.add(TimeUnit.DAYS));
        // A null array fails at construction rather than on first use.
        assertThrows(NullPointerException.class, () -> new EnumEntriesList(null));
    }

    @Test
    public void enumEntriesListSerializesAsItsEnumClass() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new EnumEntriesList(Thread.State.values()));
        }
        Object read = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(read instanceof EnumEntriesList);
        assertEquals(Arrays.asList(Thread.State.values()), read);
    }

    @Test
    public void fileUtilsReadsResolvesAndCreates() throws IOException {
        Path dir = folder.getRoot().toPath();
        Path file = dir.resolve("fa.txt");
        // The text is written as UTF-8 bytes with one newline, so both lines come back only if the
        // reader decodes UTF-8.
        Files.write(file, "سلام دنیا\nدوم".getBytes("UTF-8"));
        try (BufferedReader reader = FileUtils.openUtf8Reader(file)) {
            assertEquals("سلام دنیا", reader.readLine());
            assertEquals("دوم", reader.readLine());
        }
        // A relative path is resolved against the given base directory.
        assertEquals(dir.resolve("a/b.txt"), FileUtils.resolvePath("a/b.txt", dir));
        Path absolute = folder.newFile("abs").toPath().toAbsolutePath();
        // An absolute path comes back unchanged, whatever the base.
        assertEquals(absolute, FileUtils.resolvePath(absolute.toString(), dir.resolve("x")));

        // The file is not made through TemporaryFolder, which cleans up only what it creates, so
        // the finally block deletes it.
        Path temp = FileUtils.createTempFile(new FileAttribute[0]);
        try {
            assertTrue(temp.getFileName().toString().startsWith("tika-external2-"));
            // A new temporary file has no content.
            assertEquals(0, Files.size(temp));
        } finally {
            Files.delete(temp);
        }
    }
}
