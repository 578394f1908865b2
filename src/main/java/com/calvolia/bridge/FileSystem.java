/*
 * Implements the Fso file operations on java.io.File objects whose paths go through
 * DomUtil.resolvePath, so relative paths land in the application's folder. XML documents are read
 * whole into memory, optionally decrypted by cipher, and parsed through DomUtil.read. Writing
 * serializes the DOM into memory, optionally encrypts it, and saves through AppContext.saveFile.
 * The XML and copy operations catch every exception and report it as null or false.
 */
package com.calvolia.bridge;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collections;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import com.calvolia.adapter.AppContext;
import com.script.engine.core.ScriptArray;

/**
 * The files of the Fso module, on paths resolved by DomUtil.resolvePath. The AES documents are
 * encrypted with the key that the application's control.xml sets as AESKey.
 */
class FileSystem {
	static final int SORTBY_FILENAME_DES = 110002;

	private static File file(String path) {
		return new File(DomUtil.resolvePath(path));
	}

	static XmlDocumentObject openXmlDocument(String path, boolean aes) {
		try {
			byte[] bytes = Files.readAllBytes(file(path).toPath());
			return DomUtil.read(new XmlDocumentObject(), new ByteArrayInputStream(aes ? cipher(Cipher.DECRYPT_MODE, bytes) : bytes));
		} catch (Exception e) {
			return null;
		}
	}

	static boolean writeXmlDocument(XmlDocumentObject doc, String path, boolean aes) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// A default Transformer copies the DOM unchanged into a byte buffer, so the bytes can
			// be encrypted before they are saved.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource((org.w3c.dom.Node) doc.document), new StreamResult(out));
			return AppContext.saveFile(aes ? cipher(Cipher.ENCRYPT_MODE, out.toByteArray()) : out.toByteArray(), file(path).getPath());
		} catch (Exception e) {
			return false;
		}
	}

	/** AES-CBC with the key from control.xml; the random IV leads the encrypted bytes. */
	private static byte[] cipher(int mode, byte[] data) throws Exception {
		String key = AppContext.getConfigValue(AppContext.context, "AESKey");
		// The key text is hashed with SHA-256 and the first 16 of its 32 bytes are used, which
		// gives an AES-128 key whatever the key's length.
		byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		SecretKeySpec spec = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		if (mode == Cipher.DECRYPT_MODE) {
			// Stored data is the 16-byte IV followed by the ciphertext; data shorter than 16 bytes
			// throws, which the callers turn into null or false.
			cipher.init(mode, spec, new IvParameterSpec(data, 0, 16));
			return cipher.doFinal(data, 16, data.length - 16);
		}
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		cipher.init(mode, spec, new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(data);
		// E.g. 100 bytes of XML pad to 112 bytes of ciphertext, so the result is 128 bytes.
		byte[] result = Arrays.copyOf(iv, 16 + body.length);
		System.arraycopy(body, 0, result, 16, body.length);
		return result;
	}

	static boolean moveFile(String from, String to) {
		return file(from).renameTo(file(to));
	}

	/** Deletes a file; a folder too, with what it holds, when recursive. */
	static boolean deleteFile(String path, boolean recursive) {
		File f = file(path);
		// Without recursive, only a plain file is deleted and a folder gives false.
		return recursive ? delete(f) : f.isFile() && f.delete();
	}

	static boolean fileExists(String path) {
		return file(path).isFile();
	}

	/** The names in a folder by name, ascending, or descending for SORTBY_FILENAME_DES. */
	static ScriptArray listFiles(String path, int sortBy) {
		String[] names = file(path).list();
		ScriptArray result = new ScriptArray();
		if (names != null) {
			// A null comparator sorts in natural String order, so any sortBy other than
			// SORTBY_FILENAME_DES sorts ascending. A path that is not a folder gives null names
			// and so an empty array.
			Arrays.sort(names, sortBy == SORTBY_FILENAME_DES ? Collections.reverseOrder() : null);
			for (int i = 0; i < names.length; i++) {
				result.set(i, names[i]);
			}
		}
		return result;
	}

	static boolean copyFile(String from, String to) {
		try {
			Files.copy(file(from).toPath(), file(to).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static boolean createFolder(String path) {
		File f = file(path);
		// A folder that already exists counts as success; mkdirs also creates missing parents.
		return f.isDirectory() || f.mkdirs();
	}

	static boolean folderExists(String path) {
		return file(path).isDirectory();
	}

	static boolean deleteFolder(String path) {
		File f = file(path);
		return f.isDirectory() && delete(f);
	}

	private static boolean delete(File f) {
		File[] children = f.listFiles();
		// Children go first because File.delete fails on a non-empty folder; their results are
		// ignored, so the return value is that of f alone.
		for (int i = 0; children != null && i < children.length; i++) {
			delete(children[i]);
		}
		return f.delete();
	}
}
