/*
 * Records named start and end times in milliseconds in a hashtable keyed by ID, and reports
 * elapsed time per ID or in total. Call start and then stop with the same ID, or give both ends at
 * once with set; a repeated start or set replaces the earlier record.
 */
package tool;

import java.util.Enumeration;
import java.util.Hashtable;

public class TimeMeter {
	private class rec {
		rec() {
		}

		long StartTime;
		long EndTime;
	};

	private Hashtable Таблица = new Hashtable();

	/**
	 * Sums EndTime minus StartTime over every record; a record started but not stopped keeps
	 * EndTime 0, so started at 1000 it adds -1000.
	 */
	public long getAllTime() {
		long result = 0;
		Enumeration enumeration = Таблица.keys();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			rec объект = (rec) Таблица.get(key);
			result += объект.EndTime - объект.StartTime;
		}
		return result;
	}

	/**
	 * An unknown ID yields 0, the same as a stored zero.
	 */
	public long getEnd(String ID) {
		long result = 0;
		rec объект = (rec)Таблица.get(ID);
		if (объект!=null)
			result = объект.EndTime;
		return result;
	}
    public long getStart(String ID) {
        long result = 0;
        rec объект = (rec)Таблица.get(ID);
        if (объект!=null)
            result = объект.StartTime;
        return result;
    }
    
	public void set(String ID, long StartTime, long EndTime) {
		rec объект = new rec();
		Таблица.put(ID, объект);
		объект.StartTime = StartTime;
		объект.EndTime = EndTime;
	}

	public void start(String ID) {
		rec объект = new rec();
		Таблица.put(ID, объект);
		объект.StartTime = System.currentTimeMillis();
	}

	/**
	 * Stopping an unknown ID does nothing; stopping twice keeps the later time.
	 */
	public void stop(String ID) {
		rec объект = (rec)Таблица.get(ID);
		if (объект!=null)
			объект.EndTime = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		StringBuffer result = new StringBuffer("");
		Enumeration enumeration = Таблица.keys();
		while (enumeration.hasMoreElements()) {
			Object key = enumeration.nextElement();
			rec объект = (rec) Таблица.get(key);
			result.append("["+key + ": "+ (объект.EndTime - объект.StartTime) + "] ");
		}
        return ""+result;
	}

	public long getTime(String ID) {
		long result = 0;
		rec объект = (rec)Таблица.get(ID);
		if (объект!=null)
			result = объект.EndTime - объект.StartTime;
		return result;
	}

}
