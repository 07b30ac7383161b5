package Lorvebex.ZXC;

/**
 * With no Runnable given, super.run() returns at once, so this thread does nothing.
 */
public class UpDownThread extends Thread {

	@Override
	public void run() {
		super.run();
	}
}
