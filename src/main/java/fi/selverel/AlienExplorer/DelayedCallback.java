/*
 * Runnable that calls the owning AdsHandler's reload() each time it runs.
 */
package fi.selverel.AlienExplorer;

final class DelayedCallback implements Runnable {

	final AdsHandler outer;

	DelayedCallback(AdsHandler outer) {
		this.outer = outer;
	}

	public final void run() {
		this.outer.reload();
	}

}
