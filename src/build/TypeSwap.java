import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;

/**
 * Build step after aapt: aapt 1 insists that resource type 0x01 is attr, while the code needs
 * anim there. The resources are built with anim at 0x02 and attr at 0x01; this swaps the two type
 * ids in resources.arsc (inside the apk) and in R.java. Usage: TypeSwap apk R.java
 */
public class TypeSwap {
    public static void main(String[] args) throws Exception {
        try (FileSystem zip = FileSystems.newFileSystem(URI.create("jar:" + Path.of(args[0]).toUri()),
                Map.of("noCompression", "true"))) {
            Path arsc = zip.getPath("resources.arsc");
            ByteBuffer table = ByteBuffer.wrap(Files.readAllBytes(arsc)).order(ByteOrder.LITTLE_ENDIAN);
            for (int chunk = table.getShort(2); chunk < table.capacity(); chunk += table.getInt(chunk + 4)) {
                if (table.getShort(chunk) != 0x0200) continue;
                // Package chunk: swap the first two names in its type string pool ...
                int names = chunk + table.getInt(chunk + 268) + 28;
                int first = table.getInt(names);
                table.putInt(names, table.getInt(names + 4)).putInt(names + 4, first);
                // ... and the id of each type spec (0x0202) and type (0x0201) chunk of 0x01 and 0x02.
                int end = chunk + table.getInt(chunk + 4);
                for (int child = chunk + table.getShort(chunk + 2); child < end; child += table.getInt(child + 4)) {
                    int type = table.getShort(child), id = table.get(child + 8);
                    if ((type == 0x0201 || type == 0x0202) && (id == 1 || id == 2)) table.put(child + 8, (byte) (3 - id));
                }
            }
            Files.write(arsc, table.array(), StandardOpenOption.TRUNCATE_EXISTING);
        }
        Path r = Path.of(args[1]);
        Files.writeString(r, Files.readString(r).replaceAll("0x7f01", "0x7f0X").replaceAll("0x7f02", "0x7f01")
                .replaceAll("0x7f0X", "0x7f02"));
    }
}
