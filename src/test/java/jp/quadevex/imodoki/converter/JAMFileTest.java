/*
 * Checks JAMFile by writing descriptor text as Shift_JIS into temporary files, then reading it
 * through main's printout and through the getters; the Japanese AppName must survive that
 * encoding.
 */
package jp.quadevex.imodoki.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JAMFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File jam(String text) throws IOException {
		File file = tmp.newFile();
		Files.write(file.toPath(), text.getBytes("Shift_JIS"));
		return file;
	}

	@Test
	public void mainPrintsValues() throws Exception {
		File file = jam("AppName=テスト\nPackageURL=http://localhost/app.jar\nAppClass=Main\n"
				+ "AppParam=a=b\nSPsize=10240\nUseNetwork=http\n");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Output is captured as UTF-8, and System.out is restored in finally, so a failure leaves
		// other tests printing normally.
		System.setOut(new PrintStream(bytes, true, "UTF-8"));
		try {
			JAMFile.main(new String[] {file.getPath()});
		} finally {
			System.setOut(out);
		}
		assertEquals("AppName: テスト\nPackageURL: http://localhost/app.jar\nAppClass: Main\n"
				+ "AppParam: a=b\nSPsize: 10240\nUseHttpNetwork: yes\n", bytes.toString("UTF-8"));
	}

	@Test
	public void readRules() throws Exception {
		// Blank lines are skipped, the later AppName wins and is trimmed, and UseNetwork=HTTP
		// counts as false; a missing PackageURL throws while a missing SPsize gives 0.
		JAMFile jamFile = new JAMFile(jam("\n  \nAppName=a\nAppName= b \nUseNetwork=HTTP\n"));
		assertEquals("b", jamFile.getAppName());
		assertThrows(RuntimeException.class, jamFile::getPackageURL);
		assertEquals(0, jamFile.getSPsize());
		assertFalse(jamFile.useHttpNetwork());
		// A line without = or with a blank key is rejected.
		assertThrows(IOException.class, () -> new JAMFile(jam("AppName\n")));
		assertThrows(IOException.class, () -> new JAMFile(jam(" =a\n")));
	}
}
