/*
 * Converts or copies one image file to another for an Ant build, using whichever image library is
 * present at runtime. The constructor picks a single converter: ImageIO first, then JAI, and
 * otherwise a plain byte copier. setOutputFormat passes the format to that converter. convert
 * refuses to write a file onto itself, hands the work to the converter, and turns any failure into
 * a BuildException. Both libraries are reached only through reflection, so neither is needed when
 * this class is compiled or loaded.
 */
package jp.quadevex.imodoki.ant;

import java.awt.image.RenderedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.apache.tools.ant.BuildException;

/**
 * Ant Task to convert and copy images, subclass of FileConvertTask
 *
 */
public class ImageConvertTask extends FileConvertTask {

  /**
   * Image format converter 
   */
  private interface ImageFormatConverter {
    /**
     * Is this converter available?
     */
    boolean available();

    /**
     * Set outputFormat
     */
    void setOutputFormat(String format);

    /**
     * Convert src to dest.
     */
    void convert(File src, File dest) throws Exception;
  }

  /**
   * Looks up JAI's two create overloads once, in the constructor; if any lookup fails, m_classJAI
   * is reset to null and available() reports false.
   */
  private static class JAIConverter implements ImageFormatConverter {
    private String m_outputFormat;
    private Class m_classJAI;
    private Method m_methodJAI_create_fileload;
    private Method m_methodJAI_create_filestore;

    public JAIConverter() {
      try {
        m_classJAI = Class.forName("javax.media.jai.JAI");
        m_methodJAI_create_fileload = m_classJAI.getMethod(
            "create", 
            String.class,
            Object.class
        );
        m_methodJAI_create_filestore = m_classJAI.getMethod(
            "create", 
            String.class,
            RenderedImage.class,
            Object.class,
            Object.class,
            Object.class
        );
      } catch (Exception ex) {
        m_classJAI = null;
      }
    }

    public boolean available() {
      return m_classJAI != null;
    }

    public void setOutputFormat(String format) {
      m_outputFormat = format;
    }

    /**
     * Loads the image through the "fileload" operation using the source path, then saves it
     * through "filestore" with the destination path and m_outputFormat as arguments.
     */
    public void convert(File srcFile, File destFile) throws Exception {
      try {
        RenderedImage img = (RenderedImage)m_methodJAI_create_fileload.invoke(
            null, 
            "fileload",
            srcFile.getPath());
        m_methodJAI_create_filestore.invoke(
            null, 
            "filestore",
            img,
            destFile.getPath(),
            m_outputFormat,
            null);
      } catch (IllegalAccessException iae) {
        throw new RuntimeException(iae.toString());
      } catch (InvocationTargetException ite) {
        // Unwraps the reflection wrapper so callers get the library's own exception or error
        // rather than an InvocationTargetException.
        Throwable te = ite.getTargetException();
        if (te instanceof Exception) {
          throw (Exception)te;
        } else {
          throw (Error)te;
        }
      }	
    }
  }

  /**
   * Works like JAIConverter but calls ImageIO.read and ImageIO.write; a lookup failure is printed
   * and leaves the converter unavailable.
   */
  private static class ImageIOConverter implements ImageFormatConverter {
    private String m_outputFormat;
    private Class m_classImageIO;
    private Method m_methodImageIO_read;
    private Method m_methodImageIO_write;

    public ImageIOConverter() {
      try {
        m_classImageIO = Class.forName("javax.imageio.ImageIO");
        m_methodImageIO_read = m_classImageIO.getMethod(
            "read", 
            File.class
        );
        m_methodImageIO_write = m_classImageIO.getMethod(
            "write", 
            RenderedImage.class,
            String.class,
            File.class
        );
      } catch (Exception ex) {
        System.out.println("!!! exception: " + ex);
        m_classImageIO = null;
      }
    }

    public boolean available() {
      return m_classImageIO != null;
    }

    public void setOutputFormat(String format) {
      m_outputFormat = format;
    }

    public void convert(File srcFile, File destFile) throws Exception {
      try {
        RenderedImage img = (RenderedImage)m_methodImageIO_read.invoke(
            null, 
            srcFile);
        Boolean written = (Boolean)m_methodImageIO_write.invoke(
            null, 
            img,
            m_outputFormat,
            destFile);
        // ImageIO.write returns false when no writer matches the format name, so, for example, an
        // unsupported name would otherwise leave no output without any error.
        if (!written.booleanValue()) {
          throw new IOException("no writer for format " + m_outputFormat);
        }
      } catch (IllegalAccessException iae) {
        throw new RuntimeException(iae.toString());
      } catch (InvocationTargetException ite) {
        Throwable te = ite.getTargetException();
        if (te instanceof Exception) {
          throw (Exception)te;
        } else {
          throw (Error)te;
        }
      }
    }
  }

  /**
   * Fallback used when neither image library loads: it copies the bytes unchanged in 4096-byte
   * chunks and ignores the output format.
   */
  private static class CopyConverter implements ImageFormatConverter {
    private String m_outputFormat;

    public boolean available() {
      return true;
    }

    public void setOutputFormat(String format) {
      m_outputFormat = format;
    }

    public void convert(File srcFile, File destFile) throws Exception {
      InputStream in = null;
      OutputStream out = null;
      try {
        in = new FileInputStream(srcFile);
        out = new FileOutputStream(destFile);
        byte[] buf = new byte[4096];
        int read;
        while ((read = in.read(buf)) != -1) {
          out.write(buf, 0, read);
        }
      } finally {
        // Both streams are closed in finally whether the copy succeeds or throws; a null check
        // skips a stream that was never opened.
        if (in != null) { in.close(); }
        if (out != null) { out.close(); }
      }
    }
  }

  private ImageFormatConverter m_converter;

  /**
   * The order of the tries sets the preference: ImageIO is used whenever it loads, and JAI is
   * tried only if ImageIO is unavailable.
   */
  public ImageConvertTask() {
    m_converter = new ImageIOConverter();
    if (m_converter.available()) {	
      return;
    }
    m_converter = new JAIConverter();
    if (m_converter.available()) {
      return;
    }
    System.out.println("Warning: No image format converter available!");
    System.out.println("         Image format conversion disabled.");
    m_converter = new CopyConverter();
    m_converter.setOutputFormat("PNG");
  }

/**
 * The format goes to whichever converter the constructor chose; with ImageIO it is the format name
 * given to ImageIO.write.
 */
public void setOutputFormat(String outputFormat) {
	m_converter.setOutputFormat(outputFormat);
}

protected void convert(File srcFile, File destFile) {
	// The check runs before any stream opens, because writing the destination would destroy the
	// source it is being read from.
	if (srcFile.equals(destFile)) {
		throw new BuildException("file " + srcFile + " would overwrite its self");
	}

	log("converting " + srcFile + " to " + destFile, org.apache.tools.ant.Project.MSG_VERBOSE);

	try {
		m_converter.convert(srcFile, destFile);
	} catch (Exception ex) {
		throw new BuildException("convertion failed: " + ex.toString());
	}
}

}
