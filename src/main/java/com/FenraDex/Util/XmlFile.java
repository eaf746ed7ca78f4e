/*
 * Copies a set of asset files under FenraDex/ into a storage directory, driven by a file.xml
 * manifest that carries a version attribute. setSDCardPath must be called first. SDCardPath is
 * shared static state joined to file names by plain concatenation, so it needs a trailing
 * separator. hasResource compares the version of the copied manifest with the one in assets to
 * decide whether the copy is current. copyResourceFile copies the manifest first, then walks its
 * directory and file elements to copy each listed file.
 */
package com.FenraDex.Util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XmlFile {
	private final static String XMLFILE = "file.xml";
	private final static String VERSION = "version";
	private static String SDCardPath = null;
	public static final boolean InternalSDCard = false;

	public static void setSDCardPath(String Path) {
		SDCardPath = Path;
	}

	/**
	 * Returns false when the directory already exists, so the result means "created by this call"
	 * rather than "present"; otherwise it returns the mkdirs result, which also creates missing
	 * parents.
	 */
	private static boolean createDir(String destDirName) {
		File dir = new File(destDirName);
		boolean bRes = false;
		if (dir.exists()) {
			return bRes;
		}
		if (!destDirName.endsWith(File.separator)) {
			destDirName = destDirName + File.separator;
		}

		bRes = true;
		try {
			bRes = dir.mkdirs();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return bRes;
	}

	public static boolean hasResource(Context ctx) {
		File xml = new File(SDCardPath + XMLFILE);
		if (xml.exists() == false) {
			return false;
		}
		Element rootTmp = XmlParserBaseUtil.getRoot(SDCardPath, XMLFILE);
		String curver = XmlParserBaseUtil.getCurrentElementAttribute(rootTmp, VERSION);
		if (curver == null) {
			return false;
		}
		try {
			AssetManager am = ctx.getAssets();
			InputStream in = am.open("FenraDex" + File.separator + XMLFILE);
			rootTmp = XmlParserBaseUtil.getRoot(in);
			String filever = XmlParserBaseUtil.getCurrentElementAttribute(rootTmp, VERSION);
			if (filever == null) {
				return false;
			}
			// Both versions are parsed as floats and count as equal within 0.0001. For example,
			// "1.2" against "1.20" gives 0 and so true, while "1.2" against "1.3" gives about -0.1
			// and so false. A non-numeric version or a missing asset throws, is caught below and
			// yields false.
			float version = Float.valueOf(filever) - Float.valueOf(curver);
			if ((version < 0.0001f) && (version > -0.0001f)) {
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	public static int copyResourceFile(Context ctx) {
		// The directory result is ignored. The manifest itself is copied with type "0", so it
		// always comes from assets.
		createDir(SDCardPath);
		String PathInAsset = "FenraDex" + File.separator;
		String FileName = XMLFILE;
		copyFile(ctx, PathInAsset, FileName, SDCardPath + FileName, "0");

		Element rootTmp = XmlParserBaseUtil.getRoot(SDCardPath, XMLFILE);
		String Type;
		if (rootTmp != null) {
			NodeList directory = rootTmp.getElementsByTagName("directory");
			int i;
			for (i = 0; i < directory.getLength(); i++) {
				Element dire = (Element) directory.item(i);
				NodeList tmp;
				// The directory path comes from the element's first attribute, whatever its name,
				// and "." maps to the base directory itself. For example, "img" sends asset
				// FenraDex/img/x to SDCardPath + "img/x".
				String temp = dire.getAttributes().item(0).getNodeValue();
				PathInAsset = temp + "/";
				if (PathInAsset.equals("./")) {
					PathInAsset = "";
				} else {
					createDir(SDCardPath + PathInAsset);
				}
				tmp = dire.getElementsByTagName("file");
				int j;
				for (j = 0; j < tmp.getLength(); j++) {
					Element TypeFile = (Element) tmp.item(j);
					FileName = XmlParserBaseUtil.getCurrentElementAttribute(TypeFile, "name");
					// Type "0" reads from assets; any other type uses a class resource lookup on
					// the bare file name.
					Type = XmlParserBaseUtil.getCurrentElementAttribute(TypeFile, "type");
					copyFile(ctx, "FenraDex" + File.separator + PathInAsset, FileName, SDCardPath + PathInAsset
							+ FileName, Type);
				}
			}
		} else {
			// -1 means the copied manifest could not be parsed; failures to copy single files are
			// not reported in the result.
			return -1;
		}
		return 0;
	}

	/**
	 * Returns false when the source cannot be opened or the copy throws.
	 */
	private static boolean copyFile(Context ctx, String pathinasset, String FileName, String des, String type) {
		try {
			InputStream in = null;
			if (type.equals("0")) {
				in = ctx.getAssets().open(pathinasset + FileName);
			} else {
				in = XmlFile.class.getResourceAsStream(FileName);
			}
			copyFile(des, in);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	/**
	 * Streams 1024-byte chunks and overwrites the destination. The finally block closes the
	 * caller's input and flushes and closes the output even when a read or write fails.
	 */
	private static void copyFile(String fileToPath, InputStream in) throws Exception {
		// copy
		int ins = 0;
		OutputStream out = null;
		try {
			out = new FileOutputStream(fileToPath);
			byte[] buff = new byte[1024];
			while ((ins = in.read(buff)) != -1) {
				out.write(buff, 0, ins);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.flush();
				out.close();
			}
		}
	}
}
