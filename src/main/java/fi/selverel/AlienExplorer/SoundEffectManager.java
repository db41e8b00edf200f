package fi.selverel.AlienExplorer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;

/**
 * Only the thread started by startThread consumes the request and message lists; every other
 * caller adds to them under lock and notifies it.
 */
public final class SoundEffectManager implements Runnable {

	/** The single sound manager instance. */
	public static SoundEffectManager instance = null;

	private volatile Thread thread;

	private Object lock;
	private boolean running;

	private boolean soundsLoaded;
	private com.badlogic.gdx.audio.Sound[] sounds;

	// A list of sound playing requests to fulfill, and a pool of free ones.
	private Array queuedRequests;
	private Array freeRequests;

	// A pool of free messages and the list of messages for the sound thread.
	private Array freeMessages;
	private Array pendingMessages;

	// A list of active and free sound instances.
	private Array freeInstances;
	private Array activeInstances;

	/** Sound manager constructor. */
	public SoundEffectManager() {
		thread = null;
		lock = null;
		running = false;
		soundsLoaded = false;
		instance = this;
		lock = new Object();
		// Sound IDs index this array directly, so every ID passed to play, playAt or playInstance
		// must be below 50.
		sounds = new com.badlogic.gdx.audio.Sound[50];
		for (int i = 0; i < sounds.length; i++) sounds[i] = null;
		queuedRequests = new Array(false, 4);
		freeRequests = new Array(false, 4);
		// The pools are fixed: at most 4 queued requests, 20 undelivered messages and 10 live
		// instances; further requests are dropped.
		for (int i = 0; i < 4; i++) {
			freeRequests.add(new SoundRequest(this));
		}
		freeMessages = new Array(false, 20);
		pendingMessages = new Array(false, 10);
		for (int i = 0; i < 20; i++) {
			freeMessages.add(new SoundMessage(this));
		}
		freeInstances = new Array(false, 10);
		activeInstances = new Array(false, 10);
		for (int i = 0; i < 10; i++) {
			freeInstances.add(new SoundInstance(this, i));
		}
	}

	/**
	 * Releases the specified sound instance. Its sound is stopped and the
	 * instance returns to the pool.
	 * @param instance the sound instance to release
	 * @return always null
	 */
	public static SoundInstance releaseInstance(SoundInstance instance) {
		// The outer lock is held so the notify below is legal; the inner lock on pendingMessages
		// is the one the sound thread takes before draining messages.
		synchronized (SoundEffectManager.instance.lock) {
			if (instance != null) {
				synchronized (SoundEffectManager.instance.pendingMessages) {
					// With no free message left the release is silently lost and the instance
					// stays active.
					if (SoundEffectManager.instance.freeMessages.size > 0) {
						SoundMessage message = (SoundMessage) SoundEffectManager.instance.freeMessages.pop();
						message.instance = instance;
						message.type = 2; // release
						SoundEffectManager.instance.pendingMessages.add(message);
					}
				}
				SoundEffectManager.instance.lock.notify();
			}
		}
		// Returning null lets callers clear their handle in one statement, as in h =
		// releaseInstance(h).
		return null;
	}

	/** Starts the sound manager. */
	public static void start() {
		if (instance != null) instance.startThread();
	}

	/**
	 * Plays the specified sound.
	 * @param index the ID of the sound to play.
	 */
	public static final void play(int index) {
		// Both checks also happen in playWithVolume; this one only skips the call.
		if (GameSettings.soundsOn) {
			SoundEffectManager.playWithVolume(index, 1);
		}
	}

	/**
	 * Plays the specified sound with a given volume.
	 * @param index the ID of the sound to play.
	 * @param volume the volume the sound will be played with.
	 */
	public static final void playWithVolume(int index, float volume) {
		if (GameSettings.soundsOn && instance != null) {
			instance.enqueue(index, volume, 0);
		}
	}

	/**
	 * Adds a sound to the playing queue asynchronously.
	 * @param index the ID of the sound.
	 * @param volume target playback volume.
	 * @param pan the target sound panning.
	 */
	private final void enqueue(int index, float volume, float pan) {
		synchronized (lock) {
			if (queueRequest(index, volume, pan, null)) {
				lock.notify();
			}
		}
	}

	/**
	 * Loads a sound file.
	 * @param index the ID of the sound.
	 * @param name the file name.
	 */
	private final void loadSound(int index, String name) {
		name = name + ".ogg";
		if (Gdx.audio != null) {
			try {
				// A missing or unreadable file leaves the slot null, and the thread skips requests
				// for null slots.
				sounds[index] = Gdx.audio.newSound(Util.getFileHandle(name));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets the volume of the specified sound instance.
	 * @param instance the instance to adjust.
	 * @param volume the new volume to set.
	 */
	public static void setInstanceVolume(SoundInstance instance, float volume) {
		synchronized (SoundEffectManager.instance.lock) {
			// Before the sound thread starts the instance, sound is still null, so this does
			// nothing.
			if (instance != null && instance.sound != null) {
				instance.volume = volume;
				instance.sound.setVolume(instance.streamId, volume);
			}
		}
	}

	/**
	 * Starts playing the given sound instance.
	 * @param instance the sound instance to play.
	 * @param waits whether to sleep for the configured delay afterwards.
	 */
	private void startInstance(SoundInstance instance, boolean waits) {
		// Runs on the sound thread only; the caller must have checked that the slot is loaded,
		// since a null sound would throw here.
		instance.sound = sounds[instance.soundIndex];
		instance.streamId = instance.sound.play(instance.volume);
		// The wait runs outside the lock, so it spaces consecutive sounds without blocking
		// callers.
		if (waits && GameSettings.soundDelayMillis > 0) {
			pause();
		}
	}

	/**
	 * Plays the specified sound at a coordinate.
	 * @param camera the viewing camera.
	 * @param index the ID of the sound to play.
	 * @param x the X coordinate.
	 * @param y the Y coordinate.
	 */
	public static final void playAt(Camera camera, int index, float x, float y) {
		if (GameSettings.soundsOn) {
			x -= camera.centerX;
			y -= camera.centerY;

			// Volume falls linearly to zero at distance 10 from the camera centre. For example, an
			// offset of (3, 4) is distance 5, giving volume 0.5. Anything farther gives a negative
			// volume and is not played.
			float volume = (10 - (float) Math.sqrt(x * x + y * y)) / 10;
			if (volume >= 0) {
				// Pan is the cosine of the direction angle. A sound straight to the right gives 1,
				// to the left -1, and directly above or below 0.
				float pan = (float) Math.cos(Math.atan2(y, x));
				if (GameSettings.soundsOn && instance != null) {
					instance.enqueue(index, volume, pan);
				}
			}
		}
	}

	/**
	 * Stops the sound manager.
	 * @param forces whether to stop the thread even while sound is enabled.
	 */
	public static void stop(boolean forces) {
		if (instance != null) instance.stopThread(forces);
	}

	/**
	 * Adds a new sound request to the queued requests list.
	 * @param index the ID of the sound.
	 * @param volume target playback volume.
	 * @param pan the target sound panning, from -1 to 1.
	 * @param instance the sound instance.
	 * @return if the request was queued.
	 */
	private final boolean queueRequest(int index, float volume, float pan, SoundInstance instance) {
		SoundRequest request = null;
		boolean replaces = false;

		// Acquire a new sound request slot, or replace the oldest, depending on
		// the state of the request pool.
		if (this.freeRequests.size > 0) {
			request = (SoundRequest) this.freeRequests.pop();
		} else if (this.queuedRequests.size > 0 && instance != null) {
			request = (SoundRequest) queuedRequests.get(0);
			replaces = true;
		}

		if (request != null) {
			request.soundIndex = index;
			request.volume = volume;
			request.pan = pan;
			request.instance = instance;
			// An overwritten request is already in the queue and must not be added twice.
			if (!replaces) {
				queuedRequests.add(request);
			}
			return true;
		}
		return false;
	}

	/**
	 * Starts playing samples on a sound instance.
	 * @param index the ID of the sound.
	 * @param volume target playback volume.
	 * @return instance a new sound instance to manage the given sound.
	 */
	public static SoundInstance playInstance(int index, float volume) {
		SoundInstance instance = null;

		if (GameSettings.soundsOn && SoundEffectManager.instance != null) {
			synchronized (SoundEffectManager.instance.lock) {
				if (SoundEffectManager.instance.freeInstances.size > 0) {

					// Get a sound instance from the pool and set its playing
					// parameters.
					instance = (SoundInstance) SoundEffectManager.instance.freeInstances.pop();
					instance.sound = null;
					instance.soundIndex = index;
					instance.volume = volume;
					SoundEffectManager.instance.activeInstances.add(instance);
					// The instance stays active even if no request could be queued; a later resume
					// message will start it.
					SoundEffectManager.instance.queueRequest(index, volume, 0, instance);
				}
				// Notifies even when no instance was free, so the thread wakes and re-checks its
				// lists.
				SoundEffectManager.instance.lock.notify();
			}
		}
		return instance;
	}

	/** Stops the sound manager thread if sound is disabled. */
	public static void stopAll() {
		stop(false);
	}

	/**
	 * Removes sound requests associated with a sound instance.
	 * @param instance the sound instance of which playing will be cancelled.
	 */
	private void cancelRequests(SoundInstance instance) {
		// Iterates backwards so removing index i does not shift entries that have not been visited
		// yet.
		for (int i = this.queuedRequests.size - 1; i >= 0; i--) {
			SoundRequest request = (SoundRequest) queuedRequests.get(i);
			if (request.instance == instance) {
				queuedRequests.removeIndex(i);
				freeRequests.add(request);
			}
		}
	}

	/**
	 * Stops the sound manager thread.
	 * @param forces whether to stop the thread even while sound is enabled.
	 */
	private void stopThread(boolean forces) {
		synchronized (this) {
			synchronized (this) {
				if (forces || !GameSettings.soundsOn) {
					if (this.thread != null && this.thread.isAlive()) {
						// The thread only checks running at the top of its loop, so it may still
						// finish one pending request after this.
						running = false;
						synchronized (lock) {
							lock.notify();
						}
						// Clearing the reference lets startThread create a new thread even before
						// the old one has exited.
						thread = null;
					}
				}
			}
		}
	}

	/** Pauses all sounds on all instances. */
	public static void pauseAllInstances() {
		synchronized (SoundEffectManager.instance.lock) {
			// Only instances already in activeInstances get a message. Once free messages run out,
			// the remaining instances are skipped.
			for (int i = 0; i < SoundEffectManager.instance.activeInstances.size; i++) {
				SoundInstance instance = (SoundInstance) SoundEffectManager.instance.activeInstances.get(i);
				synchronized (SoundEffectManager.instance.pendingMessages) {
					if (SoundEffectManager.instance.freeMessages.size > 0) {
						SoundMessage message = (SoundMessage) SoundEffectManager.instance.freeMessages.pop();
						message.instance = instance;
						message.type = 3; // pause
						SoundEffectManager.instance.pendingMessages.add(message);
					}
				}
			}
			SoundEffectManager.instance.lock.notify();
		}
	}

	/** Resumes all sounds on all instances. */
	public static void resumeAllInstances() {
		synchronized (SoundEffectManager.instance.lock) {
			for (int i = 0; i < SoundEffectManager.instance.activeInstances.size; i++) {
				SoundInstance instance = (SoundInstance) SoundEffectManager.instance.activeInstances.get(i);
				synchronized (SoundEffectManager.instance.pendingMessages) {
					if (SoundEffectManager.instance.freeMessages.size > 0) {
						SoundMessage message = (SoundMessage) SoundEffectManager.instance.freeMessages.pop();
						message.instance = instance;
						message.type = 4; // resume
						SoundEffectManager.instance.pendingMessages.add(message);
					}
				}
			}
			SoundEffectManager.instance.lock.notify();
		}
	}

	/** Releases all sound instances. */
	public static void releaseAllInstances() {
		synchronized (SoundEffectManager.instance.lock) {
			// Walks backwards; the instances themselves are only moved to the free pool later, by
			// the sound thread.
			for (int i = SoundEffectManager.instance.activeInstances.size - 1; i >= 0; i--) {
				SoundInstance instance = (SoundInstance) SoundEffectManager.instance.activeInstances.get(i);
				synchronized (SoundEffectManager.instance.pendingMessages) {
					if (SoundEffectManager.instance.freeMessages.size > 0) {
						SoundMessage message = (SoundMessage) SoundEffectManager.instance.freeMessages.pop();
						message.instance = instance;
						message.type = 2; // release
						SoundEffectManager.instance.pendingMessages.add(message);
					}
				}
			}
			SoundEffectManager.instance.lock.notify();
		}
	}

	/** Starts the sound manager thread. */
	private synchronized void startThread() {
		// A thread that stopped itself leaves a stale reference, which is dropped here so a new
		// thread can start.
		if (thread != null && !running) {
			thread = null;
		}
		if (thread == null && GameSettings.soundsOn) {
			running = true;
			thread = new Thread(this);
			thread.setName("FXThread");
			thread.start();
		}
	}

	/** Sleeps for the configured delay in milliseconds. */
	private static void pause() {
		try {
			Thread.sleep(GameSettings.soundDelayMillis);
		} catch (Exception e) {
		}
	}

	/** Sound manager thread runner. */
	@Override
	public final void run() {
		// Single reusable copy, so the queued slot can return to the pool before playback happens
		// outside the lock.
		SoundRequest draft = new SoundRequest(this);

		// Sounds load once per manager, on the first thread run; later restarts reuse them.
		if (!soundsLoaded) {
			loadSound(1, "fx/clank");
			loadSound(3, "fx/scorch");
			loadSound(39, "fx/burning");
			loadSound(4, "fx/doing");
			loadSound(5, "fx/weird");
			loadSound(6, "fx/weird2");
			loadSound(7, "fx/sword");
			loadSound(8, "fx/fall");
			loadSound(9, "fx/coins");
			loadSound(10, "fx/lock");
			loadSound(11, "fx/keys");
			loadSound(12, "fx/arrow");
			loadSound(38, "fx/laser");
			loadSound(13, "fx/ff_door");
			loadSound(27, "fx/elec");
			loadSound(28, "fx/elec2");
			loadSound(46, "fx/factory_door");
			loadSound(47, "fx/key_card");
			loadSound(23, "fx/munching");
			loadSound(24, "fx/cannon");
			loadSound(44, "fx/pcannon7");
			loadSound(29, "fx/cb_player");
			loadSound(15, "fx/cb_wall");
			loadSound(25, "fx/squash");
			loadSound(43, "fx/mc_crush");
			loadSound(26, "fx/levelcomplete");
			loadSound(45, "fx/savepoint");
			loadSound(14, "fx/ice");
			loadSound(40, "fx/healing");
			loadSound(32, "fx/hiss");
			loadSound(33, "fx/jaws");
			loadSound(34, "fx/story");
			loadSound(16, "fx/plate");
			loadSound(17, "fx/plate_up");
			loadSound(18, "fx/breaks");
			loadSound(22, "fx/icebreak");
			loadSound(36, "fx/xplosion");
			loadSound(37, "fx/logs");
			loadSound(19, "fx/zap");
			loadSound(20, "fx/flick");
			loadSound(21, "fx/flick");
			loadSound(35, "fx/water");
			loadSound(30, "fx/achievement");
			loadSound(41, "fx/collapse");
			loadSound(42, "fx/fluff");
			loadSound(49, "fx/click");
			soundsLoaded = true;
		}

		// Return requests left over from a previous run to the free pool.
		synchronized (lock) {
			// Requests queued while no thread was running are discarded instead of playing late in
			// a burst.
			if (this.queuedRequests.size > 0) {
				for (int i = this.queuedRequests.size - 1; i >= 0; i--) {
					this.freeRequests.add(this.queuedRequests.get(i));
					this.queuedRequests.removeIndex(i);
				}
			}
		}

		// A thread that stopThread let go leaves even when a new one is running.
		while (running && thread == Thread.currentThread()) {
			SoundRequest request = null;

			synchronized (lock) {
				// Process any pending messages.
				synchronized (instance.pendingMessages) {
					// Messages are handled newest first. Every message goes back to the free pool
					// and the list is emptied afterwards.
					for (int i = pendingMessages.size - 1; i >= 0; i--) {
						SoundMessage message = (SoundMessage) this.pendingMessages.get(i);
						SoundInstance instance = message.instance;

						if (message.type == 2) { // release
							if (instance.sound != null) {
								instance.sound.stop(instance.streamId);
							}
							cancelRequests(instance);

							// Deallocate the sound instance.
							for (int j = this.activeInstances.size - 1; j >= 0; j--) {
								if (this.activeInstances.get(j) == instance) {
									this.activeInstances.removeIndex(j);
									this.freeInstances.add(instance);
									break;
								}
							}
							instance.sound = null;
							instance.streamId = -1;
						} else if (message.type == 3) { // pause
							// If the instance has not started yet but still has a queued request,
							// it is started and immediately paused. Its queued request is then
							// cancelled, so resuming later plays the existing stream.
							if (message.instance.sound == null) {
								SoundRequest draftRequest = null;
								for (int j = this.queuedRequests.size - 1; j >= 0; j--) {
									draftRequest = (SoundRequest) this.queuedRequests.get(j);
									if (draftRequest.instance == instance) {
										break;
									}
									draftRequest = null;
								}
								if (draftRequest != null) {
									startInstance(instance, false);
									instance.sound.pause(instance.streamId);
								}
							} else {
								message.instance.sound.pause(message.instance.streamId);
							}
							cancelRequests(instance);
						} else if (message.type == 4) { // resume
							if (instance.sound != null) {
								instance.sound.resume(instance.streamId);
							} else {
								// An instance whose request was dropped or cancelled is started
								// fresh on resume.
								startInstance(instance, false);
							}
						}
						this.freeMessages.add(message);
					}
					this.pendingMessages.clear();
				}

				// Wait for the next request if needed.
				if (this.queuedRequests.size == 0) {
					try {
						lock.wait();
					} catch (Exception e) {
					}
				}

				// Copy the next request into the reusable one and free it.
				if (this.queuedRequests.size > 0) {
					SoundRequest next = (SoundRequest) this.queuedRequests.first();
					draft.soundIndex = next.soundIndex;
					draft.volume = next.volume;
					draft.pan = next.pan;
					draft.instance = next.instance;
					this.queuedRequests.removeIndex(0);
					this.freeRequests.add(next);
					request = draft;
				}
			} // synchronized

			// Play the requested sounds.
			if (request != null) {
				// An instance request for an unloaded sound is skipped, leaving that instance
				// silent until a resume or release.
				if (request.instance != null && sounds[request.soundIndex] != null) {
					startInstance(request.instance, true);
				} else if (sounds[request.soundIndex] != null) {
					sounds[request.soundIndex].play(request.volume, 1f, request.pan);
					if (GameSettings.soundDelayMillis > 0) {
						pause();
					}
				}
			}
		}
	}
}
