package tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

// Самопроверки Period и Periods (P6): их main печатают " - OK" на каждую проверку, Period.main в конце "Результат true".
public class PeriodSelfTest {

	/**
	 * Stdout and stderr share one buffer, so text on either is checked; finally restores both even
	 * when main throws.
	 */
	private static String run(Runnable r) {
		PrintStream out = System.out, err = System.err;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		System.setErr(new PrintStream(buf, true));
		try {
			r.run();
		} finally {
			System.setOut(out);
			System.setErr(err);
		}
		return buf.toString();
	}

	@Test
	public void periods() {
		String out = run(() -> Periods.main(new String[0]));
		assertFalse(out, out.contains("Exception"));
		// Limit -1 keeps trailing empty pieces, so the count equals the occurrences of "OK" even
		// when the output ends with one.
		assertEquals(out, 17, out.split("OK", -1).length - 1);
	}

	@Test
	public void period() {
		String out = run(() -> Period.main(new String[0]));
		assertFalse(out, out.contains("Exception"));
		assertEquals(out, 13, out.split("OK", -1).length - 1);
		assertTrue(out, out.trim().endsWith(" true"));
	}

	@Test
	public void openEndedPeriod() {
		Period p = new Period();
		// A null end must still give a period that answers содержит.
		p.setPeriod(new Date(1, 6, 2002), null);
		assertTrue(p.toString(), p.содержит(new Date(1, 7, 2002)));
		assertFalse(p.toString(), p.содержит(new Date(1, 5, 2002)));
	}
}
