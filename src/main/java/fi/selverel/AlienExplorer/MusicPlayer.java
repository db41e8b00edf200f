/*
 * Plays background music on its own thread and fades between tracks picked at random from five
 * groups. Callers choose a group with selectGroup and ask to play, fade or go silent through the
 * request methods, which only record the request under lock. run is started by ensureThread and
 * wakes every 200 ms, or every 20 ms while fading. On each tick it ramps the volume toward the
 * requested state and swaps or re-rolls tracks when its timers run out. The playback fields are
 * shared between callers and the thread and are touched under lock, and stop releases the thread
 * and the loaded music.
 */
package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.utils.GdxRuntimeException;

import java.util.Random;

public final class MusicPlayer implements Runnable {
	/**
	 * Holds the most recently constructed player; each new constructor call overwrites it.
	 */
	public static MusicPlayer instance = null;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_STOPPED = 2;
	private static final int STATE_PAUSED = 3;
	private static final int FADE_OUT = -1;
	private static final int FADE_NONE = 0;
	private static final int FADE_IN = 1;
	/**
	 * state is what the thread is currently doing, and requestedState is what callers asked for;
	 * run moves state toward requestedState through fades.
	 */
	private int state;
	private int requestedState;
	private int fadeDirection;
	/**
	 * Track ids are group * 100 + index, and -1 means none. currentTrack is the one loaded in
	 * current, and pendingTrack is the one to play next.
	 */
	private int currentTrack;
	private int pendingTrack;
	private Music current;
	private float volume;
	/**
	 * trackTimer counts the ms until a looping track is re-rolled; idleTimer counts the ms before
	 * retrying after no track could be picked.
	 */
	private long trackTimer;
	private int idleTimer;
	private int slot;
	/**
	 * Guards the fields shared by callers and the music thread, and the thread waits on it between
	 * ticks.
	 */
	private Object lock;
	private volatile Thread thread;
	private volatile boolean running;
	private TrackGroup selectedGroup;
	private TrackGroup groups[];
	Random random;

	public MusicPlayer() {
		lock = null;
		current = null;
		state = STATE_STOPPED;
		requestedState = STATE_STOPPED;
		currentTrack = -1;
		pendingTrack = -1;
		idleTimer = 0;
		slot = 0;
		trackTimer = 0L;
		fadeDirection = FADE_NONE;
		volume = 1.0F;
		thread = null;
		running = false;
		selectedGroup = null;
		instance = this;
		lock = new Object();
		random = new Random();
		// Each group holds one track weighted 100, so every roll of pickTrack returns that group's
		// only track.
		groups = new TrackGroup[5];
		groups[0] = new TrackGroup(this, 0);
		groups[1] = new TrackGroup(this, 1);
		groups[2] = new TrackGroup(this, 2);
		groups[3] = new TrackGroup(this, 3);
		groups[4] = new TrackGroup(this, 4);
		groups[0].addTrack(100, false, "ge3");
		groups[1].addTrack(100, true, "machine2");
		groups[2].addTrack(100, true, "ether");
		groups[3].addTrack(100, true, "volcanic_only_ambient");
		groups[4].addTrack(100, true, "ge1");
	}

	/**
	 * Picks the next track. With a group selected it rolls one from that group; with no group it
	 * reuses pendingTrack when flag is set. A roll of -1, or no group and no flag, sets an 8 s
	 * retry. When flag1 is set (trackTimer ran out), nothing starts here: rolling the same track
	 * re-arms the 10 s timer, and any other id becomes pendingTrack for run to fade over to, where
	 * -1 fades the music out. Otherwise a chosen track starts at once from silence with a fade-in.
	 */
	private final void selectTrack(boolean flag, boolean flag1) {
		int id = -1;
		if (selectedGroup != null) {
			id = selectedGroup.pickTrack();
			if (id == -1)
				idleTimer = 8000;
		} else if (flag)
			id = pendingTrack;
		else
			idleTimer = 8000;
		if (flag1) {
			if (id == currentTrack)
				trackTimer = 10000L;
			else
				pendingTrack = id;
		} else if (id != -1) {
			pendingTrack = id;
			volume = 0.0F;
			fadeDirection = FADE_IN;
			applyVolume();
			startTrack();
		}
	}

	private void applyVolume() {
		if (current != null && current.isPlaying())
			current.setVolume(volume);
	}

	private final void startTrack() {
		if (pendingTrack != -1) {
			// Track ids encode the group as hundreds and the index within it as the remainder.
			int grpId = pendingTrack / 100;
			// Example: pendingTrack 300 gives group 3, index 0.
			int trackIdx = pendingTrack - grpId * 100;
			MusicTrack trackItem = groups[grpId].tracks[trackIdx];
			// A different track replaces the loaded Music; the same id keeps the loaded one and
			// only restarts it.
			if (pendingTrack != currentTrack && current != null) {
				current.dispose();
				current = null;
			}
			if (current == null && Gdx.audio != null
					&& trackItem != null) {
				try {
					current = Gdx.audio.newMusic(
							Util.getFileHandle(trackItem.path));
				} catch (GdxRuntimeException gdxruntimeexception) {
					current = null;
				}
				if (current != null)
					current.setLooping(trackItem.looping);
			}
			if (current != null) {
				current.stop();
				current.setVolume(volume);
				current.play();
				currentTrack = pendingTrack;
				// A looping track is re-rolled after 10 s. A non-looping one keeps trackTimer at
				// 0, so run picks a new track once it stops playing.
				if (trackItem.looping)
					trackTimer = 10000L;
				else
					trackTimer = 0L;
			}
		}
	}

	/**
	 * Drops a thread reference whose running flag is already cleared, then starts a new thread
	 * only when sound or music is on.
	 */
	public final synchronized void ensureThread() {
		if (thread != null && !running)
			thread = null;
		if (thread == null
				&& (GameSettings.soundsOn || GameSettings.musicOn)) {
			running = true;
			thread = new Thread(this);
			thread.setName("MusicThread");
			thread.start();
		}
	}

	/**
	 * Ids 0 to 4 select a group and roll a track from it. A roll of -1 sets an 8 s retry, and a
	 * new id clears trackTimer so that run's pendingTrack check fades over to it. Any other id
	 * clears the group and the pending track, which fades out audible music.
	 */
	public final void selectGroup(int id) {
		synchronized (lock) {
			if (id >= 0 && id <= 4) {
				selectedGroup = groups[id];
				pendingTrack = selectedGroup.pickTrack();
				if (pendingTrack == -1)
					idleTimer = 8000;
				else if (pendingTrack != currentTrack)
					trackTimer = 0L;
			} else {
				selectedGroup = null;
				pendingTrack = -1;
			}
		}
	}

	/**
	 * Requests silence. If the thread is alive, it clears running, stops and disposes the music,
	 * resets the state and notifies the lock, so the waiting thread wakes and leaves at its next
	 * check.
	 */
	public final void stop() {
		synchronized (this) {
			requestSilence();
			synchronized (this) {
				if (thread != null && thread.isAlive()) {
					running = false;
					synchronized (lock) {
						if (current != null) {
							current.stop();
							current.dispose();
							current = null;
						}
						fadeDirection = FADE_NONE;
						state = STATE_STOPPED;
						requestedState = STATE_STOPPED;
						lock.notify();
					}
					thread = null;
				}
			}
		}
	}

	/**
	 * Only records the request; the music thread moves state toward it on its next tick.
	 */
	public final void requestPlay() {
		synchronized (lock) {
			requestedState = STATE_PLAYING;
		}
	}

	public final void requestFade() {
		synchronized (lock) {
			requestedState = STATE_PAUSED;
		}
	}

	public final void requestSilence() {
		synchronized (lock) {
			requestedState = STATE_STOPPED;
		}
	}

	@Override
	public final void run() {
		long lastTick = System.currentTimeMillis();
		do {
			// A thread that stop() let go leaves even when a new one is running.
			if (!running || thread != Thread.currentThread())
				break;
			long currentTick = System.currentTimeMillis();
			// Volume moves 0.0005 per ms, so a full fade takes 2000 ms and a 20 ms tick changes it
			// by 0.01.
			int dt = (int) (currentTick - lastTick);
			lastTick = currentTick;
			synchronized (lock) {
				if (GameSettings.musicOn && running) {
					if (requestedState != state) {
						// Leaving PLAYING always fades out first; the pause or stop itself is
						// applied further down, once the volume reaches zero.
						if (state == STATE_PLAYING
								&& requestedState == STATE_PAUSED)
							fadeDirection = FADE_OUT;
						else if (state == STATE_PLAYING
								&& requestedState == STATE_STOPPED)
							fadeDirection = FADE_OUT;
						else if ((state == STATE_PAUSED || state == STATE_STOPPED)
								&& requestedState == STATE_PLAYING) {
							// Volume is already 0, so the fade-out step below reaches zero at once
							// and, with play requested, starts the pending track and switches to
							// fade-in.
							state = STATE_PLAYING;
							volume = 0.0F;
							fadeDirection = FADE_OUT;
						}
					}
					if (state == STATE_PLAYING) {
						// Fades the current track out from full volume to reach a new pending
						// track; with no pending track, audible music fades out.
						if (pendingTrack != currentTrack
								&& pendingTrack != -1
								&& fadeDirection == FADE_NONE) {
							fadeDirection = FADE_OUT;
							volume = 1.0F;
						} else if (volume > 0.0F && pendingTrack == -1)
							fadeDirection = FADE_OUT;
						// A fade-out that reaches zero while play is still requested swaps tracks.
						// Otherwise the player settles into the requested state, pausing or
						// stopping the track.
						if (fadeDirection != FADE_NONE)
							if (fadeDirection == FADE_OUT) {
								volume -= dt * 0.0005F;
								if (volume <= 0.0F) {
									volume = 0.0F;
									if (requestedState == STATE_PLAYING) {
										if (pendingTrack != -1) {
											startTrack();
											fadeDirection = FADE_IN;
										}
									} else {
										state = requestedState;
										fadeDirection = FADE_NONE;
										if (current != null) {
											if (state == STATE_PAUSED)
												current.pause();
											else
												current.stop();
										}
									}
								} else
									applyVolume();
							} else if (fadeDirection == FADE_IN) {
								volume += dt * 0.0005F;
								if (volume >= 1.0F) {
									volume = 1.0F;
									fadeDirection = FADE_NONE;
								}
								applyVolume();
							}
						// idleTimer (retry after an empty pick) is handled first, then trackTimer
						// (re-roll of a looping track). With neither running, a track that has
						// stopped playing is replaced at once.
						if (idleTimer > 0) {
							idleTimer -= dt;
							if (idleTimer <= 0) {
								idleTimer = 0;
								selectTrack(true, false);
							}
						} else if (trackTimer > 0L) {
							trackTimer -= dt;
							if (trackTimer <= 0L)
								selectTrack(false, true);
						} else if (current != null && !current.isPlaying())
							selectTrack(false, false);
					}
				} else if (current != null) {
					if (current.isPlaying())
						current.stop();
					current.dispose();
					current = null;
					state = STATE_STOPPED;
				}
				// Poll faster while a fade is in progress.
				try {
					if (fadeDirection == FADE_NONE)
						lock.wait(200L);
					else
						lock.wait(20L);
				} catch (Exception exception) {
				}
			}
		} while (true);
	}
}
