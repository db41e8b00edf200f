package fi.selverel.AlienExplorer;

/**
 * Interstitial ads. The game starts loading (start) and asks for a loaded ad to be shown (stop);
 * both hop to the Android UI thread, where the ad and its listener live.
 */
public final class AdsHandler implements Playable {

	/** The activity the ad is shown in. */
	final AndroidLauncher activity;

	/** The interstitial ad, set up by the activity. */
	com.google.android.gms.ads.f ad;

	/** Is an ad loaded? Set by the ad listener on the UI thread, read on the game thread. */
	volatile boolean adLoaded = false;

	public AdsHandler(AndroidLauncher activity) {
		this.activity = activity;
	}

	/** Loads a new ad; runs on the UI thread. */
	final void reload() {
		// Cleared before the new request, so isReady reports false until the ad listener marks the
		// fresh ad loaded.
		this.adLoaded = false;
		this.ad.load();
	}

	@Override
	public final boolean isReady() {
		return this.adLoaded;
	}

	/** Begins loading ads. */
	@Override
	public final void load() {
		// Returns at once; the work runs later on the UI thread, so isReady can still be false
		// right after this call.
		this.activity.runOnUiThread(new DelayedCallback(this));
	}

	/** Shows the loaded ad. */
	@Override
	public final void show() {
		this.activity.runOnUiThread(new PollTask(this));
	}
}
