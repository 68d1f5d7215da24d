/*
 * Unpacks filter zip streams into a directory and turns an unpacked filter folder into an index
 * and data file pair. Both extractors skip directories and hidden or macOS metadata entries, and
 * both resolve each entry through resolveInside so that no file is written outside the target
 * directory. extractZipWithRenames also renames a few known files; prepareFilterResources then
 * reads the renamed "params" file, copies the first listed resource into a new .dat file after a
 * 16-byte zero header, and writes a matching .idx record.
 */
package com.draletro.beauty.effect;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lemon.faceu.sdk.utils.FileHelper;
import com.lemon.faceu.sdk.utils.Logger;
import com.lemon.faceu.sdk.utils.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterAnalyzeHelper {

	private static final String TAG = "FilterAnalyzeHelper";

	private static final String FIELD_SEPARATOR = ":";

	private static final String RECORD_SEPARATOR = ";";

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the check.
	 */
	private static File resolveInside(File baseDir, String name) throws IOException {
		File file = new File(baseDir, name);
		String basePath = baseDir.getCanonicalPath();
		// The trailing separator keeps a sibling with the same prefix from passing: with base
		// "/data/f", the path "/data/f2/x" fails the check.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Entry is outside of the target directory: " + name);
		}
		return file;
	}

	public static void extractZipWithRenames(InputStream inputStream, File targetDirectory)
			throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
		try {
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[8192];
			// Each entry's data is read from zis until -1, which marks the end of that entry
			// rather than of the whole stream.
			while ((ze = zis.getNextEntry()) != null) {
				// Directory entries are skipped; parent folders are created for each file instead.
				if (ze.isDirectory() || ze.getName().endsWith(".DS_Store") || ze.getName().contains("__MACOSX") || FileHelper.getFileName(ze.getName()).startsWith(".")) {
					continue;
				}
				String fileanme = ze.getName();
				// Drops the ".txt" but keeps any folder prefix: "a/params.txt" splits to "a/" and
				// becomes "a/params".
				if (fileanme.endsWith("params.txt")) {
					if ("params.txt".equals(fileanme)) {
						fileanme = "params";
					} else {
						String perfix = fileanme.split("params.txt")[0];
						fileanme = perfix + "params";
					}
				}

				if (fileanme.endsWith("represent.txt")) {
					if ("represent.txt".equals(fileanme)) {
						fileanme = "represent";
					} else {
						String perfix = fileanme.split("represent.txt")[0];
						fileanme = perfix + "represent";
					}
				}

				// "asset.zip" becomes "asset.pip", with any folder prefix kept the same way.
				if (fileanme.endsWith("asset.zip")) {
					if ("asset.zip".equals(fileanme)) {
						fileanme = "asset.pip";
					} else {
						String perfix = fileanme.split("asset.zip")[0];
						fileanme = perfix + "asset.pip";
					}
				}
				File file = resolveInside(targetDirectory, fileanme);
				File dir = ze.isDirectory() ? file : file.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new FileNotFoundException("Failed to ensure directory: "
							+ dir.getAbsolutePath());
				if (ze.isDirectory()) {
					continue;
				}
				FileOutputStream fout = new FileOutputStream(file);
				try {
					while ((count = zis.read(buffer)) != -1)
						fout.write(buffer, 0, count);
				} finally {
					StringUtils.closeQuietly(fout);
				}

			}
		} finally {
			StringUtils.closeQuietly(zis);
		}
	}

	/**
	 * Same as extractZipWithRenames but every entry keeps its name from the archive.
	 */
	public static void extractZip(InputStream inputStream, File targetDirectory)
			throws IOException {
		ZipInputStream zis = new ZipInputStream(new BufferedInputStream(inputStream));
		try {
			ZipEntry ze;
			int count;
			byte[] buffer = new byte[8192];
			while ((ze = zis.getNextEntry()) != null) {
				if (ze.isDirectory() || ze.getName().endsWith(".DS_Store") || ze.getName().contains("__MACOSX") || FileHelper.getFileName(ze.getName()).startsWith(".")) {
					Logger.d(TAG, " extractFileFromZipNormal ");
					continue;
				}
				String fileanme = ze.getName();
				File file = resolveInside(targetDirectory, fileanme);
				File dir = ze.isDirectory() ? file : file.getParentFile();
				if (!dir.isDirectory() && !dir.mkdirs())
					throw new FileNotFoundException("Failed to ensure directory: "
							+ dir.getAbsolutePath());
				if (ze.isDirectory()) {
					continue;
				}
				FileOutputStream fout = new FileOutputStream(file);
				try {
					while ((count = zis.read(buffer)) != -1)
						fout.write(buffer, 0, count);
				} finally {
					StringUtils.closeQuietly(fout);
				}

			}
		} finally {
			StringUtils.closeQuietly(zis);
		}
	}

	/**
	 * Returns true when the folder's params has no "urlpre" or no "res" entries, or after the
	 * index and data files are written; false if a file is missing or any step fails.
	 */
	public static boolean prepareFilterResources(@NonNull String txtPath) {
		File folder = new File(txtPath);
		if (!folder.exists()) return false;

		// The name "params" matches what extractZipWithRenames makes from "params.txt".
		File txtFile = new File(txtPath, "/params");
		if (!txtFile.exists()) {
			Logger.i(TAG, "txtPath is non-existent");
			return false;
		}
		InputStream in = null;
		File detailFile;
		try {
			in = new FileInputStream(txtFile);
			String params = FileHelper.readToString(in);

			JSONObject jobj = new JSONObject(params);
			String fpath = jobj.optString("urlpre");
			JSONArray jar = jobj.optJSONArray("res");
			// nothing to prepare counts as success
			if (TextUtils.isEmpty(fpath) || null == jar || jar.length() == 0) return true;

			// Only the first entry of "res" is used, and it must lie inside the folder.
			detailFile = resolveInside(folder, jar.getString(0));
			if (!detailFile.exists()) {
				return false;
			}
		} catch (Exception e) {
			Logger.e(TAG, "json file analyze, errMsg: " + e.getMessage());
			return false;
		} finally {
			StringUtils.closeQuietly(in);
		}

		long tSize = detailFile.length();

		FileOutputStream fo = null;
		FileInputStream fi = null;

		// The same timestamp names both files, so each .idx pairs with its .dat.
		long tTime = System.currentTimeMillis();
		String idxName = "fres_" + tTime + ".idx";
		String datName = "fres_" + tTime + ".dat";
		boolean ret = true;
		try {
			fo = new FileOutputStream(new File(txtPath, datName));
			// Writes a 16-byte zero header; the index records 16 as the offset where the copied
			// data starts.
			for (int j = 0; j < 16; j++) {
				fo.write(0);
			}

			fi = new FileInputStream(detailFile);
			byte[] data = new byte[8192];
			int read = 0;
			while ((read = fi.read(data)) != -1) {
				fo.write(data, 0, read);
			}
		} catch (FileNotFoundException e) {
			ret = false;
			Logger.e(TAG, "can't find data file, errMsg: " + e.getMessage());
		} catch (IOException e) {
			ret = false;
			Logger.e(TAG, "write file failed, errMsg: " + e.getMessage());
		} finally {
			StringUtils.closeQuietly(fo);
			StringUtils.closeQuietly(fi);
		}

		// On a failed copy the source file is kept and no index is written.
		if (!ret) return false;

		StringBuilder sb = new StringBuilder();

		// Record format is name:offset:size; for example a 1024-byte "lut.png" gives
		// "lut.png:16:1024;".
		sb.append(detailFile.getName()).append(FIELD_SEPARATOR)
				.append(16).append(FIELD_SEPARATOR)
				.append(tSize).append(RECORD_SEPARATOR);

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(new File(txtPath, idxName));
			fileOutputStream.write(sb.toString().getBytes("UTF-8"));
		} catch (Exception e) {
			Logger.e(TAG, "writeLinesToFile failed!", e);
			ret = false;
		} finally {
			StringUtils.closeQuietly(fileOutputStream);
		}

		if (!ret) {
			FileHelper.deleteFile(detailFile);
			return false;
		}

		// After success the source is deleted, since its bytes now live in the .dat file.
		FileHelper.deleteFile(detailFile);

		return true;
	}
}
