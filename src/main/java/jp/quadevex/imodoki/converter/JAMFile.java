package jp.quadevex.imodoki.converter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads .jam file and retrieves info.
 *
 */
public class JAMFile {

/**
 * Key-value map for this instance
 */
private Map entries;

/**
 * Construct a JAMFile
 */
public JAMFile() {
	// Keys are unique. A later line with the same key replaces the earlier value.
	this.entries = new HashMap();
}

/**
 * Construct and read a JAMFile
 *
 * @param is An InputStream to read
 * @exception IOException If an I/O error occurs
 */
public JAMFile(InputStream is) throws IOException {
	this();
	// read closes the reader on return, which also closes the caller's stream.
	read(is);
}

/**
 * Construct and read a JAMFile
 *
 * @param file A File to read
 * @exception IOException If an I/O error occurs
 */
public JAMFile(File file) throws IOException {
	this();
	InputStream is = new FileInputStream(file);
	try {
		read(is);
	} finally {
		// Also covers a failure before read wraps the stream. A second close of a FileInputStream
		// has no effect.
		is.close();
	}
}

/**
 * Reads JAMFile from the specified InputStream
 *
 * @param is An InputStream to read
 * @exception IOException If an I/O error occurs
 */
public void read(InputStream is) throws IOException {
	// .jam files are decoded as Shift_JIS.
	BufferedReader br = new BufferedReader(new InputStreamReader(is, "Shift_JIS"));
	try {
		String s;
		while ((s = br.readLine()) != null) {
			// Blank lines are skipped. Any other line needs '=' and a non-empty key, or the whole
			// read fails.
			if (s.trim().length() == 0) {
				continue;
			}

			// Splits at the first '=', so the value may contain '='. "AppParam=a=b" gives key
			// "AppParam" and value "a=b".
			int i = s.indexOf('=');
			if (i == -1) {
				throw new IOException(".jam file syntax error: '" + s + "'");
			}

			// KeyColumn=Value
			String key = s.substring(0, i).trim();
			String value = s.substring(i + 1).trim();

			if (key.length() == 0) {
				throw new IOException(".jam file syntax error: '" + s + "'");
			}

			entries.put(key, value);
		}
	} finally {
		br.close();
	}
}

/**
 * Returns the value for the specified key
 *
 * @param key A key String
 * @return the value of this key
 */
public String getValue(String key) {
	return (String)entries.get(key);
}

/**
 * Returns the application name
 *
 * @return the application name
 */
public String getAppName() {
	// Mandatory keys throw an unchecked RuntimeException when absent, not IOException.
	String val = getValue("AppName");
	if (val == null) {
		throw new RuntimeException("AppName is mandatory");
	}
	return val;
}

/**
 * Returns the package URL
 *
 * @return the package URL
 */
public String getPackageURL() {
	String val = getValue("PackageURL");
	if (val == null) {
		throw new RuntimeException("PackageURL is mandatory");
	}
	return val;
}

/**
 * Returns the application class name
 *
 * @return the application class name
 */
public String getAppClass() {
	String val = getValue("AppClass");
	if (val == null) {
		throw new RuntimeException("AppClass is mandatory");
	}
	return val;
}

/**
 * Returns the application param
 *
 * @return the application param
 */
public String getAppParam() {
	return getValue("AppParam"); // may be null
}

/**
 * Returns the ScratchPad size
 *
 * @return the ScratchPad size
 */
public int getSPsize() {
	String val = getValue("SPsize"); // may be null
	// A missing or empty value gives 0, and a non-numeric one throws NumberFormatException.
	// "SPsize=10240" gives 10240.
	if (val == null || val.length() == 0) {
		return 0;
	}
	return Integer.parseInt(val);
}

/**
 * Returns whether this application uses the HTTP network
 *
 * @return true if it uses the HTTP network
 */
public boolean useHttpNetwork() {
	String val = getValue("UseNetwork"); // may be null
	if (val != null) {
		// Case-sensitive substring match: "http" anywhere in the value gives true, "HTTP" gives
		// false.
		if (val.indexOf("http") != -1) {
			return true;
		}
	}
	return false;
}

/**
 * main method for test
 */
public static void main(String[] args) throws IOException {
	JAMFile jamFile = null;
	InputStream is = new FileInputStream(args[0]);
	try {
		jamFile = new JAMFile(is);
	} finally {
		is.close();
	}

	System.out.println("AppName: " + jamFile.getAppName());
	System.out.println("PackageURL: " + jamFile.getPackageURL());
	System.out.println("AppClass: " + jamFile.getAppClass());
	System.out.println("AppParam: " + jamFile.getAppParam());
	System.out.println("SPsize: " + jamFile.getSPsize());
	System.out.println("UseHttpNetwork: " + (jamFile.useHttpNetwork() ? "yes" : "no"));
}

}
