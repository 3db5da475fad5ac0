// Build step that pom.xml runs before compiling (java src/build/Prep.java <out> <compile AARs> <all AARs> <API base URLs>).
// It does for Maven what the Android Gradle plugin would do for the JVM tests:
// - unpacks each AAR to <out>/aar/<name> and merges its classes.jar and libs/*.jar into <out>/aar-main (compile AARs)
//   or <out>/aar-test (test-only AARs), the folders on kotlinc's and surefire's class paths;
// - merges src/main/AndroidManifest.xml with the AARs' manifests into <out>/AndroidManifest.xml;
// - runs Debian's aapt on src/main/res, src/main/assets and the AARs' res: <out>/gen (app and library R classes)
//   and <out>/resources.ap_;
// - writes <out>/gen/.../BuildConfig.java and Robolectric's com/android/tools/test_config.properties.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

public class Prep {
    static final String ANDROID = "http://schemas.android.com/apk/res/android";
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[0]);
        List<String> main = List.of(args[1].split(File.pathSeparator));
        List<Path> aars = new ArrayList<>();
        for (String aar : args[2].split(File.pathSeparator)) {
            aars.add(unpack(Paths.get(aar), out, out.resolve(main.contains(aar) ? "aar-main" : "aar-test")));
        }
        Files.createDirectories(out.resolve("native"));

        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new File("src/main/AndroidManifest.xml"));
        Element manifest = doc.getDocumentElement();
        Element application = (Element) manifest.getElementsByTagName("application").item(0);
        String pkg = manifest.getAttribute("package");
        Path merged = out.resolve("AndroidManifest.xml"), aaptManifest = out.resolve("aapt/AndroidManifest.xml");
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", aaptManifest.toString(), "-I", FRAMEWORK));
        if (Files.isDirectory(Paths.get("src/main/res"))) cmd.addAll(List.of("-S", "src/main/res"));
        if (Files.isDirectory(Paths.get("src/main/assets"))) cmd.addAll(List.of("-A", "src/main/assets"));
        Set<String> packages = new TreeSet<>();
        for (Path dir : aars) {
            if (Files.isDirectory(dir.resolve("res"))) cmd.addAll(List.of("-S", dir.resolve("res").toString()));
            Path m = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(m)) continue;
            String text = Files.readString(m).replace("${applicationId}", pkg);
            Element lib = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes("UTF-8"))).getDocumentElement();
            Path r = dir.resolve("R.txt");
            if (Files.exists(r) && Files.size(r) > 0) packages.add(lib.getAttribute("package"));
            for (Element e : children(lib)) {
                if (e.getTagName().endsWith("permission")) merge(manifest, application, e);
                if (e.getTagName().equals("application")) for (Element c : children(e)) merge(application, null, c);
            }
        }
        packages.remove(pkg);
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(merged.toFile()));
        // framework-res 29 knows no foregroundServiceType of API 34 (systemExempted): aapt gets a copy without it.
        Files.createDirectories(aaptManifest.getParent());
        Files.writeString(aaptManifest, Files.readString(merged).replaceAll(" android:foregroundServiceType=\"[^\"]*\"", ""));

        Path gen = out.resolve("gen");
        Files.createDirectories(gen);
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", gen.toString(),
                "-F", out.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path buildConfig = gen.resolve(pkg.replace('.', '/')).resolve("BuildConfig.java");
        StringBuilder urls = new StringBuilder();
        for (String url : args[3].split(",")) urls.append(urls.length() > 0 ? ", " : "").append('"').append(url.trim()).append('"');
        Files.writeString(buildConfig, "package " + pkg + ";\n\npublic final class BuildConfig {\n"
                + "    public static final boolean DEBUG = true;\n"
                + "    public static final String APPLICATION_ID = \"" + pkg + "\";\n"
                + "    public static final int VERSION_CODE = " + manifest.getAttributeNS(ANDROID, "versionCode") + ";\n"
                + "    public static final String VERSION_NAME = \"" + manifest.getAttributeNS(ANDROID, "versionName") + "\";\n"
                + "    public static final String[] API_BASE_URLS = {" + urls + "};\n}\n");

        Path config = out.resolve("aar-test/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + merged
                + "\nandroid_resource_apk=" + out.resolve("resources.ap_") + "\nandroid_custom_package=" + pkg + "\n");
    }

    /** Unpacks an AAR once: res (rewritten for aapt v1), manifest and R.txt to its folder, classes to {@code classes}. */
    static Path unpack(Path aar, Path out, Path classes) throws IOException {
        Path dir = out.resolve("aar").resolve(aar.getFileName().toString().replaceAll("\\.aar$", ""));
        if (Files.exists(dir.resolve(".done"))) return dir;
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) continue;
                if (name.equals("classes.jar") || name.startsWith("libs/") && name.endsWith(".jar")) {
                    extract(new ZipInputStream(zip), classes);
                } else if (name.startsWith("res/") || name.equals("AndroidManifest.xml") || name.equals("R.txt")) {
                    Path f = dir.resolve(name);
                    Files.createDirectories(f.getParent());
                    byte[] data = zip.readAllBytes();
                    if (name.startsWith("res/values")) {
                        // aapt v1 knows no <id name="x"/>, and framework-res 29 has no android:lStar (API 31).
                        data = new String(data, "UTF-8").replaceAll("<id name=", "<item type=\"id\" name=")
                                .replace("<attr name=\"android:lStar\"/>", "<attr format=\"float\" name=\"android_lStar\"/>")
                                .getBytes("UTF-8");
                    }
                    Files.write(f, data);
                }
            }
        }
        Files.createDirectories(dir);
        Files.createFile(dir.resolve(".done"));
        return dir;
    }

    /** Copies the entries of a jar read from inside the AAR; the outer stream stays open. */
    static void extract(ZipInputStream jar, Path to) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            if (e.isDirectory()) continue;
            Path f = to.resolve(e.getName());
            Files.createDirectories(f.getParent());
            Files.copy(jar, f, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Adds a library element to {@code parent}, or its children to the app's element of the same tag and name. */
    static void merge(Element parent, Element before, Element e) {
        String name = e.getAttributeNS(ANDROID, "name");
        for (Element mine : children(parent)) {
            if (mine.getTagName().equals(e.getTagName()) && mine.getAttributeNS(ANDROID, "name").equals(name)) {
                for (Element c : children(e)) mine.appendChild(adopt(mine, c));
                return;
            }
        }
        parent.insertBefore(adopt(parent, e), before);
    }

    /** A copy for the app's manifest, without the tools: attributes that only the Gradle merger reads. */
    static Node adopt(Element parent, Element e) {
        Element copy = (Element) parent.getOwnerDocument().importNode(e, true);
        strip(copy);
        NodeList all = copy.getElementsByTagName("*");
        for (int i = 0; i < all.getLength(); i++) strip((Element) all.item(i));
        return copy;
    }

    static void strip(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = attrs.getLength() - 1; i >= 0; i--) {
            Node a = attrs.item(i);
            if ("http://schemas.android.com/tools".equals(a.getNamespaceURI())) e.removeAttributeNode((Attr) a);
        }
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) list.add((Element) n);
        return list;
    }
}
