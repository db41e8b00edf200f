/*
 * Runnable that calls start() on the AdsHandler's ad only when the ad reports ready.
 */
package fi.selverel.AlienExplorer;

final class PollTask implements Runnable {
	
	final AdsHandler outer;
	
	PollTask(AdsHandler outer) {
		this.outer = outer;
	}
	
	public final void run() {
		if (this.outer.ad.isReady()) {
			this.outer.ad.start();
		}
	}
	
}
