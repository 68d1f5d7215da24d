/*
 * Packs a filter's resource files into one data file plus a tab-separated index of name, offset
 * and length, and reads images back out of it. init must run first: it loads the index into two
 * parallel lists and the whole data file into fileBuffer, after which subclasses decode images
 * from ranges of that buffer. The static helpers build the pair: getFileListFromZip lists a zip's
 * files by folder, unzipToAFile extracts the chosen folders, mergeResToFile writes the pair, and
 * tryGetMergeFile tells whether a folder already has one.
 */
package com.lemon.faceu.openglfilter.gpuimage.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A filter's resources merged into one data file plus an index file of "name, offset, length"
 * lines, so a filter reads one buffer instead of many small files. The static helpers list and
 * unpack resource zips and build the merged pair.
 */
public abstract class MResFileReaderBase {
    public static final String MERGE_INDEX_FILE = "mres.index";
    public static final String MERGE_DATA_FILE = "mres.data";

    /** One file of a resource zip: its name inside its folder and its size in bytes. */
    public static class FileItem {
        public final String name;
        public final long size;

        public FileItem(String name, long size) {
            this.name = name;
            this.size = size;
        }
    }

    protected final String indexPath;
    protected final String dataPath;
    /**
     * names and ranges are parallel: entry i of ranges holds the offset and length in fileBuffer
     * of the file names[i].
     */
    protected final List<String> names = new ArrayList<>();
    protected final List<int[]> ranges = new ArrayList<>();
    /**
     * Null until init succeeds, and decode returns null while it is.
     */
    protected byte[] fileBuffer;

    protected MResFileReaderBase(String indexPath, String dataPath) {
        this.indexPath = indexPath;
        this.dataPath = dataPath;
    }

    /** Reads the index and the whole data file into memory. */
    public void init() throws IOException {
        // Clearing first lets init run again without doubling the entries.
        names.clear();
        ranges.clear();
        BufferedReader reader = new BufferedReader(new FileReader(indexPath));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.split("\t");
                // Lines without exactly three tab-separated fields are skipped; a non-numeric
                // offset or length throws NumberFormatException.
                if (parts.length == 3) {
                    names.add(parts[0]);
                    ranges.add(new int[]{Integer.parseInt(parts[1]), Integer.parseInt(parts[2])});
                }
            }
        } finally {
            reader.close();
        }
        fileBuffer = readAll(new FileInputStream(dataPath));
    }

    public byte[] getFileBuffer() {
        return fileBuffer;
    }

    protected Bitmap decode(int position, Bitmap reuse) {
        // A position of -1, as indexOf gives for an unknown name, lands here and yields null.
        if (fileBuffer == null || position < 0 || position >= ranges.size()) {
            return null;
        }
        int[] range = ranges.get(position);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A recycled or immutable bitmap cannot be decoded into, so it is passed over and a new
        // bitmap is made.
        if (reuse != null && !reuse.isRecycled() && reuse.isMutable()) {
            options.inBitmap = reuse;
            options.inMutable = true;
        }
        try {
            return BitmapFactory.decodeByteArray(fileBuffer, range[0], range[1], options);
        } catch (IllegalArgumentException e) {
            // the bitmap to reuse does not fit this image
            return BitmapFactory.decodeByteArray(fileBuffer, range[0], range[1]);
        }
    }

    /** The index/data file names when dir holds a merged pair, else null. */
    public static Pair<String, String> tryGetMergeFile(String dir) {
        if (dir == null) {
            return null;
        }
        if (new File(dir, MERGE_INDEX_FILE).isFile() && new File(dir, MERGE_DATA_FILE).isFile()) {
            return new Pair<>(MERGE_INDEX_FILE, MERGE_DATA_FILE);
        }
        return null;
    }

    /** Merges the named files of dir (in list order) into its index/data pair. */
    public static boolean mergeResToFile(File dir, List<String> files) {
        File data = new File(dir, MERGE_DATA_FILE);
        File index = new File(dir, MERGE_INDEX_FILE);
        try {
            OutputStream out = new FileOutputStream(data);
            StringBuilder lines = new StringBuilder();
            // Files of 100 and 50 bytes give the index entries (a, 0, 100) and (b, 100, 50);
            // offsets are ints, matching what init parses.
            int offset = 0;
            try {
                for (String name : files) {
                    byte[] bytes = readAll(new FileInputStream(new File(dir, name)));
                    out.write(bytes);
                    // Only the base name goes into the index, so names that differ only by folder
                    // share one index name, and lookup by name finds the first.
                    lines.append(new File(name).getName()).append('\t').append(offset).append('\t')
                            .append(bytes.length).append('\n');
                    offset += bytes.length;
                }
            } finally {
                out.close();
            }
            // The index is written only after the data file is complete.
            FileWriter writer = new FileWriter(index);
            try {
                writer.write(lines.toString());
            } finally {
                writer.close();
            }
            return true;
        } catch (IOException e) {
            // Both files are deleted on failure, so tryGetMergeFile, which needs both, never
            // reports a half-written pair.
            data.delete();
            index.delete();
            return false;
        }
    }

    /** Lists the files of a zip by folder ("" for the top), or null when it holds none. */
    public static Map<String, ArrayList<FileItem>> getFileListFromZip(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        Map<String, ArrayList<FileItem>> map = new LinkedHashMap<>();
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                continue;
            }
            long size = 0;
            int n;
            // The size is counted by reading the entry through, since a streamed entry's header
            // need not state it.
            while ((n = zip.read(buffer)) > 0) {
                size += n;
            }
            String path = entry.getName();
            int slash = path.lastIndexOf('/');
            // For a/b/c.png the folder is a/b and the item name is c.png; top-level files fall
            // under the empty string.
            String folder = slash < 0 ? "" : path.substring(0, slash);
            ArrayList<FileItem> items = map.get(folder);
            if (items == null) {
                items = new ArrayList<>();
                map.put(folder, items);
            }
            items.add(new FileItem(path.substring(slash + 1), size));
        }
        // An empty map, from a zip with no files or only folders, becomes null.
        return map.isEmpty() ? null : map;
    }

    /** Unpacks the listed files of a zip into destDir, keeping their folders. */
    public static void unzipToAFile(InputStream in, File destDir, Map<String, ArrayList<FileItem>> items) throws IOException {
        ZipInputStream zip = new ZipInputStream(in);
        ZipEntry entry;
        byte[] buffer = new byte[8192];
        String root = destDir.getCanonicalPath() + File.separator;
        while ((entry = zip.getNextEntry()) != null) {
            if (entry.isDirectory()) {
                continue;
            }
            String path = entry.getName();
            int slash = path.lastIndexOf('/');
            String folder = slash < 0 ? "" : path.substring(0, slash);
            // Only the keys of items matter: every file of a listed folder is extracted, whatever
            // its FileItem list holds.
            if (!items.containsKey(folder)) {
                continue;
            }
            File out = new File(destDir, path);
            // Entries whose resolved path falls outside destDir, such as ones climbing out with
            // .., are skipped.
            if (!out.getCanonicalPath().startsWith(root)) {
                continue;
            }
            out.getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            try {
                int n;
                while ((n = zip.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                os.close();
            }
        }
    }

    /**
     * Reads in to its end and always closes it, even when reading fails; mergeResToFile and init
     * rely on that to release their streams.
     */
    static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }
}
