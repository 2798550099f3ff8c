/*
 * Local file helpers: read a whole text file as a JSON array, overwrite a file with a string,
 * check downloaded files against an MD5 list, create folders and extract a zip into a folder. The
 * methods are static and share no state. Failures are swallowed, returned as null or false, or
 * only printed. exits treats a zero-length file as absent, and both writeFile and createFolder
 * rely on that test.
 */
package org.ralrelix.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;

public class LocalUtil {

	/**
	 * @Title: readJsonArray
	 * @Description: 读取json文件
	 * @param filePath 路径
	 * @return JSONArray，读取或解析失败时返回null
	 */
	public static JSONArray readJsonArray(String filePath) {
		File file = new File(filePath);
		StringBuffer sb = new StringBuffer();
		JSONArray jsonArray = null;
		FileReader inFile = null;
		LineNumberReader reader = null;
		try {
			inFile = new FileReader(file);
			reader = new LineNumberReader(inFile);
			String line;
			// Lines are joined with no separator, so line breaks vanish, and JSON needs none
			// between tokens.
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			inFile.close();
			reader.close();
			jsonArray = new JSONArray(sb.toString());
		} catch (Exception e) {
			if (inFile != null) {
				try {
					inFile.close();
					reader.close();
				} catch (IOException e1) {
				}
			}
		}
		return jsonArray;
	}

	/**
	 * @Title: writeFile
	 * @Description: 写入文件，已存在的文件会被覆盖
	 * @param file 文件路径
	 * @param content 内容
	 */
	public static void writeFile(String file, String content) {
		File mFile = new File(file);
		try {
			// Only a non-empty existing file is deleted here; content.getBytes() encodes with the
			// platform default charset.
			if (exits(file)) {
				new File(file).delete();
			}
			mFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(mFile);
			fos.write(content.getBytes());
			fos.close();
		} catch (Exception e) {
			// 写入失败时不留下残缺的文件
			mFile.delete();
		}
	}

	/** 根据存在的文件里面的MD5码判断是否下载完整 */
	public static boolean isDownComplete(String updir) {
		boolean isComplete = true;
		// updir is joined by plain concatenation, so it must end with a separator; each list line
		// is expected as name,md5.
		File file = new File(updir + "c.list");
		if (file.exists()) {
			try (LineNumberReader lnr = new LineNumberReader(new FileReader(file))) {
				String line;
				while ((line = lnr.readLine()) != null) {
					String[] v = line.split(",");
					// A line without a comma throws ArrayIndexOutOfBoundsException, which the
					// catch below turns into false; an empty list leaves the result true.
					String filename = v[0], md5 = v[1];
					File cf = new File(updir + filename);
					if (!cf.exists()) {
						isComplete = false;
						break;
					} else {
						String eMD5 = MD5FileUtil.getFileMD5String(cf);
						// After one mismatch the result stays false, but the loop keeps hashing
						// the remaining files; a missing file stops it at once.
						if (isComplete)
							isComplete = md5.equals(eMD5) ? true : false;
						else
							isComplete = false;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				isComplete = false;
			}
		} else {
			isComplete = false;
		}
		return isComplete;
	}

	public static boolean exits(String path) {
		File file = new File(path);
		// For example, an existing empty file gives false, so callers treat it like a missing one.
		return file.exists() && file.length() != 0;
	}

	public static boolean createFolder(String path) {
		if (!exits(path))
			return new File(path).mkdirs();
		return false;
	}

	/**
	 * @Description: 解压zip文件
	 * @param unZipfileName
	 *            zip文件路径
	 * @param mDestPath
	 *            解压的目标文件夹
	 */
	public static void unZip(String unZipfileName, String mDestPath) {
		if (!mDestPath.endsWith("/"))
			mDestPath += "/";

		byte[] buf = new byte[4096];

		FileOutputStream fileOut;
		File file;
		ZipEntry zipEntry;

		int readedBytes;

		try {
			@SuppressWarnings("resource")
			ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(unZipfileName)));

			// Canonical paths resolve .. segments and links, so the prefix test below compares
			// real locations.
			String destRoot = new File(mDestPath).getCanonicalPath();
			String destPrefix = destRoot.endsWith(File.separator) ? destRoot
					: destRoot + File.separator;

			while ((zipEntry = zipIn.getNextEntry()) != null) {
				file = new File(mDestPath + zipEntry.getName());
				String entryPath = file.getCanonicalPath();
				// Entries that resolve outside the destination folder, such as a name starting
				// with ../, are skipped without writing anything.
				if (!entryPath.equals(destRoot)
						&& !entryPath.startsWith(destPrefix)) {
					zipIn.closeEntry();
					continue;
				}

				if (zipEntry.isDirectory()) {
					file.mkdirs();
				} else {
					File parent = file.getParentFile();
					// An entry may arrive without a preceding directory entry, so parent folders
					// are made on demand.
					if (!parent.exists()) {
						parent.mkdirs();
					}

					fileOut = new FileOutputStream(file);

					while ((readedBytes = zipIn.read(buf)) > 0) {
						fileOut.write(buf, 0, readedBytes);
					}

					fileOut.close();
				}

				zipIn.closeEntry();
			}
			zipIn.close();
		} catch (IOException e) {

			e.printStackTrace();
		}
	}
}
