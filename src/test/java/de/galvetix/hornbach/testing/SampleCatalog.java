/*
 * Builds the sample content that the ContentServer started by StandInServer hands out, as files in
 * one folder. The plists are assembled as strings through dict and plist, the catalog zips hold
 * generated JPEG thumbnails, and the database zips are copies of the bundled assets, changed by
 * SQL only when statements are given. write(...) produces the default set, and each public piece
 * can also be called alone to replace one file, such as contents with a new version. Every URL in
 * the plists starts with BASE.
 */
package de.galvetix.hornbach.testing;

import android.database.sqlite.SQLiteDatabase;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The content server's sample files, made by code into a folder that {@link StandInServer} serves:
 * contents.plist, updates.plist, AppContentVersions.plist, a zip per catalog and the two database zips.
 */
public final class SampleCatalog {

    public static final String BASE = "https://localhost:18080/";
    /** The regions of the bundled stores database; catalog i of contents(...) gets REGIONS[i % 2]. */
    public static final String[] REGIONS = {"N", "S"};
    /** The default catalog ids, one per region. */
    public static final String[] IDS = {"de.galvetix.katalog2024n", "de.galvetix.katalog2024s"};
    /**
     * Pages per catalog: the number of page dicts in issue.plist, the number of thumbs entries,
     * and the stride that spreads TARGETS over the pages.
     */
    public static final int PAGES = 3;
    /** The overlay targets the viewer knows, one overlay each, spread over the pages. */
    public static final String[] TARGETS = {"mailto", "_webpage", "_searchterm", "_link", "_javascript",
            "_onlinekatpage", "_video"};
    /**
     * Parallel to TARGETS: URLS[t] is the url of the overlay whose target is TARGETS[t], so both
     * arrays must keep the same length and order.
     */
    private static final String[] URLS = {"info@markt.example", BASE + "info/agb.html", BASE + "suche?q=Farbe",
            BASE + "info/impressum.html", "produkt/4711", "2", BASE + "video/clip.mp4"};
    /**
     * Each becomes one toolbar_buttons entry of issue_settings.plist, and share_type alone also
     * gets a share_entries array.
     */
    private static final String[] BUTTONS = {"table_of_contents_type", "thumbnail_preview_type",
            "flexible_space_type", "weblink_type", "bookmarks_type", "first_page_type", "share_type", "help_type"};

    private SampleCatalog() {
    }

    /** All of it with defaults: contents(IDS, "1"), updates of IDS at "1", versions "1"/"1", the bundled dbs. */
    public static File write(File folder) throws IOException {
        contents(folder, "1", IDS);
        updates(folder, IDS[0], "1", IDS[1], "1");
        versions(folder, "1", "1");
        // With no SQL, storesDb and geodatenDb only copy the bundled zips, so this default set
        // opens no Android database.
        storesDb(folder);
        geodatenDb(folder);
        return folder;
    }

    /** contents.plist listing ids (title and issue_version carry version), plus each one's zips and cover. */
    public static void contents(File folder, String version, String... ids) throws IOException {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            // Region alternates by position, not by id: ids a, b, c with version "2" get the
            // titles Katalog N 2, Katalog S 2, Katalog N 2.
            items.append(dict("id", id, "full_zip_url", BASE + id + ".zip", "preview_zip_url", BASE + id + "_preview.zip",
                    "cover_thumbnail_url", BASE + id + "_cover.jpg", "issue_version", version,
                    "short_description", "Ideen für Haus und Garten", "title", "Katalog " + REGIONS[i % 2] + " " + version,
                    "region", REGIONS[i % 2], "date_of_publication", "2024-03-01T08:00:00+0100"));
            byte[] zip = catalogZip(id);
            write(new File(folder, id + ".zip"), zip);
            // The full and preview zips get the same bytes, built once per id.
            write(new File(folder, id + "_preview.zip"), zip);
            // Cover colour follows the position, because jpeg(i) picks colour i % 4.
            write(new File(folder, id + "_cover.jpg"), jpeg(i));
        }
        write(new File(folder, "contents.plist"), plist("<dict><key>contents</key><array>" + items + "</array></dict>"));
    }

    /** updates.plist: pairs of region key (a catalog id) and update id. */
    public static void updates(File folder, String... keysAndIds) throws IOException {
        StringBuilder regions = new StringBuilder();
        // Walks the arguments two at a time: an odd count throws ArrayIndexOutOfBoundsException,
        // and no arguments give an empty available_updates dict.
        for (int i = 0; i < keysAndIds.length; i += 2) {
            // zip_url is the key's own full zip URL, so it resolves only if contents wrote a
            // catalog with that id.
            regions.append("<key>").append(keysAndIds[i]).append("</key><array>")
                    .append(dict("id", keysAndIds[i + 1], "type", "pdf", "zip_url", BASE + keysAndIds[i] + ".zip"))
                    .append("</array>");
        }
        write(new File(folder, "updates.plist"),
                plist("<dict><key>available_updates</key><dict>" + regions + "</dict></dict>"));
    }

    /** AppContentVersions.plist with the server's database versions. */
    public static void versions(File folder, String stores, String geodaten) throws IOException {
        write(new File(folder, "AppContentVersions.plist"),
                plist("<dict><key>versions</key>" + dict("stores_db", stores, "geodaten_db", geodaten) + "</dict>"));
    }

    /** stores_db.sqlite3.zip: the bundled one, with the SQL statements run on it if any (needs Robolectric). */
    public static void storesDb(File folder, String... sql) throws IOException {
        database(folder, "stores_db.sqlite3", sql);
    }

    /** geodaten_db.sqlite3.zip: the bundled one, with the SQL statements run on it if any (needs Robolectric). */
    public static void geodatenDb(File folder, String... sql) throws IOException {
        database(folder, "geodaten_db.sqlite3", sql);
    }

    /** A catalog zip: issue.plist, issue_settings.plist, the PDF (id + ".pdf"), thumbs/000N.jpg, res/weblink.png. */
    public static byte[] catalogZip(String id) throws IOException {
        StringBuilder pages = new StringBuilder();
        for (int p = 0; p < PAGES; p++) {
            StringBuilder overlays = new StringBuilder();
            // Target t lands on page t % PAGES: Seite 1 gets mailto, _link and _video (t = 0, 3,
            // 6), Seite 2 gets _webpage and _javascript, and Seite 3 gets _searchterm and
            // _onlinekatpage.
            for (int t = p; t < TARGETS.length; t += PAGES) {
                // Overlays are stacked by target index, 60 apart and 40 high: t = 6 spans y 460 to
                // 500, and every overlay spans x 50 to 250.
                int y = 100 + 60 * t;
                overlays.append(dict("type", "link", "target", TARGETS[t], "url", URLS[t], "origin_x", "50",
                        "origin_y", String.valueOf(y), "origin_right_x", "250", "origin_right_y", String.valueOf(y + 40)));
            }
            pages.append("<dict><key>text</key><string>Seite " + (p + 1) + "</string>"
                    + "<key>fulltext</key><string>Seite " + (p + 1) + " Farbe Holz Garten</string>"
                    + "<key>overlays</key><array>" + overlays + "</array></dict>");
        }
        // Two top-level entries: Garten on page 1 with the subsections Pflanzen and Möbel, then
        // Werkzeug on page 3.
        String toc = "<dict><key>title</key><string>Garten</string><key>pagenumber</key><integer>1</integer>"
                + "<key>icon</key><string>garten.png</string><key>subsection</key><array>"
                + toc("Pflanzen", 1) + toc("Möbel", 2) + "</array></dict>" + toc("Werkzeug", 3);
        String issue = "<dict><key>title</key><string>Katalog " + id + "</string><key>pdf_name</key><string>" + id
                + ".pdf</string><key>pages</key><array>" + pages + "</array><key>table_of_contents</key><array>" + toc
                + "</array></dict>";
        StringBuilder buttons = new StringBuilder();
        for (String type : BUTTONS) {
            buttons.append(type.equals("share_type")
                    ? "<dict><key>type</key><string>share_type</string><key>share_entries</key><array>"
                    + dict("type", "facebook_share_type") + dict("type", "tellafriend_share_type") + "</array></dict>"
                    : dict("type", type));
        }
        String settings = "<dict><key>page_offset</key><integer>2</integer><key>deep_link_prefix</key>"
                + "<string>" + BASE + "deeplink/</string><key>toolbar_buttons</key><array>" + buttons + "</array></dict>";

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The try closes the zip stream before toByteArray runs, and closing writes the archive's
        // central directory, so reading the bytes inside the try would give an incomplete zip.
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            entry(zip, "issue.plist", plist(issue));
            entry(zip, "issue_settings.plist", plist(settings));
            entry(zip, id + ".pdf", "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
            for (int p = 0; p < PAGES; p++) {
                // Names are padded to four digits and start at 1, so they run from thumbs/0001.jpg
                // to thumbs/0003.jpg.
                entry(zip, String.format("thumbs/%04d.jpg", p + 1), jpeg(p));
            }
            entry(zip, "res/weblink.png", jpeg(3));
        }
        return bytes.toByteArray();
    }

    private static String toc(String title, int page) {
        return "<dict><key>title</key><string>" + title + "</string><key>pagenumber</key><integer>" + page
                + "</integer></dict>";
    }

    /**
     * Takes alternating keys and values and writes every value as a string element. Values go in
     * without XML escaping, so they must not contain & or <, and an odd argument count throws.
     */
    private static String dict(String... keysAndValues) {
        StringBuilder s = new StringBuilder("<dict>");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            s.append("<key>").append(keysAndValues[i]).append("</key><string>").append(keysAndValues[i + 1])
                    .append("</string>");
        }
        return s.append("</dict>").toString();
    }

    private static byte[] plist(String root) {
        // Adds the XML declaration, the property-list DOCTYPE and the plist element, and encodes
        // as UTF-8 to match the declaration and keep the umlauts in titles and entries.
        return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" "
                + "\"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n<plist version=\"1.0\">" + root + "</plist>\n")
                .getBytes(StandardCharsets.UTF_8);
    }

    /** A small solid image, one colour per index. */
    private static byte[] jpeg(int index) throws IOException {
        // Four colours, so index 4 gives the same image as index 0.
        Color[] colors = {new Color(0xF2, 0x8C, 0x28), new Color(0x2E, 0x7D, 0x32), new Color(0x15, 0x65, 0xC0),
                new Color(0x8E, 0x24, 0xAA)};
        BufferedImage image = new BufferedImage(60, 84, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(colors[index % colors.length]);
        g.fillRect(0, 0, 60, 84);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static void database(File folder, String name, String... sql) throws IOException {
        File zip = new File(folder, name + ".zip");
        // A relative path, resolved against the working directory, so runs have to start in the
        // project folder.
        File asset = new File("src/main/assets/" + name + ".zip");
        if (sql.length == 0) {
            // Files.copy does not create parent folders, so mkdirs runs first.
            folder.mkdirs();
            Files.copy(asset.toPath(), zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return;
        }
        File db = File.createTempFile(name, ".sqlite3");
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(asset.toPath()))) {
            // Only the first entry of the bundled zip is extracted, and it is taken to be the
            // database.
            in.getNextEntry();
            Files.copy(in, db.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // Android's SQLiteDatabase is used here, which is why the SQL path needs Robolectric.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        for (String statement : sql) {
            database.execSQL(statement);
        }
        // Closed before the file is read back, so every change is on disk first.
        database.close();
        // Zipped again with one entry named like the database. This path does not create folder,
        // so the folder must already exist.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            entry(out, name, Files.readAllBytes(db.toPath()));
        }
        db.delete();
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws IOException {
        // Each entry is closed before the next one is put, and names with a folder prefix such as
        // thumbs/ are used as given.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    private static void write(File file, byte[] data) throws IOException {
        // Creates any missing parent folders, and an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
