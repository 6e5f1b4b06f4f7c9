/*
 * Prepares a Maven build for Robolectric tests in one pass, and skips the pass when nothing has
 * changed. main reads the AAR and jar lists that Maven wrote and unpacks each AAR into target/aar.
 * It copies each AAR's classes into classes (main) or test-classes (test-only), and copyClasses
 * and renameClass add android.arch copies of the AndroidX lifecycle and arch-core classes. It then
 * removes duplicate attr definitions from the unpacked values XML, runs aapt over the app and
 * library res folders, and writes the Robolectric properties and then the stamp. The stamp is
 * written last, so any failure makes the next run redo every step.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven before compiling: unpacks the AARs that Maven resolved (their classes
 * into target/classes, test-only ones into target/test-classes), puts the AndroidX lifecycle and
 * arch-core classes on the classpath again under the android.arch names that support library 28
 * links against, runs aapt to make R and resources.ap_, and writes the file that tells Robolectric
 * where the manifest and the resources are.
 *
 * Usage: java build/Prep.java TARGET_DIR FRAMEWORK_RES_APK
 */
public class Prep {

    /**
     * Pairs of from and to prefixes, applied in order by renameText. The slash forms match
     * internal names and descriptors inside class files and jar entry paths:
     * androidx/lifecycle/LiveData becomes android/arch/lifecycle/LiveData. The dot forms match
     * names written with dots. Each to prefix differs in length from its from prefix (19 to 23
     * characters for lifecycle, 19 to 18 for core), so renamed constants change length.
     */
    static final String[][] RENAMES = {
            {"androidx/lifecycle/", "android/arch/lifecycle/"},
            {"androidx/arch/core/", "android/arch/core/"},
            {"androidx.lifecycle.", "android.arch.lifecycle."},
            {"androidx.arch.core.", "android.arch.core."}};

    public static void main(String[] args) throws Exception {
        // The arguments are not checked, so fewer than two throws ArrayIndexOutOfBoundsException.
        // The manifest and res paths are relative, so the program must run from the project root.
        File target = new File(args[0]);
        String framework = args[1];
        File classes = new File(target, "classes");
        File testClasses = new File(target, "test-classes");
        File aarDir = new File(target, "aar");
        File manifest = new File("src/main/AndroidManifest.xml");

        List<String> main = readList(new File(target, "aars-main.txt"));
        List<String> test = readList(new File(target, "aars-test.txt"));
        File stamp = new File(target, "prep.stamp");
        // The key joins both lists, so adding, removing or reordering any AAR or jar changes it
        // and forces a full run.
        String key = String.join(File.pathSeparator, main) + "\n" + String.join(File.pathSeparator, test);
        // Everything is skipped only when the stamp holds the same key and both the app's res tree
        // and its manifest are older than the stamp. newest walks the whole res tree, so a change
        // to any file in it counts.
        if (stamp.isFile() && new String(Files.readAllBytes(stamp.toPath()), StandardCharsets.UTF_8).equals(key)
                && newest(new File("src/main/res")) < stamp.lastModified()
                && manifest.lastModified() < stamp.lastModified()) {
            return;
        }

        // resDirs keeps the main AARs' non-empty res folders in list order. packages collects
        // their manifest packages in order and without duplicates, for aapt's --extra-packages.
        List<File> resDirs = new ArrayList<>();
        Set<String> packages = new LinkedHashSet<>();
        for (String path : main) {
            if (path.endsWith(".aar")) {
                File dir = unpackAar(new File(path), aarDir, classes);
                File res = new File(dir, "res");
                // An AAR with no res folder, or an empty one, adds no -S argument. list() cannot
                // be null here because isDirectory was checked first.
                if (res.isDirectory() && res.list().length > 0) {
                    resDirs.add(res);
                }
                packages.add(manifestPackage(new File(dir, "AndroidManifest.xml")));
            } else if (isRenamed(path)) {
                // Plain jars under androidx/lifecycle or androidx/arch/core are copied with
                // renamed copies added; other plain jars are not copied.
                copyClasses(new File(path), classes, true);
            }
        }
        for (String path : test) {
            // AARs already handled as main are skipped. Test-only AARs add classes to
            // test-classes, but their resources are not passed to aapt.
            if (path.endsWith(".aar") && !main.contains(path)) {
                unpackAar(new File(path), aarDir, testClasses);
            }
        }

        // aapt compiles the -S folders last-first and refuses an attr defined twice with other
        // formats (support 28 and AndroidX both define some): keep the first definition it sees.
        List<File> compileOrder = new ArrayList<>(resDirs);
        Collections.reverse(compileOrder);
        // defined is shared across every folder and file, so a duplicate is found across libraries
        // and not only within one file. Reversing the list puts the last -S folder first, so its
        // definition is the one that gets recorded.
        Set<String> defined = new HashSet<>();
        for (File res : compileOrder) {
            File[] dirs = res.listFiles();
            for (File dir : dirs) {
                // Only values* folders are scanned for attrs. The app's own src/main/res is never
                // rewritten.
                if (dir.getName().startsWith("values")) {
                    for (File xml : dir.listFiles()) {
                        neutraliseAttrs(xml, defined);
                    }
                }
            }
        }

        // -J puts the generated R.java files here, -m makes the package folders under it, and -F
        // writes the packaged resources to resources.ap_.
        File gen = new File(target, "generated-sources/r");
        gen.mkdirs();
        List<String> cmd = new ArrayList<>();
        // -f overwrites an existing output, --auto-add-overlay lets later -S folders add resources
        // the earlier ones lack, and -I links against the framework resources APK given as the
        // second argument.
        Collections.addAll(cmd, "aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.getPath(), "-I", framework, "-J", gen.getPath(),
                "-F", new File(target, "resources.ap_").getPath(), "-S", "src/main/res");
        for (File res : resDirs) {
            cmd.add("-S");
            cmd.add(res.getPath());
        }
        // The app's own package already gets its R from -M, so only the library packages are
        // listed, joined with colons.
        packages.remove(manifestPackage(manifest));
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        // inheritIO sends aapt's output to the build console; waitFor blocks until aapt exits.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            // Throwing here skips the stamp write, so the next build runs every step again.
            throw new IllegalStateException("aapt failed");
        }

        // Absolute paths keep the properties valid whatever working directory the tests run in.
        File config = new File(testClasses, "com/android/tools/test_config.properties");
        config.getParentFile().mkdirs();
        String props = "android_merged_manifest=" + manifest.getAbsolutePath() + "\n"
                + "android_resource_apk=" + new File(target, "resources.ap_").getAbsolutePath() + "\n"
                + "android_custom_package=" + manifestPackage(manifest) + "\n";
        Files.write(config.toPath(), props.getBytes(StandardCharsets.UTF_8));
        // Written last, so the stamp exists only after every earlier step has succeeded.
        Files.write(stamp.toPath(), key.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Splits the file's content on File.pathSeparator. A blank file gives an empty list because
     * the single empty piece is filtered out, and a missing file throws.
     */
    static List<String> readList(File file) throws IOException {
        List<String> list = new ArrayList<>();
        for (String path : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().split(File.pathSeparator)) {
            if (!path.isEmpty()) {
                list.add(path);
            }
        }
        return list;
    }

    /**
     * Returns the latest modification time of a file or anything below it, by depth-first
     * recursion. A missing path gives 0, because lastModified returns 0 and listFiles returns
     * null.
     */
    static long newest(File file) {
        long time = file.lastModified();
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                time = Math.max(time, newest(child));
            }
        }
        return time;
    }

    static boolean isRenamed(String path) {
        // Normalising the separator makes the check work with Windows paths too. A jar inside a
        // folder path .../androidx/lifecycle/... matches.
        String p = path.replace(File.separatorChar, '/');
        return p.contains("/androidx/lifecycle/") || p.contains("/androidx/arch/core/");
    }

    /** Extracts the AAR into aarDir/NAME and its classes.jar and libs/*.jar into classesDir. */
    static File unpackAar(File aar, File aarDir, File classesDir) throws IOException {
        // The folder is the AAR's file name without .aar, so foo.aar unpacks into aarDir/foo.
        File dir = new File(aarDir, aar.getName().replaceAll("\\.aar$", ""));
        unzip(aar, dir);
        File jar = new File(dir, "classes.jar");
        if (jar.isFile()) {
            // Only classes.jar gets renamed copies; jars under libs are copied as they are.
            copyClasses(jar, classesDir, isRenamed(aar.getPath()));
        }
        // listFiles returns null when there is no libs folder, so AARs without bundled jars skip
        // the loop.
        File[] libs = new File(dir, "libs").listFiles();
        if (libs != null) {
            for (File lib : libs) {
                if (lib.getName().endsWith(".jar")) {
                    copyClasses(lib, classesDir, false);
                }
            }
        }
        return dir;
    }

    static void unzip(File zip, File dir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            // Directory entries are skipped because write creates parent folders itself. Existing
            // files are overwritten, so unpacking over an earlier run works.
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                if (!e.isDirectory()) {
                    write(new File(dir, e.getName()), readAll(in));
                }
            }
        }
    }

    /** Copies the .class files of a jar; with rename, also a copy under the android.arch names. */
    static void copyClasses(File jar, File classesDir, boolean rename) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar.toPath()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Only .class entries are copied; resources and META-INF files in the jar are
                // ignored.
                if (e.isDirectory() || !e.getName().endsWith(".class")) {
                    continue;
                }
                byte[] bytes = readAll(in);
                write(new File(classesDir, e.getName()), bytes);
                if (rename) {
                    // The original stays under its androidx path and a second copy is written
                    // under the renamed path, so both names are on the classpath.
                    write(new File(classesDir, renameText(e.getName())), renameClass(bytes));
                }
            }
        }
    }

    /**
     * Plain substring replacement renames a prefix wherever it appears, including inside
     * descriptors such as Landroidx/lifecycle/LiveData;.
     */
    static String renameText(String s) {
        for (String[] r : RENAMES) {
            s = s.replace(r[0], r[1]);
        }
        return s;
    }

    /** Rewrites the class file's UTF-8 constants, the only place class and package names live. */
    static byte[] renameClass(byte[] b) {
        // Follows the JVM class file layout: 4-byte magic, 2-byte minor and major versions, then
        // the 2-byte constant pool count at offset 8. The first 10 bytes are copied unchanged and
        // the pool is rebuilt entry by entry. The rest of the file is copied as is, since it
        // refers to constants only by index.
        ByteArrayOutputStream out = new ByteArrayOutputStream(b.length + 256);
        out.write(b, 0, 10);
        int count = u2(b, 8);
        int pos = 10;
        // Pool indices run from 1 to count-1.
        for (int i = 1; i < count; i++) {
            int tag = b[pos] & 0xff;
            int size;
            switch (tag) {
                case 1:
                    int len = u2(b, pos + 1);
                    // ISO-8859-1 maps each byte to one char and back, so the modified UTF-8 bytes
                    // stay unchanged outside the ASCII prefixes being replaced.
                    String text = new String(b, pos + 3, len, StandardCharsets.ISO_8859_1);
                    byte[] renamed = renameText(text).getBytes(StandardCharsets.ISO_8859_1);
                    out.write(1);
                    // The new length is written big-endian: the 27-byte
                    // androidx/lifecycle/LiveData becomes the 31-byte
                    // android/arch/lifecycle/LiveData.
                    out.write(renamed.length >> 8);
                    out.write(renamed.length & 0xff);
                    out.write(renamed, 0, renamed.length);
                    pos += 3 + len;
                    continue;
                // Sizes count the tag byte plus the payload: a 2-byte index for these tags, a kind
                // byte and an index for MethodHandle, and 4 bytes for Integer, Float, the refs,
                // NameAndType and the dynamic entries.
                case 7: case 8: case 16: case 19: case 20: size = 3; break;
                case 15: size = 4; break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18: size = 5; break;
                // Long and Double take two pool slots, so the index skips one.
                case 5: case 6: size = 9; i++; break;
                // With an unknown tag the entry size is unknown and the rest of the pool cannot be
                // walked, so the build stops.
                default: throw new IllegalStateException("constant tag " + tag);
            }
            out.write(b, pos, size);
            pos += size;
        }
        out.write(b, pos, b.length - pos);
        return out.toByteArray();
    }

    static int u2(byte[] b, int pos) {
        // Reads an unsigned big-endian 16-bit value; masking with 0xff stops sign extension of
        // bytes above 127.
        return ((b[pos] & 0xff) << 8) | (b[pos + 1] & 0xff);
    }

    /**
     * Group 1 holds the tag's attributes and group 3 the body, which is null for a self-closing
     * tag. DOTALL lets a body span lines, and the lazy match stops at the first </attr>.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\s([^>]*?)(/>|>(.*?)</attr>)", Pattern.DOTALL);
    static final Pattern NAME = Pattern.compile("name=\"([^\"]+)\"");

    /**
     * Drops a later top-level definition of an attr already defined, and turns one inside a
     * declare-styleable into a plain reference.
     */
    static void neutraliseAttrs(File xml, Set<String> defined) throws IOException {
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        if (!text.contains("<attr")) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        Matcher m = ATTR.matcher(text);
        int last = 0;
        boolean changed = false;
        while (m.find()) {
            Matcher n = NAME.matcher(m.group(1));
            // An attr without a name is left as it is.
            if (!n.find()) {
                continue;
            }
            String name = n.group(1);
            // A format attribute, or child elements such as enum or flag, makes it a definition. A
            // bare <attr name="x"/> is a reference and is neither changed nor recorded.
            boolean definition = m.group(1).contains("format=") || (m.group(3) != null && m.group(3).contains("<"));
            if (name.startsWith("android:") || !definition) {
                continue;
            }
            // The first definition of a name is kept and recorded; only later ones are rewritten.
            if (defined.add(name)) {
                continue;
            }
            // The attr is inside a styleable when the nearest <declare-styleable before it comes
            // after the nearest closing tag. When neither is present, both are -1 and the attr
            // counts as top-level.
            boolean inStyleable = text.lastIndexOf("<declare-styleable", m.start()) > text.lastIndexOf("</declare-styleable>", m.start());
            sb.append(text, last, m.start());
            if (inStyleable) {
                // Inside a styleable, a repeated <attr name="x" format="color"/> becomes <attr
                // name="x"/>; at top level it is removed entirely.
                sb.append("<attr name=\"").append(name).append("\"/>");
            }
            // last moves past the consumed match, so the next copy resumes after it.
            last = m.end();
            changed = true;
        }
        // The file is rewritten only when something changed, with the text after the last match
        // appended.
        if (changed) {
            sb.append(text.substring(last));
            Files.write(xml.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * Takes the first package="..." in the file; a manifest without one stops the build.
     */
    static String manifestPackage(File manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                new String(Files.readAllBytes(manifest.toPath()), StandardCharsets.UTF_8));
        if (!m.find()) {
            throw new IllegalStateException("no package in " + manifest);
        }
        return m.group(1);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        // Reads until read returns -1. On a ZipInputStream that is the end of the current entry,
        // so each call returns one entry's bytes.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static void write(File file, byte[] bytes) throws IOException {
        // Creates any missing parent folders and overwrites an existing file.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }
}
