/*
 * main runs as a single pass in a fixed order: it first extracts every AAR, filling the lists of
 * resource directories and library packages and the merged asset directory, then writes the merged
 * manifest, and only then runs aapt, because aapt needs all three. Within each scope the AARs are
 * handled in sorted file-name order, and the app's own assets come last, so on equal paths later
 * files overwrite earlier ones. After aapt, `ids` parses the generated and the committed R.java
 * for comparison, and the generated app R is then deleted. `write` is the shared file sink,
 * creating parent directories and replacing existing files.
 */
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * The build's Android step, run by Maven at generate-sources (java tools/AndroidBuild.java BASEDIR BUILDDIR):
 * unpacks the AARs that maven-dependency-plugin copied to BUILDDIR/aars/{compile,test} (classes onto the class
 * paths, res and assets for aapt), writes the merged manifest, runs aapt for the resource apk and the library R
 * classes, and checks that the committed R.java keeps the ids that aapt assigned.
 */
public class AndroidBuild {
    /**
     * Names the package whose R.java is checked, and replaces `${applicationId}` in the copied
     * test activities.
     */
    static final String APP_PACKAGE = "com.example.edsschein";
    /**
     * Passed to aapt as `-I`, the framework resources that app and library resources are linked
     * against.
     */
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path build = Path.of(args[1]);
        // Each AAR's resources go to aar-res/<AAR name>/res.
        Path resRoot = build.resolve("aar-res");
        Path assets = build.resolve("merged-assets");
        List<String> resDirs = new ArrayList<>();
        List<String> extraPackages = new ArrayList<>();
        StringBuilder testActivities = new StringBuilder();
        // Compile AARs come before test AARs, so the test ones are written later.
        for (String scope : new String[] {"compile", "test"}) {
            File[] aars = build.resolve("aars").resolve(scope).toFile().listFiles((d, n) -> n.endsWith(".aar"));
            // `listFiles` returns null when the scope's directory is missing, and that scope is
            // then skipped.
            if (aars == null) continue;
            // Sorting fixes the order of the resource directories, and which file wins when two
            // AARs contain the same path.
            Arrays.sort(aars);
            Path classes = build.resolve(scope.equals("test") ? "test-classes" : "classes");
            for (File aar : aars) {
                String name = aar.getName().replaceAll("\\.aar$", "");
                Path res = resRoot.resolve(name).resolve("res");
                try (ZipFile zip = new ZipFile(aar)) {
                    String manifest = text(zip, "AndroidManifest.xml");
                    String rTxt = text(zip, "R.txt");
                    Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    // `text` returns an empty string for a missing entry, so an AAR without a
                    // manifest, or with an empty R.txt, adds no extra package.
                    if (pkg.find() && !rTxt.isBlank()) extraPackages.add(pkg.group(1));
                    if (scope.equals("test")) {
                        // Matches either a self-closing `<activity …/>` or a full element up to
                        // the first `</activity>`, and DOTALL lets a match span several lines.
                        Matcher activity = Pattern.compile("<activity\\b(?:[^>]*/>|.*?</activity>)", Pattern.DOTALL)
                            .matcher(manifest);
                        while (activity.find()) testActivities.append("        ").append(activity.group()).append('\n');
                    }
                    for (ZipEntry entry : zip.stream().toList()) {
                        String path = entry.getName();
                        if (entry.isDirectory()) continue;
                        // classes.jar and every jar under libs/ are unpacked into the scope's
                        // class directory.
                        if (path.equals("classes.jar") || (path.startsWith("libs/") && path.endsWith(".jar"))) {
                            unjar(zip.getInputStream(entry).readAllBytes(), classes);
                        } else if (path.startsWith("res/")) {
                            byte[] bytes = zip.getInputStream(entry).readAllBytes();
                            // Only XML resources are rewritten, after being decoded as UTF-8.
                            if (path.endsWith(".xml")) bytes = mendForAapt1(new String(bytes, StandardCharsets.UTF_8));
                            // `res.getParent()` joined with the `res/…` entry path puts the file
                            // under aar-res/<AAR name>/res.
                            write(res.getParent().resolve(path), bytes);
                        } else if (path.startsWith("assets/")) {
                            write(assets.resolve(path.substring("assets/".length())), zip.getInputStream(entry).readAllBytes());
                        }
                    }
                }
                // Only AARs that actually contained resources add a `-S` directory.
                if (Files.isDirectory(res)) resDirs.add(res.toString());
            }
        }
        Path appAssets = base.resolve("src/main/assets");
        // App assets are copied after all AAR assets, so they replace AAR assets at the same path.
        if (Files.isDirectory(appAssets)) copyTree(appAssets, assets);
        // Ensures the `-A` directory exists even when no AAR or the app supplied assets.
        Files.createDirectories(assets);

        // The manifest for aapt and Robolectric: the app's own, plus the activities that the test libraries declare.
        // dataExtractionRules (API 31) is left out of this copy: aapt 1's API 29 framework has no such attribute.
        String appManifest = Files.readString(base.resolve("src/main/AndroidManifest.xml"))
            .replaceAll("\\s*android:dataExtractionRules=\"[^\"]*\"", "");
        // The activities are inserted before `</application>`, and if that tag is absent the
        // manifest is written without them.
        String merged = appManifest.replace("</application>", testActivities.toString().replace("${applicationId}", APP_PACKAGE)
            + "    </application>");
        Path mergedManifest = build.resolve("merged/AndroidManifest.xml");
        write(mergedManifest, merged.getBytes(StandardCharsets.UTF_8));

        Path gen = build.resolve("generated-sources/r");
        // Removes R classes left from an earlier run before aapt writes new ones.
        deleteTree(gen);
        Files.createDirectories(gen);
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
            "--no-version-vectors", "-M", mergedManifest.toString(), "-I", FRAMEWORK_RES,
            "-F", build.resolve("resources.ap_").toString(), "-J", gen.toString(), "-A", assets.toString(),
            "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) command.addAll(List.of("-S", dir));
        // aapt also writes an R class for each library package, listed colon-separated.
        command.addAll(List.of("--extra-packages", String.join(":", extraPackages)));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // `inheritIO` sends aapt's output to the build log, and a non-zero exit stops the build.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // R.java of the app stays the committed source file; aapt's copy only serves to check its ids.
        Path generatedAppR = gen.resolve(APP_PACKAGE.replace('.', '/')).resolve("R.java");
        Map<String, String> assigned = ids(Files.readString(generatedAppR));
        Map<String, String> committed = ids(Files.readString(base.resolve("src/main/java/" + APP_PACKAGE.replace('.', '/') + "/R.java")));
        for (Map.Entry<String, String> id : committed.entrySet()) {
            // `Long.decode` accepts both hex and decimal, so "0x7f010000" and "2130771968" count
            // as equal.
            long want = Long.decode(id.getValue());
            String got = assigned.get(id.getKey());
            // Only ids in the committed file are checked: extra ids from aapt are ignored, while
            // an id aapt lacks shows up as "null" in the message.
            if (got == null || Long.decode(got) != want) {
                throw new IllegalStateException("R." + id.getKey() + " is " + id.getValue() + " in R.java but aapt gave " + got);
            }
        }
        // After this, generated-sources/r holds only the library R classes.
        Files.delete(generatedAppR);
    }

    /** aapt 1 reads neither the short form of an id item nor attributes that its API 29 framework lacks. */
    static byte[] mendForAapt1(String xml) {
        // Turns `<id name="x"/>` into `<item type="id" name="x"/>` and drops empty `android:lStar`
        // declarations.
        String mended = xml.replaceAll("<id name=", "<item type=\"id\" name=")
            .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
        return mended.getBytes(StandardCharsets.UTF_8);
    }

    /** type.name to id, from an R.java (ids in decimal or hex). */
    static Map<String, String> ids(String rJava) {
        // The TreeMap keeps the keys in name order, so main checks the ids in that order.
        Map<String, String> ids = new TreeMap<>();
        String type = null;
        // Works line by line, with the last seen `class X {` deciding the prefix, so a field in
        // nested class `id` becomes "id.name".
        for (String line : rJava.split("\n")) {
            Matcher cls = Pattern.compile("class (\\w+)\\s*\\{").matcher(line);
            if (cls.find()) type = cls.group(1);
            // Requires a single int with a numeric literal, so `int[]` fields and values that are
            // not literals are skipped.
            Matcher field = Pattern.compile("\\bint (\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+);").matcher(line);
            // Fields found before any class declaration are ignored.
            if (field.find() && type != null) ids.put(type + "." + field.group(1), field.group(2));
        }
        return ids;
    }

    static String text(ZipFile zip, String name) throws IOException {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) return "";
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void unjar(byte[] jar, Path target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Skips directories and each jar's manifest, so none of those manifests land in
                // the class directory.
                if (entry.isDirectory() || entry.getName().equals("META-INF/MANIFEST.MF")) continue;
                // `readAllBytes` on a ZipInputStream reads only the current entry.
                write(target.resolve(entry.getName()), in.readAllBytes());
            }
        }
    }

    static void write(Path file, byte[] bytes) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, bytes);
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (var files = Files.walk(from)) {
            for (Path file : files.filter(Files::isRegularFile).toList()) {
                // Relativizing keeps each file's subdirectory path under the target.
                write(to.resolve(from.relativize(file).toString()), Files.readAllBytes(file));
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var files = Files.walk(dir)) {
            // Reverse lexical order puts each path ahead of its parent, so files and
            // subdirectories are deleted before the directory that holds them.
            for (Path file : files.sorted((a, b) -> b.compareTo(a)).toList()) Files.delete(file);
        }
    }
}
