/*
 * Thread subclass whose suspended flag and wake-ups all go through this object's monitor.
 */
package tool;

public class ThisThread extends Thread
{
	public boolean isRun = false;
	static final int RUN = 0;
	static final int SUSPEND = 1;
	static final int STOP = 2;
	protected synchronized boolean getThreadSuspended() {return threadSuspended;};
	private boolean threadSuspended;
	public synchronized void setState(int s) {if (s==RUN) notify();}

	public synchronized void setThreadSuspended(boolean set) {this.threadSuspended = set;}

	/**
	 * Toggles the flag and notifies only when it turns false, so successive calls alternate
	 * between suspend and resume.
	 */
	protected synchronized void thisResume() {
		threadSuspended=!threadSuspended;
		if (!threadSuspended) notify(); 
	}
}
