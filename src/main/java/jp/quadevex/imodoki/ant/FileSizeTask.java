package jp.quadevex.imodoki.ant;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Ant Task to get the size of a file, set  a property to that value.
 *
 */
public class FileSizeTask extends Task {
  private File file;
  private String property;

/**
 * Construct a FileSizeTask
 */
public FileSizeTask() {
}

/**
 * Set the file attribute
 *
 * @param inFile the File instance for the `file' attribute
 */
public void setFile(File inFile) {
	file = inFile;
}

/**
 * Set the name of the property to be set
 *
 * @param prop a String containing the property whose name will be set to the file size
 */
public void setProperty(String prop) {
	property = prop;
}

/**
 * Execute the task
 */
public void execute() throws BuildException {
	// Both attributes are checked before the file is touched, so a missing attribute is reported
	// even when the file is also absent.
	if (file == null) {
		throw new BuildException("`file' attribute is required");
	}

	if (property == null) {
		throw new BuildException("`property' attribute is required");
	}

	if (!file.exists()) {
		throw new BuildException("file " + file + " not found");
	}

	// File.length() counts bytes, so a 2048-byte file sets the property to "2048".
	long size = file.length();

	project.setProperty(property, String.valueOf(size));
}

}
