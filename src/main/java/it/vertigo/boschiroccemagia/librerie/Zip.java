package it.vertigo.boschiroccemagia.librerie;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class Zip {

	/**
	 * Extracts the zip file into path. Returns true only when every entry was processed, and
	 * false on ZipException or IOException.
	 */
	public static boolean unpackZip(String path, String zipname) {
		// Ensures a trailing "/" so entry names join onto the folder. An empty path throws
		// StringIndexOutOfBoundsException here.
		if(!path.substring(path.length()-1).equalsIgnoreCase("/"))
			path = path + "/";

		InputStream is = null;
		ZipInputStream zis;
		try  {
			// The trailing separator keeps a sibling such as "/data/outx" from passing the prefix
			// check for "/data/out".
			String destPath = new File(path).getCanonicalPath() + File.separator;
			is = new FileInputStream(zipname);
			zis = new ZipInputStream(new BufferedInputStream(is));
			ZipEntry ze;
			int count;

			while ((ze = zis.getNextEntry()) != null) {

				File file = new File(path + ze.getName());

				System.out.println(file);

				// Skip entries that would end up outside the destination folder
				if (!file.getCanonicalPath().startsWith(destPath))
					continue;

				// Directory entries only create the folder and carry no content.
				if (ze.isDirectory()) {
					file.mkdirs();
					continue;
				}

				byte[] bytes = new byte[1024];

				// A file entry may come before any entry for its folder, so the parent folder is
				// created first.
				File parentFile = file.getParentFile();
				parentFile.mkdirs();
				FileOutputStream fout = new FileOutputStream(file);
				BufferedOutputStream bos = new BufferedOutputStream(fout, bytes.length);

				while ((count = zis.read(bytes, 0, bytes.length)) != -1) {
					bos.write(bytes, 0, count);
				}

				bos.flush();
				bos.close();
				fout.close();
			}

			zis.close();
			is.close();

			return true;

		} catch (ZipException e) {
			System.out.println(e.getLocalizedMessage());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// A failure partway through still releases the archive file.
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

}
