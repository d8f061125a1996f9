/*
 * Turns a folder of AAR archives into inputs a plain Java build can use. The classes mode extracts
 * their bytecode jars into one class folder. The res mode stages and patches each AAR's resources,
 * compiles them and the app's own res with aapt2, then links everything into a resource APK,
 * generated R sources and an R.txt symbol list. Its steps run in a fixed order: clear the work and
 * gen folders, read the framework's attribute names, process each AAR, compile the app last, then
 * link; any failing aapt2 call throws from run and stops the build.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper, run by the pom through the JDK's source launcher. Maven puts no AAR on a class path
 * and Debian's aapt2 (2.19, API 29) can't read the newest AAR resources, so:
 *   classes AAR_DIR OUT_DIR   unzips classes.jar and libs/*.jar of every AAR into OUT_DIR;
 *   res AAR_DIR WORK MANIFEST APP_RES FRAMEWORK_APK AAPT2 GEN_DIR OUT_APK MAX_API [ASSETS]
 *                             copies the AARs' res/, drops folders qualified above MAX_API, expands
 *                             macros, renames framework attrs MAX_API lacks, compiles each with
 *                             aapt2 and links them with the app's res into one table and final R ids.
 */
public class AarRes {

    /**
     * Any first argument other than "classes" selects res, which reads the remaining arguments by
     * position, so a missing one fails with an index exception.
     */
    public static void main(String[] args) throws Exception {
        if (args[0].equals("classes")) {
            classes(Paths.get(args[1]), Paths.get(args[2]));
        } else {
            res(args);
        }
    }

    /**
     * A missing folder yields an empty list, so either mode then does nothing; sorting makes the
     * file overwrite order and the overlay order repeatable.
     */
    static List<Path> aars(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    static void classes(Path aarDir, Path out) throws IOException {
        Files.createDirectories(out);
        for (Path aar : aars(aarDir)) {
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                        unjar(zip.getInputStream(e), out);
                    }
                }
            }
        }
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            String n = e.getName();
            // Kotlin module files are kept even under META-INF because the Kotlin compiler looks
            // them up there to resolve top-level declarations.
            if (e.isDirectory() || (n.startsWith("META-INF/") && !n.endsWith(".kotlin_module"))) continue;
            Path target = out.resolve(n);
            Files.createDirectories(target.getParent());
            // The copy reads only the current entry; a class present in two AARs ends up as the
            // copy from the later-sorted one.
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Only the last qualifier counts, because of the anchor: "values-night-v31" gives 31.
     */
    static final Pattern QUALIFIER_API = Pattern.compile("-v(\\d+)$");
    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
    static final Pattern STYLEABLE_ANDROID_ATTR = Pattern.compile("<attr name=\"android:(\\w+)\"\\s*/>");
    /**
     * The leading whitespace is part of the match, so a removed attribute takes its separating
     * space with it.
     */
    static final Pattern ANDROID_ATTR_USE = Pattern.compile("\\s+android:(\\w+)=\"[^\"]*\"");
    static final Pattern ITEM_ANDROID_ATTR = Pattern.compile("\\s*<item name=\"android:(\\w+)\">[^<]*</item>");

    static void res(String[] a) throws Exception {
        Path aarDir = Paths.get(a[1]), work = Paths.get(a[2]), manifest = Paths.get(a[3]), appRes = Paths.get(a[4]);
        String framework = a[5], aapt2 = a[6];
        Path gen = Paths.get(a[7]), apk = Paths.get(a[8]);
        // With MAX_API 29, res/values-v31 is skipped while res/values-v21 is kept.
        int maxApi = Integer.parseInt(a[9]);
        Path assets = a.length > 10 ? Paths.get(a[10]) : null;
        deleteTree(work);
        deleteTree(gen);
        Files.createDirectories(work.resolve("flat"));
        Files.createDirectories(gen);
        Set<String> frameworkAttrs = new HashSet<>();
        // Dump lines look like "resource 0x01xxxxxx attr/NAME"; the 0x01 package prefix limits the
        // set to framework attributes.
        Matcher fm = Pattern.compile("resource 0x01\\w+ attr/(\\w+)").matcher(run(List.of(aapt2, "dump", "resources", framework)));
        while (fm.find()) frameworkAttrs.add(fm.group(1));

        List<String> overlays = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Set<String> usedR = new HashSet<>();
        for (Path aar : aars(aarDir)) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path res = work.resolve("res").resolve(name);
            boolean hasRes = false;
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes(), "UTF-8"));
                        if (m.find()) packages.add(m.group(1));
                    } else if (n.equals("classes.jar")) {
                        ZipInputStream jar = new ZipInputStream(zip.getInputStream(e));
                        for (ZipEntry c; (c = jar.getNextEntry()) != null; ) {
                            if (!c.getName().endsWith(".class")) continue;
                            // ISO-8859-1 maps each byte to one char, so binary class files become
                            // searchable text without decoding errors; a class that names any R
                            // inner class such as com/x/R$string is kept whole for the package
                            // check.
                            String text = new String(jar.readAllBytes(), "ISO-8859-1");
                            if (text.contains("/R$")) usedR.add(text);
                        }
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        String folder = n.split("/")[1];
                        Matcher q = QUALIFIER_API.matcher(folder);
                        if (q.find() && Integer.parseInt(q.group(1)) > maxApi) continue;
                        Path target = res.resolve(n.substring(4));
                        Files.createDirectories(target.getParent());
                        // The work folder was just cleared, so this copy without REPLACE_EXISTING
                        // only fails if an archive lists the same entry twice.
                        Files.copy(zip.getInputStream(e), target);
                        hasRes = true;
                    }
                }
            }
            // An AAR without resources gets no compiled zip and no overlay, though its package can
            // still reach --extra-packages.
            if (!hasRes) continue;
            fixRes(res, frameworkAttrs);
            Path flat = work.resolve("flat").resolve(name + ".zip");
            run(List.of(aapt2, "compile", "--dir", res.toString(), "-o", flat.toString()));
            overlays.add(flat.toString());
        }
        Path appFlat = work.resolve("flat").resolve("app.zip");
        // The app is compiled and added last so that, as the final -R overlay, its resources take
        // precedence over same-named AAR resources.
        run(List.of(aapt2, "compile", "--dir", appRes.toString(), "-o", appFlat.toString()));
        overlays.add(appFlat.toString());
        // A package is kept only when some class text contains its slash form plus "/R$":
        // com.x.lib stays only if "com/x/lib/R$" appears, so R classes are generated just for
        // libraries whose code uses them.
        packages.removeIf(pkg -> usedR.stream().noneMatch(text -> text.contains(pkg.replace('.', '/') + "/R$")));

        List<String> link = new ArrayList<>(List.of(aapt2, "link", "-I", framework, "--manifest", manifest.toString(),
                "--auto-add-overlay", "--java", gen.toString(), "--output-text-symbols", work.resolve("R.txt").toString(),
                "-o", apk.toString()));
        if (!packages.isEmpty()) {
            link.add("--extra-packages");
            // aapt2 takes the extra packages as one colon-separated list.
            link.add(String.join(":", packages));
        }
        if (assets != null && Files.isDirectory(assets)) {
            link.add("-A");
            link.add(assets.toString());
        }
        for (String o : overlays) {
            link.add("-R");
            link.add(o);
        }
        run(link);
    }

    /** Expands macros and drops or renames what the API level of the framework table lacks. */
    static void fixRes(Path res, Set<String> frameworkAttrs) throws IOException {
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Map<String, String> macros = new HashMap<>();
        for (Path p : xmls) {
            Matcher m = MACRO.matcher(Files.readString(p));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path p : xmls) {
            // Macro definitions are stripped from every file, and macros gathered from all of this
            // AAR's files are inlined both in attribute values and in element text.
            String s = Files.readString(p), t = MACRO.matcher(s).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) {
                t = t.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"").replace(">@macro/" + e.getKey() + "<", ">" + e.getValue() + "<");
            }
            // A styleable entry for a framework attribute the table lacks, such as android:X,
            // becomes a locally defined attr android_X with a broad format instead of being
            // dropped.
            t = replace(STYLEABLE_ANDROID_ATTR, t, m -> frameworkAttrs.contains(m.group(1)) ? m.group()
                    : "<attr name=\"android_" + m.group(1) + "\" format=\"float|integer|boolean|color|dimension|fraction|string|reference\"/>");
            // XML attributes and style items that name unknown framework attributes are deleted
            // outright.
            t = replace(ANDROID_ATTR_USE, t, m -> frameworkAttrs.contains(m.group(1)) ? m.group() : "");
            t = replace(ITEM_ANDROID_ATTR, t, m -> frameworkAttrs.contains(m.group(1)) ? m.group() : "");
            // Only files whose text changed are rewritten.
            if (!t.equals(s)) Files.writeString(p, t);
        }
    }

    static String replace(Pattern p, String s, java.util.function.Function<Matcher, String> f) {
        Matcher m = p.matcher(s);
        StringBuilder b = new StringBuilder();
        while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(f.apply(m)));
        m.appendTail(b);
        return b.toString();
    }

    static String run(List<String> cmd) throws Exception {
        // Merging stderr into stdout lets one read collect all output without the process stalling
        // on an unread error pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        if (p.waitFor() != 0) {
            System.err.println(out);
            // The full output is printed first, so the exception names only the first four command
            // words.
            throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, Math.min(cmd.size(), 4))));
        }
        return out;
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse path order puts children before their parents, so each directory is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
