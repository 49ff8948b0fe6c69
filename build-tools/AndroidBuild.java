/*
 * Build step run by Maven (exec-maven-plugin, generate-sources) with Java's single-file launch:
 *   java build-tools/AndroidBuild.java <build directory>
 * 1. Puts the classes of the Android libraries that Maven copied to <build>/aars/{main,test} (classes.jar and
 *    libs/*.jar of each AAR) into <build>/classes and <build>/test-classes.
 * 2. Compiles src/main/res with the libraries' res by Debian's aapt (v1) against framework-res.apk into
 *    <build>/aapt/app.ap_ (read by Robolectric) and writes the libraries' R classes to
 *    <build>/generated-sources/aapt. The app's own R.java is tracked and kept: res/values/public.xml, generated
 *    here from R.java for every resource that src/main/res defines, gives each one the id that R.java holds.
 *    Library res is copied with the rewrites that aapt v1 needs (see rewrite()).
 */

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Turns the Maven-copied AARs into class files and aapt inputs, then runs aapt once. main() sends
 * each AAR through unpackClasses() and, for the main scope, through unpackRes(). unpackRes() also
 * adds the library's R package to a list. The first package in that list becomes --custom-package
 * and the rest become --extra-packages. Next, main() rebuilds app-res from src/main/res, writes
 * the shared ids folder and public.xml, and passes every resource folder to aapt in rank() order.
 * Stamp files (.aar-* in the classes folders, .done in each library folder) let later runs skip
 * AARs that were already unpacked.
 */
public class AndroidBuild {

    /**
     * Passed with -I so that android: attributes and framework resources resolve. The file must
     * exist at this absolute path on the build machine.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /** Libraries whose resources win over the others' (the most dependent first); the rest follow, core last. */
    static final List<String> FIRST = List.of("material", "appcompat", "appcompat-resources", "play-services-base",
            "play-services-basement", "constraintlayout", "recyclerview", "viewpager2", "fragment", "activity",
            "coordinatorlayout", "drawerlayout", "transition", "cardview");
    /**
     * Group 1 is the bare id name, so "@+id/btn_ok" yields "btn_ok". Besides word characters, the
     * class also allows '.', 'ñ' and 'Ñ'.
     */
    static final Pattern ID_REF = Pattern.compile("@\\+id/([A-Za-z0-9_.ñÑ]+)");
    /**
     * Group 1 is the tag, group 2 the type of an <item type="…">, and group 3 the name. The
     * pattern only matches when name= is the first attribute after the tag or type, and tags not
     * listed here (plurals, for example) are not matched.
     */
    static final Pattern VALUE = Pattern.compile(
            "<(string|color|dimen|style|string-array|integer-array|array|bool|integer|item type=\"(\\w+)\")\\s+name=\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        // The build directory argument is required; without it args[0] throws.
        Path build = Path.of(args[0]).toAbsolutePath();
        Path libRes = build.resolve("aar-res");
        Map<String, Path> libs = new LinkedHashMap<>();
        // Filled in AAR filename order, main scope only. At least one main library with an R.txt
        // is needed, because packages.get(0) below reads the first entry.
        List<String> packages = new ArrayList<>();
        for (String scope : List.of("main", "test")) {
            Path dir = build.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            // Classes of test-scope AARs go to test-classes so they stay off the main classpath.
            Path classes = build.resolve(scope.equals("main") ? "classes" : "test-classes");
            for (Path aar : list(dir)) {
                // Drops the version suffix: "appcompat-1.6.1.aar" becomes "appcompat" and
                // "core-ktx-1.9.0.aar" becomes "core-ktx". The result is the name that rank()
                // looks up.
                String name = aar.getFileName().toString().replaceFirst("-\\d[\\w.]*\\.aar$", "");
                unpackClasses(aar, classes);
                // Because && short-circuits, res is unpacked only for the main scope; test
                // libraries never reach aapt.
                if (scope.equals("main") && unpackRes(aar, libRes.resolve(name), packages)) {
                    libs.put(name, libRes.resolve(name));
                }
            }
        }
        Path appRes = build.resolve("app-res");
        // The copy is rebuilt from scratch so that files deleted from src/main/res do not linger.
        // "src/main/res" and the other relative paths resolve against the working directory, so
        // the step must run from the project root.
        deleteTree(appRes);
        copyTree(Path.of("src/main/res"), appRes);
        Path ids = libRes.resolve("zz-ids");
        // Runs after the libraries are unpacked and app-res is copied, because it scans both for
        // @+id names.
        writeIds(ids, appRes, libs.values());
        // public.xml goes into the app-res copy only; src/main/res is never written.
        writePublic(appRes, Path.of("src/main/java/com/jalroria/appgalgo/R.java"));

        List<String> order = new ArrayList<>(libs.keySet());
        // List.sort is stable, so libraries of equal rank (100) keep their filename order.
        order.sort(Comparator.comparingInt(AndroidBuild::rank));
        // aapt lets the first -S folder win on clashes, so the app's res overrides every library.
        // --non-constant-id makes the generated R fields non-final.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", "src/main/AndroidManifest.xml", "-I", FRAMEWORK, "-S", appRes.toString()));
        for (String lib : order) {
            cmd.add("-S");
            cmd.add(libs.get(lib).resolve("res").toString());
        }
        // The ids folder comes last, so it only declares ids that no earlier folder defines.
        cmd.add("-S");
        cmd.add(ids.toString());
        Path java = build.resolve("generated-sources/aapt");
        deleteTree(java);
        Files.createDirectories(java);
        Files.createDirectories(build.resolve("aapt"));
        // With --custom-package, the R classes come out under library package names instead of the
        // manifest's package. aapt writes one more copy for each package in the colon-separated
        // --extra-packages list.
        cmd.addAll(List.of("-J", java.toString(), "--custom-package", packages.get(0), "--extra-packages",
                String.join(":", packages.subList(1, packages.size())), "-F", build.resolve("aapt/app.ap_").toString()));
        // inheritIO sends aapt's output to Maven's log. waitFor blocks until aapt exits, and any
        // non-zero exit fails the build.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    /**
     * Returns the position in FIRST, 1000 for "core" and 100 for any other library. For example,
     * "material" is 0, "cardview" is 13 and "core-ktx" is 100.
     */
    static int rank(String lib) {
        int i = FIRST.indexOf(lib);
        return i >= 0 ? i : lib.equals("core") ? 1000 : 100;
    }

    static List<Path> list(Path dir) throws IOException {
        try (Stream<Path> s = Files.list(dir)) {
            // Sorting makes the processing order, and so the order of packages, the same on every
            // run.
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    static void unpackClasses(Path aar, Path classes) throws IOException {
        // The stamp is named after the AAR file, so an AAR with a new version in its filename is
        // unpacked again.
        Path stamp = classes.resolve(".aar-" + aar.getFileName());
        if (Files.exists(stamp)) {
            return;
        }
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : zip.stream().toList()) {
                if (e.getName().equals("classes.jar") || e.getName().matches("libs/[^/]+\\.jar")) {
                    // The nested jar is read as a stream straight from the AAR entry. Files.copy
                    // then copies only the current inner entry, because the stream ends at each
                    // entry's end.
                    try (ZipInputStream jar = new ZipInputStream(zip.getInputStream(e))) {
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            // Only class files are taken; other resources inside the jars are left
                            // out.
                            if (!c.isDirectory() && c.getName().endsWith(".class")) {
                                Path out = classes.resolve(c.getName());
                                Files.createDirectories(out.getParent());
                                Files.copy(jar, out, StandardCopyOption.REPLACE_EXISTING);
                            }
                        }
                    }
                }
            }
        }
        // Ensures the folder exists even when the AAR held no classes, so that writing the stamp
        // does not fail.
        Files.createDirectories(classes);
        // The stamp is written only after every entry is copied, so an interrupted unpack is
        // retried next time.
        Files.writeString(stamp, "");
    }

    /** Copies the AAR's res (rewritten for aapt v1); true when it has resources, whose R package is then listed. */
    static boolean unpackRes(Path aar, Path dest, List<String> packages) throws IOException {
        boolean hasR = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            ZipEntry r = zip.getEntry("R.txt");
            // An absent or empty R.txt means the library has no resources: it returns false and
            // records no package.
            hasR = r != null && r.getSize() != 0;
            if (!hasR) {
                return false;
            }
            String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(),
                    StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
            // The manifest must carry a package attribute; otherwise group(1) throws.
            m.find();
            // The package is added before the .done check, so cached libraries still reach
            // --custom-package and --extra-packages.
            packages.add(m.group(1));
            if (Files.exists(dest.resolve(".done"))) {
                return true;
            }
            // Clears any half-written copy left by an interrupted run.
            deleteTree(dest);
            for (ZipEntry e : zip.stream().toList()) {
                String name = e.getName();
                // Skips folders qualified -v30 to -v99: "values-v31" is dropped, while
                // "values-v21" and "drawable-v24" are kept.
                if (e.isDirectory() || !name.startsWith("res/") || name.split("/")[1].matches(".*-v([3-9]\\d).*")) {
                    continue;
                }
                Path out = dest.resolve(name);
                Files.createDirectories(out.getParent());
                try (InputStream in = zip.getInputStream(e)) {
                    // Only values XML needs rewriting; layouts, drawables and other files are
                    // copied byte for byte.
                    if (name.startsWith("res/values") && name.endsWith(".xml")) {
                        Files.writeString(out, rewrite(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
                    } else {
                        Files.copy(in, out);
                    }
                }
            }
        }
        // Creates res even when every entry was skipped, so the -S folder passed to aapt exists.
        Files.createDirectories(dest.resolve("res"));
        Files.writeString(dest.resolve(".done"), "");
        return true;
    }

    /** The library values that aapt v1 (API 29) rejects, written as it accepts them. */
    static String rewrite(String xml) {
        // Declares lStar as a local float attribute named android_lStar, because aapt v1 cannot
        // find android:lStar in the framework.
        xml = xml.replaceAll("<attr name=\"android:lStar\"\\s*/>", "<attr format=\"float\" name=\"android_lStar\"/>");
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        // Removes the format from declarations of android: attributes when format comes after the
        // name: <attr name="android:textSize" format="dimension"/> becomes <attr
        // name="android:textSize"/>.
        xml = Pattern.compile("(<attr[^>]*name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"").matcher(xml).replaceAll("$1");
        // Handles the same case with format written before the name.
        xml = Pattern.compile("(<attr)\\s+format=\"[^\"]*\"([^>]*name=\"android:[^\"]+\")").matcher(xml).replaceAll("$1$2");
        // A dimen whose value ends in % becomes a fraction item: <dimen name="x">50%</dimen>
        // becomes <item type="dimen" format="fraction" name="x">50%</item>.
        return xml.replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>",
                "<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
    }

    /** Every @+id/ name of the app and the libraries, declared in one values folder so forward references resolve. */
    static void writeIds(Path dir, Path appRes, Iterable<Path> libs) throws IOException {
        // A TreeSet removes duplicate names across the app and the libraries and writes them in
        // sorted order.
        Set<String> ids = new TreeSet<>();
        collectIds(appRes, ids);
        for (Path lib : libs) {
            collectIds(lib, ids);
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) {
            sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        }
        // aapt only reads values XML from a values folder inside the -S root.
        Files.createDirectories(dir.resolve("values"));
        Files.writeString(dir.resolve("values/ids.xml"), sb.append("</resources>\n").toString());
    }

    static void collectIds(Path root, Set<String> ids) throws IOException {
        for (Path f : xmlFiles(root)) {
            // Matches @+id/ anywhere in the file, including values files.
            Matcher m = ID_REF.matcher(Files.readString(f));
            while (m.find()) {
                ids.add(m.group(1));
            }
        }
    }

    /** public.xml: the id R.java gives to each resource that the app's res defines. */
    static void writePublic(Path res, Path rJava) throws IOException {
        // Keys are "type/fieldName" as they appear in R.java, and values are the resource names.
        // For example, style "Theme.App" is stored under "style/Theme_App" with value "Theme.App".
        Map<String, String> defined = new LinkedHashMap<>();
        for (Path f : xmlFiles(res)) {
            String folder = res.relativize(f).getName(0).toString();
            if (folder.startsWith("values")) {
                Matcher m = VALUE.matcher(Files.readString(f));
                while (m.find()) {
                    String type = m.group(2) != null ? m.group(2) : m.group(1);
                    // string-array, integer-array and array all share R's "array" class.
                    type = type.endsWith("array") ? "array" : type;
                    defined.put(type + "/" + m.group(3).replace('.', '_'), m.group(3));
                }
            }
            Matcher m = ID_REF.matcher(Files.readString(f));
            while (m.find()) {
                defined.put("id/" + m.group(1), m.group(1));
            }
        }
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).toList()) {
                String folder = res.relativize(f).getName(0).toString();
                if (!folder.startsWith("values")) {
                    // Strips the extension and any ".9": "ic_btn.9.png" becomes "ic_btn". Only
                    // extensions made of lowercase letters are stripped.
                    String name = f.getFileName().toString().replaceFirst("(\\.9)?\\.[a-z]+$", "");
                    // The folder's qualifiers are dropped, so "drawable-hdpi" becomes type
                    // "drawable".
                    defined.put(folder.replaceFirst("-.*", "") + "/" + name, name);
                }
            }
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // Holds the nested R class being read, line by line. A field belongs to the last "static
        // final class" seen above it.
        String type = null;
        Pattern clazz = Pattern.compile("static final class (\\w+)");
        // Only lines exactly of the form "public static int name = 0x…;" with lowercase hex match,
        // so int[] styleable fields are skipped.
        Pattern field = Pattern.compile("public static int ([\\w\u00f1\u00d1]+) = (0x[0-9a-f]+);");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = clazz.matcher(line);
            Matcher f = field.matcher(line);
            if (c.find()) {
                type = c.group(1);
            } else if (f.find() && defined.containsKey(type + "/" + f.group(1))) {
                sb.append("  <public type=\"").append(type).append("\" name=\"").append(defined.get(type + "/" + f.group(1)))
                        .append("\" id=\"").append(f.group(2)).append("\"/>\n");
            }
        }
        // Creates the values folder in case the app's res has none.
        Files.createDirectories(res.resolve("values"));
        Files.writeString(res.resolve("values/public.xml"), sb.append("</resources>\n").toString());
    }

    static List<Path> xmlFiles(Path root) throws IOException {
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> s = Files.walk(from)) {
            for (Path p : s.toList()) {
                // The relative path goes through toString so it can be resolved against a
                // different tree.
                Path out = to.resolve(from.relativize(p).toString());
                // Files.walk lists each directory before its contents, so directories exist before
                // their files are copied.
                if (Files.isDirectory(p)) {
                    Files.createDirectories(out);
                } else {
                    Files.copy(p, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> s = Files.walk(dir)) {
                // Reverse order puts every child before its parent, so each directory is empty
                // when it is deleted.
                for (Path p : s.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(p);
                }
            }
        }
    }
}
