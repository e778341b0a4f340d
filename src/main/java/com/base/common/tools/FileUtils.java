/*
 * Deletes directory trees and single files, and copies a file by streaming it through a 2 KB
 * buffer. deleteDirectory recurses into subdirectories and calls deleteFile for plain files. Both
 * methods write the shared static success flag, so after a call it holds the outcome of the last
 * step either one took.
 */
package com.base.common.tools;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**文件操作辅助类**/
public class FileUtils {
	/**
	 * Holds the outcome of the most recent delete step, and deleteDirectory and deleteFile both
	 * overwrite it.
	 */
	private static boolean success = false;

	/** 删除指定路径的文件夹 **/
	public static boolean deleteDirectory(String dir) {
		// Adding a trailing separator makes "a/b" and "a/b/" build the same File.
		if (!dir.endsWith(File.separator))
			dir = dir + File.separator;
		File dirFile = new File(dir);
		if (!dirFile.exists() || !dirFile.isDirectory())
			return false;
		// Starts true so an empty directory skips the loop and goes straight to its own delete.
		success = true;
		File[] files = dirFile.listFiles();
		for (int i = 0; i < files.length; i++) {
			if (files[i].isFile()) {
				success = deleteFile(files[i].getAbsolutePath());
				// The first child that fails stops the walk, and the directory itself is then
				// kept.
				if (!success)
					break;
			} else {
				success = deleteDirectory(files[i].getAbsolutePath());
				if (!success) {
					break;
				}
			}
		}
		if (!success)
			return false;
		// Reached only once every child is gone, because File.delete cannot remove a non-empty
		// directory.
		return dirFile.delete();
	}

	/** 复制指定路径的文件 **/
	public static boolean copyFile(String toPath, String fromPath) {
		OutputStream out = null;
		InputStream in = null;
		try {
			if (TextUtils.isEmpty(toPath) || TextUtils.isEmpty(fromPath))
				return false;
			File fromFile = new File(fromPath);
			if (!fromFile.exists())
				return false;
			File toFile = new File(toPath);
			// Creates any missing parent directories of the target before the output stream opens.
			if(!toFile.getParentFile().exists()){
				toFile.getParentFile().mkdirs();
			}
			out = new FileOutputStream(toFile);
			in = new FileInputStream(fromFile);
			byte[] buffer = new byte[2048];
			int readBytes = 0;

			while ((readBytes = in.read(buffer)) != -1) {
				// Writes only readBytes bytes, so a short final read does not copy stale buffer
				// contents.
				out.write(buffer, 0, readBytes);
				out.flush();
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
		} finally {
			// Runs on every path, so streams opened before an exception still get closed, and
			// errors from close are ignored.
			try { if (out != null) out.close(); } catch (Exception ignored) {}
			try { if (in != null) in.close(); } catch (Exception ignored) {}
		}
		return false;
	}

	/** 删除文件 **/
	public static boolean deleteFile(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return false;
		success = false;
		File file = new File(filePath);
		// Directories and missing paths fail isFile, so they return false.
		if (file.isFile() && file.exists()) {
			success = file.delete();
		}
		return success;
	}
	
}
