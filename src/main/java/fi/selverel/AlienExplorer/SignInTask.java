/*
 * GamesClient.signIn posts this to the UI thread; it sets signInRequested before calling
 * apiClient.
 */
package fi.selverel.AlienExplorer;

final class SignInTask implements Runnable {

	final GamesClient owner;

	SignInTask(GamesClient owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.signInRequested = true;
		this.owner.apiClient.b();
	}
}
