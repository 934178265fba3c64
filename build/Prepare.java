/*
 * Prepares the resources and class path that the tests run against, in one pass. main unpacks
 * every library archive in the two folders and gathers the resource folders and R.txt symbol lists
 * of the main ones. It then runs aapt once over the app's and the libraries' resources, which
 * yields a single resource apk and the app's R.java. Each library R can only be written after
 * that, because writeLibraryR keeps only the names readAppR found in the app's R and points every
 * field at the app's constant. All outputs go under the target folder given as the third argument.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step run by Maven at generate-sources (java build/Prepare.java aarDir testAarDir target).
 * Unpacks the library AARs' classes into the class path, compiles the app's and the libraries'
 * resources with Debian's aapt into one resource apk, writes each library's R from its R.txt with
 * the app's ids, and writes the properties file through which Robolectric finds them.
 */
public class Prepare {

    /**
     * The package of the generated app R; readAppR's input path and every library R field's
     * initializer are derived from it.
     */
    static final String APP_PACKAGE = "com.dralavo.frasesdemotivacao";
    /**
     * Passed to aapt with -I so the android: resources and attributes the app's resources
     * reference can be resolved.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path aars = Paths.get(args[0]);
        Path testAars = Paths.get(args[1]);
        // Made absolute so the paths handed to aapt and written to the properties file stay valid
        // wherever they are read from.
        Path target = Paths.get(args[2]).toAbsolutePath();
        Path classes = target.resolve("classes");
        Path resRoot = target.resolve("aar-res");
        Path rDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");

        // -m makes aapt write R.java into package folders under -J, and --auto-add-overlay lets
        // the later -S folders add resources the app lacks; the app's res is listed first, so on a
        // name clash its value takes precedence.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "-M", "src/main/AndroidManifest.xml", "-S", "src/main/res"));
        // Library package to its R.txt; putIfAbsent keeps the first archive in sorted file-name
        // order when two declare the same package.
        Map<String, Path> libraryRTxt = new HashMap<>();
        for (Path aar : list(aars)) {
            // Each archive gets its own folder named after the file without .aar, e.g. lib-1.0.aar
            // unpacks to aar-res/lib-1.0.
            Path out = resRoot.resolve(aar.getFileName().toString().replace(".aar", ""));
            String manifest = unpackAar(aar, classes, out);
            Path res = out.resolve("res");
            if (Files.isDirectory(res)) {
                // Rewritten in place before aapt reads it; an archive without res/ adds no -S.
                fixResources(res);
                aapt.add("-S");
                aapt.add(res.toString());
            }
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // unpackAar always writes an empty R.txt first, so size 0 means the archive carried
            // none or an empty one, and such a library gets no R.
            if (m.find() && Files.size(out.resolve("R.txt")) > 0) {
                libraryRTxt.putIfAbsent(m.group(1), out.resolve("R.txt"));
            }
        }
        // Test-only archives add classes to test-classes only; their resources land in one shared
        // folder that is never passed to aapt.
        for (Path aar : list(testAars)) {
            unpackAar(aar, target.resolve("test-classes"), resRoot.resolve("test"));
        }

        Files.createDirectories(rDir);
        aapt.addAll(List.of("-A", "src/main/assets", "-I", FRAMEWORK, "-F", apk.toString(), "-J", rDir.toString()));
        // inheritIO shows aapt's output in the build log; a nonzero exit stops the build before
        // any library R or properties file is written.
        Process process = new ProcessBuilder(aapt).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Map<String, Set<String>> appIds = readAppR(rDir.resolve(APP_PACKAGE.replace('.', '/') + "/R.java"));
        for (Map.Entry<String, Path> library : libraryRTxt.entrySet()) {
            // A library with the app's own package is skipped, since its R would overwrite the
            // app's R.java at the same path.
            if (!library.getKey().equals(APP_PACKAGE)) {
                writeLibraryR(library.getKey(), library.getValue(), appIds, rDir);
            }
        }

        Path config = target.resolve("generated-test-resources/robolectric/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The three keys give the absolute manifest path, the apk aapt built and the package whose
        // R holds the ids.
        Files.writeString(config, "android_merged_manifest=" + Paths.get("src/main/AndroidManifest.xml").toAbsolutePath()
                + "\nandroid_resource_apk=" + apk + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * Lists only .aar files, sorted so that the unpack order, and which duplicate class or R.txt
     * wins, is the same on every run; a missing folder gives an empty list.
     */
    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /**
     * Unpacks the AAR's jars into classes and its res/ and R.txt into out; returns its manifest.
     */
    static String unpackAar(Path aar, Path classes, Path out) throws IOException {
        // Stays empty when the archive has no manifest, so main's package regex finds no match.
        String manifest = "";
        Files.createDirectories(out);
        // Created or truncated up front, so a rerun never keeps a stale R.txt and main can always
        // read its size.
        Files.writeString(out.resolve("R.txt"), "");
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    // The embedded jar is read as a nested zip straight from the current entry,
                    // without a temporary file; a later jar overwrites classes of the same name.
                    unzip(new ZipInputStream(zip), classes);
                } else if (name.startsWith("res/") || name.equals("R.txt")) {
                    Path file = out.resolve(name);
                    Files.createDirectories(file.getParent());
                    // Copies only the current entry's bytes, because ZipInputStream reports end of
                    // stream at the end of each entry.
                    Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
                } else if (name.equals("AndroidManifest.xml")) {
                    manifest = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                }
            }
        }
        return manifest;
    }

    /**
     * Unpacks a jar's classes; the stream is left open, as it belongs to the enclosing AAR.
     */
    static void unzip(ZipInputStream jar, Path classes) throws IOException {
        for (ZipEntry entry; (entry = jar.getNextEntry()) != null; ) {
            // META-INF entries are skipped so jar manifests and signature files don't pile up in
            // the shared classes folder.
            if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                continue;
            }
            Path file = classes.resolve(entry.getName());
            Files.createDirectories(file.getParent());
            Files.copy((InputStream) jar, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Rewrites what Debian's aapt v1 rejects in newer library resources.
     */
    static void fixResources(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".xml")).toList()) {
                String xml = Files.readString(file);
                // Three rewrites: a bare <id name="x"/> becomes <item type="id" name="x"/>, and
                // the format is removed from <attr> declarations of android: attributes, whether
                // it comes after or before name.
                String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr\\s+format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1");
                // In layout folders (layout, layout-land and the like), @id/x references become
                // @+id/x, so an id first used in a layout is declared there.
                if (file.getParent().getFileName().toString().startsWith("layout")) {
                    fixed = fixed.replace("\"@id/", "\"@+id/");
                }
                if (!fixed.equals(xml)) {
                    Files.writeString(file, fixed);
                }
            }
        }
    }

    /**
     * Reads the field names of each resource type in the app's R.
     */
    static Map<String, Set<String>> readAppR(Path appR) throws IOException {
        Map<String, Set<String>> ids = new HashMap<>();
        // The nested class named by the last type line; each later field line, including int[]
        // styleable arrays, adds its name to it, and field lines before any class are ignored.
        Set<String> current = null;
        Pattern type = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int(?:\\[\\])? (\\w+)");
        for (String line : Files.readAllLines(appR)) {
            Matcher t = type.matcher(line);
            Matcher f = field.matcher(line);
            if (t.find()) {
                current = ids.computeIfAbsent(t.group(1), k -> new HashSet<>());
            } else if (f.find() && current != null) {
                current.add(f.group(1));
            }
        }
        return ids;
    }

    /**
     * Writes a library's R whose fields take the app's values; names the app's R lacks are skipped.
     */
    static void writeLibraryR(String pkg, Path rTxt, Map<String, Set<String>> appIds, Path rDir) throws IOException {
        Map<String, Set<String>> fields = new HashMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] parts = line.split(" ");
            // R.txt lines read as java type, resource type, name, then a value, e.g. int string
            // app_name followed by its id; a line is kept only when the app's R has that name, so
            // every generated reference compiles.
            if (parts.length >= 3 && appIds.getOrDefault(parts[1], Set.of()).contains(parts[2])) {
                // Stored as "int[] ActionBar" style strings in a TreeSet, so the fields come out
                // sorted and duplicates collapse.
                fields.computeIfAbsent(parts[1], k -> new TreeSet<>()).add(parts[0] + " " + parts[2]);
            }
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, Set<String>> type : fields.entrySet()) {
            java.append("  public static final class ").append(type.getKey()).append(" {\n");
            for (String field : type.getValue()) {
                String name = field.substring(field.indexOf(' ') + 1);
                // e.g. public static final int app_name = <app package>.R.string.app_name;, so
                // library code sees the ids aapt assigned in the merged apk.
                java.append("    public static final ").append(field).append(" = ").append(APP_PACKAGE)
                        .append(".R.").append(type.getKey()).append('.').append(name).append(";\n");
            }
            java.append("  }\n");
        }
        Path file = rDir.resolve(pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(file.getParent());
        // Types with no surviving fields are left out; a library whose names all miss still gets
        // an empty R class.
        Files.writeString(file, java.append("}\n"));
    }
}
