/*
 * Exercises the Ant tasks end to end. run builds a fresh Project, sets user properties, loads
 * tasks.xml from the test classpath and executes one named target, and assertFails wraps run to
 * expect a BuildException whose message contains given text. Input files are made in a
 * TemporaryFolder and passed to the build file as properties such as file, src and dest.
 */
package jp.quadevex.imodoki.ant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the tasks as Ant loads them: through the taskdefs of tasks.xml.
 */
public class AntTasksTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Project run(String target, String... properties) throws Exception {
		Project project = new Project();
		project.init();
		// Arguments are name, value pairs, so ("file", path) defines ${file}; an odd count makes
		// properties[i + 1] run past the end.
		for (int i = 0; i < properties.length; i += 2) {
			project.setUserProperty(properties[i], properties[i + 1]);
		}
		// User properties are set before the file is parsed, and Ant lets no property in the file
		// override them.
		ProjectHelper.configureProject(project, new File(getClass().getResource("/tasks.xml").toURI()));
		project.executeTarget(target);
		return project;
	}

	private void assertFails(String message, String target, String... properties) {
		BuildException e = assertThrows(BuildException.class, () -> run(target, properties));
		assertTrue(e.getMessage(), e.getMessage().contains(message));
	}

	@Test
	public void fileSizeSetsPropertyToByteCount() throws Exception {
		File file = tmp.newFile();
		// The file holds 2048 zero bytes, so the property must read the string 2048.
		Files.write(file.toPath(), new byte[2048]);
		assertEquals("2048", run("filesize", "file", file.getPath()).getProperty("size"));
	}

	@Test
	public void fileSizeErrors() throws Exception {
		assertFails("`file' attribute is required", "filesize-no-file");
		assertFails("`property' attribute is required", "filesize-no-property", "file", tmp.newFile().getPath());
		assertFails("not found", "filesize", "file", new File(tmp.getRoot(), "missing").getPath());
	}

	@Test
	public void imageConvertWritesPngFiles() throws Exception {
		File src = tmp.newFolder();
		BufferedImage image = new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_INDEXED);
		image.setRGB(0, 0, 0xff0000);
		image.setRGB(2, 1, 0x00ff00);
		ImageIO.write(image, "gif", new File(src, "a.gif"));
		ImageIO.write(image, "bmp", new File(src, "b.bmp"));
		File dest = new File(tmp.getRoot(), "out/png");

		run("imageconvert", "src", src.getPath(), "dest", dest.getPath());

		for (String name : new String[] {"a.gif", "b.bmp"}) {
			// Each output keeps the full source name and adds .png, so a.gif becomes a.gif.png.
			File png = new File(dest, name + ".png");
			// Bytes 1 to 3 of every PNG signature spell PNG; ISO-8859-1 maps each byte to one
			// char.
			assertEquals(name, "PNG", new String(Files.readAllBytes(png.toPath()), 1, 3, "ISO-8859-1"));
			// Pixels are compared with the source as read back, since the indexed palette may not
			// hold the exact colours set above.
			BufferedImage source = ImageIO.read(new File(src, name));
			BufferedImage read = ImageIO.read(png);
			assertEquals(3, read.getWidth());
			assertEquals(2, read.getHeight());
			for (int y = 0; y < 2; y++) {
				for (int x = 0; x < 3; x++) {
					assertEquals(name, source.getRGB(x, y), read.getRGB(x, y));
				}
			}
		}
	}

	@Test
	public void imageConvertErrors() throws Exception {
		File text = tmp.newFile("a.txt");
		Files.write(text.toPath(), "no image".getBytes("US-ASCII"));
		// Source and destination are the same path here; next, the text file fails decoding, and
		// then a valid GIF with an unknown format finds no writer.
		assertFails("would overwrite its self", "imageconvert-file", "file", text.getPath(), "tofile", text.getPath());
		assertFails("convertion failed", "imageconvert-file", "file", text.getPath(),
				"tofile", new File(tmp.getRoot(), "a.png").getPath());
		File gif = new File(tmp.getRoot(), "a.gif");
		ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_BYTE_INDEXED), "gif", gif);
		assertFails("no writer for format nosuch", "imageconvert-file", "file", gif.getPath(),
				"tofile", new File(tmp.getRoot(), "a.x").getPath(), "format", "nosuch");
	}
}
