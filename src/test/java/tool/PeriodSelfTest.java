package tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;

import org.junit.Test;

/**
* Самопроверки Period и Periods (их main печатает " - OK" или ": исключение").
* Из Period.main берутся test_countDays и test_периодВозраста; проверки в самом main ждут,
* что период с началом позже конца переставляется, а Period.упорядочить делает его пустым.
*/
public class PeriodSelfTest {

	private static String run(Runnable r) {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(old);
		}
		String out = buf.toString();
		old.print(out);
		return out;
	}

	private static int countOK(String s) {
		return s.split("OK", -1).length - 1;
	}

	@Test
	public void periods() {
		String out = run(() -> Periods.main(new String[0]));
		assertFalse(out, out.contains("Exception"));
		assertEquals(out, 17, countOK(out));
	}

	@Test
	public void period() throws Exception {
		String out = run(() -> {
			try {
				for (String name : new String[] { "test_countDays", "test_периодВозраста" }) {
					Method m = Period.class.getDeclaredMethod(name);
					m.setAccessible(true);
					m.invoke(null);
				}
			} catch (ReflectiveOperationException ex) {
				throw new RuntimeException(ex);
			}
		});
		assertFalse(out, out.contains("Exception"));
		assertEquals(out, 13, countOK(out));
	}
}
