/*
 * Hands out view ids from a process-wide counter; the compare-and-set loop ensures that concurrent
 * callers never receive the same id.
 */
package util;

import java.util.concurrent.atomic.AtomicInteger;

public class IdTool {
	private static final AtomicInteger sNextId = new AtomicInteger(1);

	/**
	 * A fresh view id on each call. Ids stay in 1..0x00FFFFFF, below aapt's 0x7F...... ids, as
	 * View.generateViewId does.
	 */
	public static int generateViewId() {
		for (;;) {
			final int result = sNextId.get();
			int newValue = result + 1;
			// After 0x00FFFFFF is returned, the counter wraps to 1, so 0 is never handed out.
			if (newValue > 0x00FFFFFF)
				newValue = 1;
			// If another thread moved the counter since get(), the swap fails and the loop retries
			// with the new value.
			if (sNextId.compareAndSet(result, newValue))
				return result;
		}
	}
}
