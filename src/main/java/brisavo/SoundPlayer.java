/*
 * Wraps one MMAPI Player for a WAV resource and listens to its events. A loopCount of 0 makes
 * END_OF_MEDIA and DEVICE_AVAILABLE start playback again, and stop resets loopCount to 1 to end
 * that. Most failures are swallowed and followed by a garbage-collection request, so a failed load
 * leaves player null.
 */
package brisavo;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

class SoundPlayer implements PlayerListener {

	Player player = null;
	int loopCount = 1;
	int volume = 100;
	boolean paused = false;
	boolean autoRelease = true;
	boolean loaded = false;

	SoundPlayer() {
	}

	public void load(String resourceName, boolean autoRelease) {
		try {
			this.autoRelease = autoRelease;
			java.io.InputStream inp = this.getClass().getResourceAsStream(
					resourceName);
			player = Manager.createPlayer(inp, "audio/x-wav"); // create a player
			// according
			// to the media
			player.realize();
			// Realizing and prefetching up front let start begin without a loading delay.
			player.prefetch();
			player.addPlayerListener(this);

		} catch (Exception ex) {

			System.gc();
		}
	}

	public void setVolume(int volume) {
		try {
			this.volume = volume;
			// Controls can only be fetched from a realized player, hence the state check.
			if (player.getState() == Player.UNREALIZED)
				player.realize();
			VolumeControl vc = (VolumeControl) player
					.getControl("VolumeControl");
			vc.setLevel(this.volume);
		} catch (Exception ex) {

			System.gc();
		}
	}

	public void play(int loopCount, int volume) {
		setVolume(volume);
		try {
			if (player != null) {
				this.loopCount = loopCount;
				player.start();
				// Records the free heap right after starting, in the shared GameScene field.
				GameScene.memoryAtPlay = Runtime.getRuntime().freeMemory();
			}
		} catch (Exception ex) {

			System.gc();
		}
	}

	public void stop() {
		try {
			loopCount = 1;
			if (player != null) {
				player.stop();
			}
		} catch (Exception ex) {

			System.gc();
		}
	}

	public void release() {
		try {
			if (player.getState() == Player.PREFETCHED) {
				player.deallocate();
			}
			player = null;
		} catch (Exception ex) {

		}

		System.gc();
	}

	public void close() {
		try {
			if (player != null) {
				player.close(); // close the player

				player = null;
			}
		} catch (Exception ex) {

		}

		System.gc();

	}

	public int getState() {
		// -2 stands for no player, a value that no MMAPI state constant uses.
		return player == null ? -2 : player.getState();
	}

	public void playerUpdate(Player player, String event, Object eventData) {
		if (event.equals(PlayerListener.END_OF_MEDIA)) {
			// With autoRelease set, a player that ends without looping gives back its resources,
			// so the next start must acquire them again.
			if (loopCount == 0) {
				play(0, volume);
			} else if (autoRelease) {

				try {
					player.deallocate();
				} catch (Exception ex) {
				}

			}

		} else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE)) {
		} else if (event.equals(PlayerListener.DEVICE_AVAILABLE)) {
			if (loopCount == 0) {
				play(0, volume);
			}

		}
	}
}
