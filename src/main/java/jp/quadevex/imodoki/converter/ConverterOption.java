package jp.quadevex.imodoki.converter;

import java.io.File;

/**
 * Converter option
 */
public class ConverterOption {
	// output and work directories

	/** Output directory  */
	private File m_outputDir;

	/** Work directory  */
	private File m_workDir;

	/** Flag for whether the contents in the `m_workDir' is kept or not.  */
	private boolean m_keepWorkDir;

	/**
	 * Set the output directory attribute
	 *
	 * @param dir the File instance for the `dir' attribute
	 */
	public void setOutputDir(File dir) {
		// Stored absolute, so later use does not depend on the current directory. A null dir
		// throws NullPointerException here.
		m_outputDir = dir.getAbsoluteFile();
	}

	/**
	 * @see #setOutputDir
	 */
	public File getOutputDir() {
		return m_outputDir;
	}

	/**
	 * Set the work directory attribute
	 *
	 * @param dir the File instance for the `dir' attribute
	 */
	public void setWorkDir(File dir) {
		// Unlike the output directory, this is kept exactly as given and may be relative.
		m_workDir = dir;
	}

	/**
	 * @see #setWorkDir
	 */
	public File getWorkDir() {
		return m_workDir;
	}

	/**
	 * Set the keep work directory attribute
	 *
	 * @param flag true or false for the `keep work directory' flag
	 */
	public void setKeepWorkDir(boolean flag) {
		m_keepWorkDir = flag;
	}

	/**
	 * @see #setKeepWorkDir
	 */
	public boolean isKeepWorkDir() {
		return m_keepWorkDir;
	}

}
