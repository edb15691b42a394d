package tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;

/** P2: java tool.Arh a IN OUT, then x OUT IN2 gives back the same bytes (Windows-1251 text of update packages) */
public class ArhTest {

	// a short package, and one over 2 MB unpacked
	@Test
	public void roundTrip() throws Exception {
		// Ё, №, — and «» are all in Windows-1251, so the round trip must keep them byte for byte.
		roundTrip("UPDATE sysproperty SET sysversion = 952;\r\nСчёт №1 — «Квартплата» Ёё\r\n");
		StringBuilder sb = new StringBuilder();
		// 0x220000 = 2,228,224 characters. In Windows-1251 each is one byte, so the text is over 2
		// MB unpacked.
		for (int i = 0; sb.length() < 0x220000; i++) sb.append("INSERT INTO b_fio (f) VALUES ('Ёлкин ").append(i).append("');\r\n");
		roundTrip(sb.toString());
	}

	private static void roundTrip(String text) throws Exception {
		byte[] bytes = text.getBytes(Charset.forName("windows-1251"));
		File in = File.createTempFile("arh", ".txt"), packed = File.createTempFile("arh", ".arh"), out = File.createTempFile("arh", ".out");
		try {
			Files.write(in.toPath(), bytes);
			Arh.main(new String[] { "a", in.getPath(), packed.getPath() });
			Arh.main(new String[] { "x", packed.getPath(), out.getPath() });
			assertArrayEquals(bytes, Files.readAllBytes(out.toPath()));
			// decompress must give back the original string straight from the packed bytes.
			assertEquals(text, Arh.decompress(Files.readAllBytes(packed.toPath())));
		} finally {
			in.delete();
			packed.delete();
			out.delete();
		}
	}
}
