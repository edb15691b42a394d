package tool;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

/**
* Перекодировки Windows-1251 и CP866 (DOS).
*/
public class Convert {

	private static final Charset CP1251 = Charset.forName("windows-1251");

	/** Байты Windows-1251 в символы, один байт - один символ */
	public static char[] Bytes_1251_to_Chars(byte[] bytes) {
		return new String(bytes, CP1251).toCharArray();
	}

	public static class cp866 {
		private static final Charset CP866 = Charset.forName("IBM866");

		/** Символ в символ с кодом байта CP866 (для вывода в консоль DOS); '?' если в CP866 его нет */
		public static char u1251_u866(char c) {
			CharsetEncoder encoder = CP866.newEncoder();
			try {
				ByteBuffer b = encoder.encode(CharBuffer.wrap(new char[] { c }));
				return (char) (b.get(0) & 0xFF);
			} catch (CharacterCodingException ex) {
				return '?';
			}
		}
	}
}
