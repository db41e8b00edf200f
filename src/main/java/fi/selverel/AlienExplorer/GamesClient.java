package fi.selverel.AlienExplorer;

import android.app.Activity;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.c_2;

/** Handles Google Play Games. */
public final class GamesClient implements com.google.android.gms.common.api.l, com.google.android.gms.common.api.m,
		com.google.android.gms.common.api.q, Surface {

	/** The Android app context. */
	private AndroidApplication androidApp;

	/** The Android app activity. */
	private Activity activity;

	/** The message handler. */
	MessagePool listener;

	/** The Google API client. */
	com.google.android.gms.common.api.j apiClient;

	/** Is the client connected? */
	boolean connected = false;

	/** Is the sign-in under way? */
	boolean signInResolving = false;

	/** Has sign-in been requested? */
	boolean signInRequested = false;

	/** Should a sign-in request be sent automatically? */
	private boolean autoSignIn = true;

	/** The achievement status array. */
	private Slot[] achievements;

	/** The array of achievement IDs from Google. */
	private String[] achievementIds;

	/** Which achievements are incremental. */
	private boolean[] incremental;

	/** Constructor for the games client. */
	public GamesClient(AndroidApplication androidApp, Activity activity, MessagePool listener) {
		this.androidApp = androidApp;
		this.activity = activity;
		this.listener = listener;
		// Internal achievement IDs run from 0 to 32. IDs 0, 2 and 24 have no Google ID, so calls
		// for them are not sent.
		this.incremental = new boolean[33];
		this.achievementIds = new String[33];

		this.achievementIds[1] = "ACHIEVEMENT_ID_1";
		this.achievementIds[3] = "ACHIEVEMENT_ID_3";
		this.achievementIds[4] = "ACHIEVEMENT_ID_4";
		this.achievementIds[5] = "ACHIEVEMENT_ID_5";
		this.achievementIds[6] = "ACHIEVEMENT_ID_6";
		this.achievementIds[7] = "ACHIEVEMENT_ID_7";
		this.achievementIds[8] = "ACHIEVEMENT_ID_8";
		this.achievementIds[9] = "ACHIEVEMENT_ID_9";
		this.achievementIds[10] = "ACHIEVEMENT_ID_10";
		this.achievementIds[12] = "ACHIEVEMENT_ID_12";
		this.achievementIds[13] = "ACHIEVEMENT_ID_13";
		this.achievementIds[14] = "ACHIEVEMENT_ID_14";
		this.achievementIds[15] = "ACHIEVEMENT_ID_15";
		this.achievementIds[16] = "ACHIEVEMENT_ID_16";
		this.achievementIds[17] = "ACHIEVEMENT_ID_17";
		this.achievementIds[18] = "ACHIEVEMENT_ID_18";
		this.achievementIds[19] = "ACHIEVEMENT_ID_19";
		this.achievementIds[20] = "ACHIEVEMENT_ID_20";
		this.achievementIds[21] = "ACHIEVEMENT_ID_21";
		this.achievementIds[22] = "ACHIEVEMENT_ID_22";
		this.achievementIds[23] = "ACHIEVEMENT_ID_23";
		this.achievementIds[11] = "ACHIEVEMENT_ID_11";
		this.achievementIds[25] = "ACHIEVEMENT_ID_25";
		this.achievementIds[26] = "ACHIEVEMENT_ID_26";
		this.achievementIds[27] = "ACHIEVEMENT_ID_27";
		this.achievementIds[28] = "ACHIEVEMENT_ID_28";
		this.achievementIds[29] = "ACHIEVEMENT_ID_29";
		this.achievementIds[30] = "ACHIEVEMENT_ID_30";
		this.achievementIds[31] = "ACHIEVEMENT_ID_31";
		this.achievementIds[32] = "ACHIEVEMENT_ID_32";

		// Only the IDs flagged below send step progress; the others are only unlocked.
		for (int i = 0; i < this.incremental.length; i++) {
			this.incremental[i] = false;
		}

		// Set achievement types.
		this.incremental[8] = true;
		this.incremental[9] = true;
		this.incremental[10] = true;
		this.incremental[13] = true;
		this.incremental[21] = true;
		this.incremental[23] = true;
		this.incremental[28] = true;
		this.incremental[29] = true;
		this.incremental[30] = true;
		this.incremental[31] = true;

		apiClient = new com.google.android.gms.common.api.k(androidApp.getApplicationContext())
				.a((com.google.android.gms.common.api.l) this).a((com.google.android.gms.common.api.m) this)
				.a(com.google.android.gms.plus.d.c).a(com.google.android.gms.plus.d.d).a(c_2.c)
				.a(c_2.b).a();
	}

	/**
	 * Returns the achievement ID from Google.
	 * @param id the achievement internal ID.
	 */
	private String achievementIdFor(int id) {
		// Out-of-range IDs give null, and callers skip the call.
		if (id < 0 || id >= this.achievementIds.length) {
			return null;
		}
		return this.achievementIds[id];
	}

	/**
	 * Returns the achievement status.
	 * @param id the internal achievement ID.
	 * @return the achievement status.
	 */
	private Slot findAchievement(int id) {
		// Requires setAchievements to have run first, or this throws on a null array.
		for (int i = 0; i < this.achievements.length; i++) {
			Slot achievement = this.achievements[i];
			if (achievement != null && achievement.id == id) {
				return achievement;
			}
		}
		return null;
	}

	/** Signs in the user. */
	@Override
	public final void signIn() {
		try {
			// Make sure the sign-in tasks runs in the Android UI thread.
			androidApp.runOnUiThread(new SignInTask(this));
		} catch (Exception e) {
		}
	}

	/** Called when the connection is suspended; reconnects. */
	@Override
	public final void a(int cause) {
		connected = false;
		apiClient.b();
	}

	/** Sets the progress of an achievement. */
	@Override
	public final void setProgress(int id, int targets) {
		// Indexes incremental directly, so the ID must be within 0 to 32.
		if (incremental[id]) {
			synchronized (this.apiClient) {
				Slot achievement = findAchievement(id);
				// The local count is kept even while offline and is sent again when achievements
				// are loaded.
				if (achievement != null) achievement.hits = targets;
			}
			if (apiClient.d()) {
				String achId = achievementIdFor(id);
				if (achId != null) c_2.g.a(this.apiClient, achId, targets);
			}
		}
	}

	/** Called when the user successfully logs in. */
	@Override
	public final void a(Bundle connectionHint) {
		connected = true;
		c_2.g.b(this.apiClient).a(this);
		listener.post(1); // signed in
	}

	/** Called when the Google Play Games client fails to connect. */
	@Override
	public final void a(com.google.android.gms.common.a result) {
		connected = false;
		// Sign-in is only resolved once: either automatically on the first failure, or after the
		// user explicitly asks. While resolution is in progress, further failures are ignored.
		if (!signInResolving && (signInRequested || autoSignIn)) {
			listener.post(2); // sign-in failed
			autoSignIn = false;
			signInRequested = false;
			signInResolving = com.google.b.a.a.a.a(this.activity, this.apiClient, result,
					this.activity.getString(R.string.signin_other_error));
		}
	}

	/** Retrieves the current achievements on Google. */
	@Override
	public final void a(com.google.android.gms.common.api.p p) {
		com.google.android.gms.games.achievement.a achievements = ((com.google.android.gms.games.achievement.d) p).b();
		synchronized (this.apiClient) {
			for (int i = 0; i < this.achievements.length; i++) {
				Slot data = this.achievements[i];
				if (data != null) {
					for (int k = 0; k < achievements.b(); k++) {
						Achievement target = achievements.b(k);
						boolean found = target.b()
								.equals(achievementIdFor(data.id));
						if (found) {
							if (incremental[data.id] && target.c() == 1) {
								// Progress is only sent when the local count is higher than the
								// stored one, so progress is never lowered.
								if (data.hits > target.n()) {
									// Submit the local progress when it is
									// ahead of the stored one.
									if (apiClient.d()) {
										c_2.g.a(this.apiClient,
												target.b(), data.hits);
									}
								}
							}
							// A locally unlocked achievement is pushed again whenever the server
							// state is not 0.
							if (data.unlocked && target.m() != 0) {
								c_2.g.a(this.apiClient, target.b());
							}
							break;
						}
					}
				}
			}
		}
		// The loaded buffer must be released once it has been read.
		achievements.c();
	}

	/** Updates the temporary progress counters. */
	@Override
	public final void setAllProgress(int[] hits) {
		synchronized (this.apiClient) {
			// hits is indexed by achievement ID and must not be longer than 33 entries.
			for (int i = 0; i < hits.length; i++) {
				if (incremental[i])
					if (hits[i] > 0) {
						Slot achievement = findAchievement(i);
						if (achievement != null) achievement.hits = hits[i];
					}
			}
		}
		if (apiClient.d()) {
			for (int i = 0; i < hits.length; i++) {
				if (incremental[i]) {
					if (hits[i] > 0) {
						String achId = achievementIdFor(i);
						if (achId != null) c_2.g.a(this.apiClient, achId,
								hits[i]);
					}
				}
			}
		}
	}

	/** Stores the array of achievement states. */
	@Override
	public final void setAchievements(Slot[] data) {
		synchronized (this.apiClient) {
			this.achievements = data;
		}
	}

	/** Signs out the user. */
	@Override
	public final void signOut() {
		// Sign-out is reported to the listener even if the client was not connected.
		if (apiClient.d()) this.apiClient.c();
		connected = false;
		listener.post(3); // sign-out
	}

	/** Sets the completion status of an achievement. */
	@Override
	public final void unlock(int id) {
		synchronized (this.apiClient) {
			Slot achievement = findAchievement(id);
			if (achievement != null) achievement.unlocked = true;
		}
		if (apiClient.d()) {
			String achId = achievementIdFor(id);
			if (achId != null) c_2.g.a(this.apiClient, achId);
		}
	}
}
