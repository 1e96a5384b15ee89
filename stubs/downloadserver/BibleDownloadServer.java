/*
 * Stand-in for the Bible download server, which can't be had here: a small static HTTP server on
 * 127.0.0.1 that serves the catalogue DownloadTask reads (/bible_list_new.txt, one line
 * "n|group|bibleName|title|zipUrl|date|key" per module) and the module zips it names (/<key>.zip).
 * Modules are the <key>.txt files of the folders given (with <key>.dict and <key>.sn beside them for
 * a Strong's module); each request reads them anew, and the .idx and the zip are built from them.
 *
 * Start, from the repository root: java stubs/downloadserver/BibleDownloadServer.java 8080 [folder...]
 * (default folders: stubs/downloadserver/modules and src/main/assets/Bibles).
 */
package downloadserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BibleDownloadServer {
    /** The book keys in canonical order; the index lists every one, so no book is missing. */
    private static final String[] BOOKS = ("GEN EXO LEV NUM DEU JOS JUG RUT SA1 SA2 KI1 KI2 CH1 CH2 EZR NEH EST JOB"
            + " PSM PRO ECC SON ISA JER LAM EZE DAN HOS JOE AMO OBA JON MIC NAH HAB ZEP HAG ZEC MAL MAT MAK LUK JHN"
            + " ACT ROM CO1 CO2 GAL EPH PHL COL TS1 TS2 TI1 TI2 TIT PHM HEB JAS PE1 PE2 JN1 JN2 JN3 JUD REV").split(" ");

    private final HttpServer server;
    private final List<File> folders;

    public BibleDownloadServer(int port, List<File> folders) throws IOException {
        this.folders = folders;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String getCatalogueUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/bible_list_new.txt";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        if (path.equals("/bible_list_new.txt")) {
            body = catalogue("http://" + exchange.getRequestHeaders().getFirst("Host")).getBytes(StandardCharsets.UTF_8);
        } else if (path.endsWith(".zip") && path.indexOf('/', 1) < 0) {
            File txt = findModule(path.substring(1, path.length() - 4));
            if (txt != null) {
                body = zip(txt);
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    /** Header line of a module: "x|shortName|title|sortName[|date]", or null for other text files. */
    private static String[] header(File txt) throws IOException {
        String first = Files.readAllLines(txt.toPath(), StandardCharsets.UTF_8).get(0);
        String[] fields = first.split("\\|");
        return fields.length >= 4 ? fields : null;
    }

    private Map<String, File> modules() throws IOException {
        Map<String, File> modules = new LinkedHashMap<>();
        for (File folder : folders) {
            File[] files = folder.listFiles((dir, name) -> name.endsWith(".txt"));
            if (files == null) {
                continue;
            }
            Arrays.sort(files);
            for (File f : files) {
                if (header(f) != null) {
                    modules.putIfAbsent(f.getName().substring(0, f.getName().length() - 4), f);
                }
            }
        }
        return modules;
    }

    private File findModule(String key) throws IOException {
        return modules().get(key);
    }

    String catalogue(String base) throws IOException {
        StringBuilder sb = new StringBuilder();
        int n = 0;
        for (Map.Entry<String, File> module : modules().entrySet()) {
            String[] h = header(module.getValue());
            String date = h.length > 4 ? h[4] : "2001-10-14";
            sb.append(++n).append('|').append(h[1]).append('|').append(h[2]).append('|').append(h[2]).append('|')
                    .append(base).append('/').append(module.getKey()).append(".zip|").append(date).append('|')
                    .append(module.getKey()).append('\n');
        }
        return sb.toString();
    }

    /**
     * The .idx of a module text: for each book its 3-byte key, then the little-endian byte offset
     * of the first line of chapters 1, 2, ... as long as they follow on, then -1.
     */
    static byte[] index(byte[] text) {
        Map<String, List<Integer>> chapters = new LinkedHashMap<>();
        int start = 0;
        boolean first = true;
        for (int i = 0; i <= text.length; i++) {
            if (i == text.length || text[i] == '\n') {
                String[] fields = new String(text, start, i - start, StandardCharsets.UTF_8).split("\\|");
                if (!first && fields.length > 2) {
                    List<Integer> offsets = chapters.computeIfAbsent(fields[0], k -> new ArrayList<>());
                    if (Integer.parseInt(fields[1].trim()) == offsets.size() + 1) {
                        offsets.add(start);
                    }
                }
                first = false;
                start = i + 1;
            }
        }
        ByteBuffer buf = ByteBuffer.allocate(BOOKS.length * 3 + (BOOKS.length + text.length) * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (String book : BOOKS) {
            buf.put(book.getBytes(StandardCharsets.US_ASCII));
            for (int offset : chapters.getOrDefault(book, new ArrayList<>())) {
                buf.putInt(offset);
            }
            buf.putInt(-1);
        }
        return Arrays.copyOf(buf.array(), buf.position());
    }

    private static byte[] zip(File txt) throws IOException {
        String key = txt.getName().substring(0, txt.getName().length() - 4);
        byte[] text = Files.readAllBytes(txt.toPath());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, key + ".txt", text);
            add(zip, key + ".idx", index(text));
            for (String ext : new String[]{".dict", ".sn"}) {
                File f = new File(txt.getParentFile(), key + ext);
                if (f.exists()) {
                    add(zip, f.getName(), Files.readAllBytes(f.toPath()));
                }
            }
        }
        return bytes.toByteArray();
    }

    private static void add(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    public static void main(String[] args) throws IOException {
        List<File> folders = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            folders.add(new File(args[i]));
        }
        if (folders.isEmpty()) {
            folders.add(new File("stubs/downloadserver/modules"));
            folders.add(new File("src/main/assets/Bibles"));
        }
        BibleDownloadServer server = new BibleDownloadServer(Integer.parseInt(args[0]), folders);
        System.out.println("Serving " + folders + ". In the app's Search box enter: URL:" + server.getCatalogueUrl());
    }
}
