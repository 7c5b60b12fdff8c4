/*
 * Static helpers for file access: a UTF-8 buffered reader, resolving a name against a directory,
 * and creating a temp file in the default temp directory under a fixed prefix.
 */
package app.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;

public abstract class FileUtils {

    public static BufferedReader openUtf8Reader(Path file) throws IOException {
        return Files.newBufferedReader(file, StandardCharsets.UTF_8);
    }

    public static Path resolvePath(String name, Path tempDir) {
        return tempDir.resolve(name);
    }

    public static Path createTempFile(FileAttribute[] attrs) throws IOException {
        return Files.createTempFile("tika-external2-", "", attrs);
    }

}
