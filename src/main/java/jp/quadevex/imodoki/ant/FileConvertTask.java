package jp.quadevex.imodoki.ant;

import java.io.File;
import java.util.Map;

import org.apache.tools.ant.taskdefs.Copy;

/**
 * Ant Task to convert files, subclass of Copy. Copy picks the source files and their
 * destinations, and each pair goes through convert instead of a byte copy.
 *
 */
public abstract class FileConvertTask extends Copy {

/**
 * Convert a file
 *
 * @param srcFile the File to read
 * @param destFile the File to write
 */
protected abstract void convert(File srcFile, File destFile);

/**
 * Convert each source file to its destinations, making the destination's folder first
 */
protected void doFileOperations() {
	for (Map.Entry<String, String[]> entry : fileCopyMap.entrySet()) {
		for (String toFile : entry.getValue()) {
			File destFile = new File(toFile);
			destFile.getParentFile().mkdirs();
			convert(new File(entry.getKey()), destFile);
		}
	}
}

}
