import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin): puts the classes of the AARs on the class path, makes their res readable
 * by Debian's aapt (v1), then runs aapt over the app's res and the AARs' res to make R and the resources apk
 * that Robolectric reads. The app R is left non-final so that the app packages that use a bare R get a small
 * subclass of it.
 */
public class AarRes {
    static Map<String, String> arg = new HashMap<>();

    public static void main(String[] args) throws Exception {
        for (String a : args) {
            int i = a.indexOf('=');
            arg.put(a.substring(0, i), a.substring(i + 1));
        }
        Path work = Paths.get(arg.get("work"));
        List<Path> mainAars = unpack(Paths.get(arg.get("aars")), work.resolve("main"), Paths.get(arg.get("classes")));
        unpack(Paths.get(arg.get("testAars")), work.resolve("test"), Paths.get(arg.get("testClasses")));

        Set<String> fwAttrs = frameworkPublicAttrs();
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", arg.get("manifest"), "-I", arg.get("framework"), "-J", arg.get("gen"), "-F", arg.get("apk"),
                "-S", arg.get("res")));
        List<String> extra = new ArrayList<>();
        for (Path aar : mainAars) {
            Path res = aar.resolve("res");
            if (Files.isDirectory(res)) {
                fixRes(res, fwAttrs);
                cmd.add("-S");
                cmd.add(res.toString());
            }
            Path rtxt = aar.resolve("R.txt");
            if (Files.exists(rtxt) && Files.size(rtxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(aar.resolve("AndroidManifest.xml")));
                if (m.find()) extra.add(m.group(1));
            }
        }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", extra));
        Path gen = Paths.get(arg.get("gen"));
        deleteTree(gen);
        Files.createDirectories(gen);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        appPackageR(gen);
    }

    /** The app's R loses its final; each package named in rPackages gets an R that extends it. */
    static void appPackageR(Path gen) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(Paths.get(arg.get("manifest"))));
        m.find();
        String app = m.group(1);
        Path appR = gen.resolve(app.replace('.', '/')).resolve("R.java");
        Files.writeString(appR, Files.readString(appR).replace("public final class R {", "public class R {"));
        for (String pkg : arg.getOrDefault("rPackages", "").split("[,:\\s]+")) {
            if (pkg.isEmpty() || pkg.equals(app)) continue;
            Path dir = gen.resolve(pkg.replace('.', '/'));
            Files.createDirectories(dir);
            Files.writeString(dir.resolve("R.java"), "package " + pkg + ";\n\npublic final class R extends " + app + ".R {\n}\n");
        }
    }

    static List<Path> unpack(Path aars, Path work, Path classes) throws IOException {
        List<Path> out = new ArrayList<>();
        if (!Files.isDirectory(aars)) return out;
        List<Path> files;
        try (Stream<Path> s = Files.list(aars)) {
            files = s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Files.createDirectories(classes);
        for (Path aar : files) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = work.resolve(name);
            deleteTree(dir);
            unzip(Files.newInputStream(aar), dir, e -> true);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs"))) {
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(f -> f.toString().endsWith(".jar")).forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                unzip(Files.newInputStream(jar), classes,
                        e -> !e.startsWith("META-INF/") && !e.endsWith("module-info.class"));
            }
            out.add(dir);
        }
        return out;
    }

    interface Filter { boolean take(String entry); }

    static void unzip(InputStream in, Path dest, Filter filter) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                if (e.isDirectory() || !filter.take(e.getName())) continue;
                Path f = dest.resolve(e.getName()).normalize();
                if (!f.startsWith(dest)) continue;
                Files.createDirectories(f.getParent());
                Files.copy(zin, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static Set<String> frameworkPublicAttrs() throws Exception {
        Process p = new ProcessBuilder("aapt", "dump", "resources", arg.get("framework")).redirectErrorStream(true).start();
        Set<String> attrs = new HashSet<>();
        Pattern spec = Pattern.compile("spec resource 0x\\S+ android:attr/(\\w+): flags=0x40000000");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            String line;
            while ((line = r.readLine()) != null) {
                Matcher m = spec.matcher(line);
                if (m.find()) attrs.add(m.group(1));
            }
        }
        p.waitFor();
        return attrs;
    }

    /** Rewrites an AAR's res so that aapt v1 takes it (each rule answers an error aapt gave). */
    static void fixRes(Path res, Set<String> fwAttrs) throws IOException {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.collect(Collectors.toList());
        }
        Pattern newer = Pattern.compile(".*-v(\\d+)(-.*)?$");
        Map<String, String> macros = new HashMap<>();
        for (Path d : dirs) {
            Matcher m = newer.matcher(d.getFileName().toString());
            if (m.matches() && Integer.parseInt(m.group(1)) >= 30) deleteTree(d);
        }
        List<Path> xmls;
        try (Stream<Path> s = Files.walk(res)) {
            xmls = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        for (Path f : xmls) {
            Matcher m = macro.matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        Pattern androidAttr = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?name=\"android:(\\w+)\"[^>]*/>");
        Pattern styleItem = Pattern.compile("\\s*<item name=\"android:(\\w+)\"[^>]*>[^<]*</item>");
        Set<String> allStubs = new TreeSet<>();
        Pattern percent = Pattern.compile("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>");
        for (Path f : xmls) {
            String s = Files.readString(f);
            String t = s;
            boolean values = f.getParent().getFileName().toString().startsWith("values");
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            t = t.replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>");
            t = macro.matcher(t).replaceAll("");
            for (Map.Entry<String, String> e : macros.entrySet()) {
                t = t.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"")
                        .replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
            }
            if (!values) t = t.replace("\"@id/", "\"@+id/");
            t = percent.matcher(t).replaceAll("<item type=\"dimen\" format=\"fraction\" name=\"$1\">$2</item>");
            Set<String> stubs = new TreeSet<>();
            StringBuffer sb = new StringBuffer();
            Matcher am = androidAttr.matcher(t);
            while (am.find()) {
                String name = am.group(1);
                if (fwAttrs.contains(name)) {
                    am.appendReplacement(sb, Matcher.quoteReplacement("<attr name=\"android:" + name + "\"/>"));
                } else {
                    stubs.add(name);
                    am.appendReplacement(sb, Matcher.quoteReplacement("<attr name=\"android_" + name + "\"/>"));
                }
            }
            am.appendTail(sb);
            t = sb.toString();
            allStubs.addAll(stubs);
            sb = new StringBuffer();
            Matcher im = styleItem.matcher(t);
            while (im.find()) {
                im.appendReplacement(sb, fwAttrs.contains(im.group(1)) ? Matcher.quoteReplacement(im.group()) : "");
            }
            im.appendTail(sb);
            t = sb.toString();
            if (!t.equals(s)) Files.writeString(f, t);
        }
        if (!allStubs.isEmpty()) {
            StringBuilder b = new StringBuilder("<resources>\n");
            for (String name : allStubs) {
                b.append("    <attr name=\"android_").append(name)
                        .append("\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n");
            }
            Files.createDirectories(res.resolve("values"));
            Files.writeString(res.resolve("values/android_attr_stubs.xml"), b.append("</resources>\n").toString());
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }
}
