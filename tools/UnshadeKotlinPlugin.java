import java.io.*;
import java.nio.file.*;
import java.util.zip.*;
import org.objectweb.asm.*;
import org.objectweb.asm.commons.*;

/**
 * The kotlin-android-extensions compiler plugin on Maven Central is built for
 * kotlin-compiler-embeddable (IntelliJ classes relocated to org.jetbrains.kotlin.com.intellij),
 * but kotlin-maven-plugin runs the plain kotlin-compiler (com.intellij). This rewrites the
 * jar's class references back to com.intellij so the Maven plugin can load it.
 * Run with the JDK's single-file launcher:  java -cp asm.jar:asm-commons.jar:asm-tree.jar UnshadeKotlinPlugin.java IN OUT
 */
public class UnshadeKotlinPlugin {
    static final String FROM = "org/jetbrains/kotlin/com/intellij/";
    static final String TO = "com/intellij/";

    public static void main(String[] args) throws IOException {
        Remapper remapper = new Remapper() {
            @Override public String map(String internalName) {
                return internalName.startsWith(FROM) ? TO + internalName.substring(FROM.length()) : internalName;
            }
        };
        Path out = Paths.get(args[1]);
        Path tmp = out.resolveSibling(out.getFileName() + ".tmp");
        try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(Paths.get(args[0]))));
             ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(Files.newOutputStream(tmp)))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] bytes = in.readAllBytes();
                if (e.getName().endsWith(".class")) {
                    ClassReader reader = new ClassReader(bytes);
                    ClassWriter writer = new ClassWriter(0);
                    reader.accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                zos.putNextEntry(new ZipEntry(e.getName()));
                zos.write(bytes);
                zos.closeEntry();
            }
        }
        Files.move(tmp, out, StandardCopyOption.REPLACE_EXISTING);
    }
}
