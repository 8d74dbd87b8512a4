/*
 * Static file and asset helpers: reading local files and app assets into strings, writing bytes,
 * creating and recursively deleting files and folders, and splitting names out of paths. Asset
 * reads go through the Application held by AppContext, so it must be initialised first. Failures
 * are printed or logged and reported as null or false, not thrown; only readStream passes its
 * IOException on.
 */
package com.velvilor.core.util;

import android.text.TextUtils;

import com.velvilor.core.app.AppContext;
import com.velvilor.core.assertion.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public class FileUtils {

	public static String readFile(String filePath) {
		// Returns null both when the path doesn't exist and when reading fails.
		if (exists2(filePath)) {
			String content = null;
			FileReader reader = null;
			try {
				reader = new FileReader(filePath);
				content = readStream(reader);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return content;
		}
		return null;
	}

	/**
	 * Lists the asset folder and compares names exactly; an IO error gives false.
	 */
	public static boolean assetExists(String path, String filename) {
		try {
			String[] files = AppContext.getInstance().getApplication().getAssets().list(path);
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					if (files[i].equals(filename)) {
						return true;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	public static String readAsset(String filename) {
		String content = null;
		Reader reader = null;
		InputStream is = null;
		try {
			is = AppContext.getInstance().getApplication().getAssets().open(filename);
			reader = new InputStreamReader(is);
			content = readStream(reader);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	public static String readAssetLines(String filename) {
		String content = null;
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			is = AppContext.getInstance().getApplication().getAssets().open(filename);
			isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			String line;
			StringBuilder builder = new StringBuilder();
			while ((line = br.readLine()) != null) {
				// Lines whose first non-blank characters are // are dropped, and kept lines are
				// joined without line breaks, so "a", "  // b", "c" give "ac".
				if (!line.matches("^\\s*\\/\\/.*")) {
					builder.append(line);
				}
			}
			content = builder.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	/**
	 * Reads 4096-char chunks until read returns -1; the reader is left open, so the caller closes
	 * it.
	 */
	public static String readStream(Reader reader) throws IOException {
		char[] buf = new char[4096];
		int numRead = 0;
		StringBuilder content = new StringBuilder();
		while ((numRead = reader.read(buf)) >= 0) {
			content.append(buf, 0, numRead);
		}
		return content.toString();
	}

	public static boolean writeBytes(String file, byte[] data) {
		// Null or empty data returns false before any file is opened or created.
		if (data == null || data.length == 0) { return false; }
		FileOutputStream fos = null;
		try {
			if(file.startsWith("file://")) {
				file = file.substring(7);
			}
			fos = new FileOutputStream(file);
			fos.write(data);
			return true;
		} catch (FileNotFoundException e) {
			Logger2.e("FileUtil", e.getLocalizedMessage());
		} catch (IOException e) {
			Logger2.e("FileUtil", e.getLocalizedMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return false;
	}

	/**
	 * Folders go depth-first: deleteChildren calls back into delete for each entry, so nested
	 * folders are emptied before their parent is removed. A path that doesn't exist is ignored.
	 */
	public static void delete(String path) {
		File f = new File(path);
		if(f.exists() && f.isFile()) {
			f.delete();
		} else if (f.isDirectory()) {
			deleteChildren(path);
			new File(path).delete();
		}
	}

	private static void deleteChildren(String path) {
		File f = new File(path);
		if (f.exists()) {
			File[] files = f.listFiles();
			if (files != null) {
				for (File child : files) {
					delete(child.getAbsolutePath());
				}
			}
		}
	}

	public static boolean exists2(String path) {
		File file = new File(path);
		return file.exists();
	}

	/**
	 * An existing regular file gives true and an existing directory false; otherwise missing
	 * parent folders are made first, and a path with no parent gives false because createDir
	 * refuses null.
	 */
	public static boolean createFile(File file) {
		if (file != null) {
			if (file.exists()) {
				return file.isFile();
			} else {
				if (FileUtils.createDir(file.getParentFile())) {
					try {
						return file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * An existing path counts only if it is a directory; otherwise mkdirs also creates missing
	 * parents.
	 */
	public static boolean createDir(File dir) {
		if (dir == null) { return false; }
		if (dir.exists()) {
			return dir.isDirectory();
		} else {
			return dir.mkdirs();
		}
	}

	public static String getFileName(String path) {
		// Keeps what follows the last '/': "/a/b.txt" gives "b.txt", and a path with no slash
		// comes back whole since lastIndexOf gives -1. Null or empty gives null.
		if (!TextUtils.isEmpty(path)) { return path.substring(path.lastIndexOf("/") + 1); }
		return null;
	}

	public static String getFileNameWithoutExtension(String fileName) {
		fileName = getFileName(fileName);
		if (!TextUtils.isEmpty(fileName)) {
			// Cuts at the last dot: "/x/a.tar.gz" gives "a.tar"; a name with no dot is unchanged.
			int idx = fileName.lastIndexOf(".");
			if (idx != -1) {
				fileName = fileName.substring(0, idx);
			}
		}
		return fileName;
	}
}
