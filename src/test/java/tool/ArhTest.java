package tool;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import org.junit.Test;

/** Упаковка и распаковка текста в Windows-1251 (пакеты обновлений) */
public class ArhTest {

	@Test
	public void roundTrip() throws Exception {
		String text = "UPDATE sysproperty SET sysversion = 952;\r\nСчёт №1 — «Квартплата» Ёё\r\n";
		File in = File.createTempFile("arh", ".txt");
		File packed = File.createTempFile("arh", ".arh");
		try {
			Files.write(in.toPath(), text.getBytes(Charset.forName("windows-1251")));
			Arh.compress_File(in.getPath(), packed.getPath());
			assertEquals(text, Arh.decompress_File(packed.getPath()));
			assertEquals(text, Arh.decompress(Files.readAllBytes(packed.toPath())));
		} finally {
			in.delete();
			packed.delete();
		}
	}
}
