/*
 * Generates Kotlin source that gives each view id in an Android project's layout XML a typed
 * property. main reads every layout directory under the resource folder, parses each file, and
 * merges its ids into one sorted map from layout name to id to view class. collect walks the
 * element tree and uses viewClass to resolve each tag to a class. main then writes one Kotlin file
 * per receiver group for each layout, optionally only for layouts that importedLayouts finds
 * referenced in Kotlin sources.
 */
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Stream;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Source stand-in for the removed kotlin-android-extensions "synthetic" views.
 *
 * For every res/layout*&#47;NAME.xml it writes package kotlinx.android.synthetic.main.NAME (Activity,
 * Fragment, Dialog, View and LayoutContainer receivers) and kotlinx.android.synthetic.main.NAME.view
 * (View receiver), one property per android:id="@+id/x", typed with the view's class, so that
 * 1.3-era imports such as kotlinx.android.synthetic.main.activity_main.* compile on any Kotlin.
 * No caching: each access is a findViewById.
 *
 * Run with the JDK's single-file launcher: java SyntheticShim.java RES_DIR OUT_DIR APP_PACKAGE [SRC_DIR]
 * With SRC_DIR, only the layouts that its sources import are written (a layout of a screen that is
 * left out of the build may name view classes that are left out too).
 */
public class SyntheticShim {
    /**
     * Bare tag names that belong to android.view instead of android.widget; viewClass checks this
     * before falling back to android.widget.
     */
    static final Set<String> VIEW_PKG = Set.of("View", "ViewGroup", "ViewStub", "SurfaceView", "TextureView");
    /**
     * Kotlin hard keywords. An id equal to one of them is emitted in backticks, so an id "in"
     * becomes the property `in`, which Kotlin accepts.
     */
    static final Set<String> KEYWORDS = Set.of("as", "break", "class", "continue", "do", "else", "false", "for",
            "fun", "if", "in", "interface", "is", "null", "object", "package", "return", "super", "this", "throw",
            "true", "try", "typealias", "typeof", "val", "var", "when", "while");

    public static void main(String[] args) throws Exception {
        // Arguments are positional. With fewer than three, an ArrayIndexOutOfBoundsException ends
        // the run before anything is written.
        Path res = Paths.get(args[0]);
        Path out = Paths.get(args[1]);
        // With the package a.b this gives a.b.R, so every getter refers to a.b.R.id.NAME.
        String appR = args[2] + ".R";
        // null means no filter. An empty set, from a missing source folder or one with no matching
        // imports, means no layout files are written, only LayoutContainer.
        Set<String> imported = args.length > 3 ? importedLayouts(Paths.get(args[3])) : null;
        // TreeMaps keep layouts and ids sorted, so the generated files come out in the same order
        // on every run.
        Map<String, Map<String, String>> layouts = new TreeMap<>();   // layout -> id -> view class
        if (Files.isDirectory(res)) {
            try (Stream<Path> dirs = Files.list(res)) {
                // Matches every child of the resource folder whose name starts with "layout", such
                // as layout, layout-land or layout-sw600dp. The same file name in several of them
                // lands in one map entry.
                for (Path dir : (Iterable<Path>) dirs.filter(d -> d.getFileName().toString().startsWith("layout"))::iterator) {
                    try (Stream<Path> files = Files.list(dir)) {
                        for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                            String name = f.getFileName().toString().replaceFirst("\\.xml$", "");
                            // computeIfAbsent hands every qualifier variant of a layout the same
                            // id map, which lets collect see when an id has different classes in
                            // different variants.
                            collect(parse(f), layouts.computeIfAbsent(name, k -> new TreeMap<>()));
                        }
                    }
                }
            }
        }
        // Written on every run, even when no layouts are found, because the LayoutContainer
        // receivers below refer to this interface.
        write(out.resolve("kotlinx/android/extensions/LayoutContainer.kt"),
                "package kotlinx.android.extensions\n\ninterface LayoutContainer {\n    val containerView: android.view.View?\n}\n");
        for (Map.Entry<String, Map<String, String>> e : layouts.entrySet()) {
            String layout = e.getKey();
            // Layouts skipped here are still counted in the total printed at the end.
            if (imported != null && !imported.contains(layout)) continue;
            // The main package holds the Activity, Fragment, Dialog and LayoutContainer receivers.
            // The .view subpackage below holds only the View receiver, so the two can be imported
            // separately.
            StringBuilder main = new StringBuilder("@file:Suppress(\"unused\", \"NOTHING_TO_INLINE\")\npackage kotlinx.android.synthetic.main." + layout + "\n\n");
            StringBuilder view = new StringBuilder("@file:Suppress(\"unused\")\npackage kotlinx.android.synthetic.main." + layout + ".view\n\n");
            for (Map.Entry<String, String> v : e.getValue().entrySet()) {
                String id = v.getKey(), type = v.getValue();
                String prop = KEYWORDS.contains(id) ? "`" + id + "`" : id;
                String rid = appR + ".id." + id;
                main.append("inline val android.app.Activity.").append(prop).append(": ").append(type)
                        .append(" get() = findViewById<").append(type).append(">(").append(rid).append(")\n");
                // view!! throws a NullPointerException when the property is read while the
                // fragment has no view, for example before onCreateView has returned.
                main.append("inline val androidx.fragment.app.Fragment.").append(prop).append(": ").append(type)
                        .append(" get() = view!!.findViewById<").append(type).append(">(").append(rid).append(")\n");
                main.append("inline val android.app.Dialog.").append(prop).append(": ").append(type)
                        .append(" get() = findViewById<").append(type).append(">(").append(rid).append(")\n");
                // containerView!! likewise throws when the container has no view yet.
                main.append("inline val kotlinx.android.extensions.LayoutContainer.").append(prop).append(": ").append(type)
                        .append(" get() = containerView!!.findViewById<").append(type).append(">(").append(rid).append(")\n");
                view.append("inline val android.view.View.").append(prop).append(": ").append(type)
                        .append(" get() = findViewById<").append(type).append(">(").append(rid).append(")\n");
            }
            // The folder path mirrors the package name, giving main/NAME/Synthetic.kt and
            // main/NAME/view/Synthetic.kt.
            write(out.resolve("kotlinx/android/synthetic/main/" + layout + "/Synthetic.kt"), main.toString());
            write(out.resolve("kotlinx/android/synthetic/main/" + layout + "/view/Synthetic.kt"), view.toString());
        }
        // This counts every layout found, including those the import filter skipped.
        System.out.println("synthetic-shim: " + layouts.size() + " layouts");
    }

    /**
     * \w+ stops at the next dot. So both kotlinx.android.synthetic.main.activity_main.* and
     * kotlinx.android.synthetic.main.activity_main.view.* yield activity_main. The pattern matches
     * anywhere in each .kt file's text, comments included.
     */
    static Set<String> importedLayouts(Path src) throws IOException {
        Set<String> names = new java.util.HashSet<>();
        if (!Files.isDirectory(src)) return names;
        java.util.regex.Pattern p = java.util.regex.Pattern.compile("kotlinx\\.android\\.synthetic\\.main\\.(\\w+)");
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(x -> x.toString().endsWith(".kt"))::iterator) {
                java.util.regex.Matcher m = p.matcher(Files.readString(f));
                while (m.find()) names.add(m.group(1));
            }
        }
        return names;
    }

    static Element parse(Path f) throws Exception {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets collect find android:id by the namespace URI, whatever prefix
        // the file binds to it.
        dbf.setNamespaceAware(true);
        return dbf.newDocumentBuilder().parse(f.toFile()).getDocumentElement();
    }

    static void collect(Element el, Map<String, String> ids) {
        String id = el.getAttributeNS("http://schemas.android.com/apk/res/android", "id");
        if (id.startsWith("@+id/") || id.startsWith("@id/")) {
            String name = id.substring(id.indexOf('/') + 1);
            String cls = viewClass(el);
            String prev = ids.get(name);
            ids.put(name, prev == null || prev.equals(cls) ? cls : "android.view.View"); // differs between configs
        }
        // Text and comment nodes are skipped; only element children are visited.
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) collect((Element) n, ids);
        }
    }

    /**
     * Examples: "TextView" gives android.widget.TextView and "SurfaceView" gives
     * android.view.SurfaceView. "a.b.Outer$Inner" becomes "a.b.Outer.Inner", Kotlin's form for a
     * nested class. <view class="..."> uses its class attribute, and an absent attribute reads as
     * "", which falls to android.view.View.
     */
    static String viewClass(Element el) {
        String tag = el.getTagName();
        if (tag.equals("view")) tag = el.getAttribute("class");
        if (tag.equals("include") || tag.equals("merge") || tag.equals("fragment") || tag.isEmpty()) return "android.view.View";
        if (tag.contains(".")) return tag.replace('$', '.');
        if (VIEW_PKG.contains(tag)) return "android.view." + tag;
        if (tag.equals("WebView")) return "android.webkit.WebView";
        return "android.widget." + tag;
    }

    /**
     * Creates missing parent folders. Files.writeString with no options creates or truncates, so
     * an earlier run's output is overwritten.
     */
    static void write(Path p, String s) throws IOException {
        Files.createDirectories(p.getParent());
        Files.writeString(p, s);
    }
}
