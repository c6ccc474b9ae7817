/*
 * Plays MIDI sounds through a command queue. play and requestStop only append 0 or 1 to the static
 * queue; processQueue, called on an instance, drains it in order and does the work. The sound
 * index and loop count are single static values, so a later play call overwrites them before
 * earlier queued commands run. Players sit in a six-slot static array indexed by sound number.
 */
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
	private static int currentCommand;
	private static int soundId;
	private static Vector commandQueue = new Vector();

	private static Player[] players = null;
	private static int maxPlayers = 0;
	public static int lastPlayed = 0;

	private static int loopCount = 1;
	private int volume = 75;
	private VolumeControl volumeControl;

	public SoundPlayer(int maxSize) {
		players = new Player[6];
		maxPlayers = 6;
	}

	public static void play(int soundIndex, int loops) {
		soundId = soundIndex;
		loopCount = loops;
		commandQueue.addElement(new Integer(0));
	}

	public static void requestStop() {
		commandQueue.addElement(new Integer(1));
	}

	public final void setVolume(int level) {
		this.volume = level;
	}

	/**
	 * Stops, closes and clears each slot; errors from one player are swallowed so the remaining
	 * slots are still handled.
	 */
	public static void stopAllPlayers() {
		if (players == null) {
			return;
		}
		for (int i = 0; i < maxPlayers; i++) {
			if (players[i] != null) {
				try {
					players[i].stop();
					players[i].close();
					players[i] = null;
				} catch (Exception e) {
				}
			}
		}
	}

	public final void processQueue() {
		while (!commandQueue.isEmpty()) {
			currentCommand = ((Integer) commandQueue.elementAt(0)).intValue();
			commandQueue.removeElementAt(0);

			switch (currentCommand) {
			case 0:
				// The index is read from the static soundId now, at processing time, not when play
				// was called.
				int idx = soundId;
				if (idx >= 0) {
					// Since this clears every slot, the null check below always holds and the
					// resource is opened and prefetched anew on each play.
					stopAllPlayers();
					if (players[idx] == null) {
						InputStream is = null;
						try {
							is = GameCanvas.openResource(getClass(), "/" + idx + ".mid");
							Util.log("Sound.myPlaySound(int, int)/" + idx + ".mid");
							players[idx] = Manager.createPlayer(is, "audio/midi");
							players[idx].realize();
							players[idx].prefetch();
						} catch (Exception e) {
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (Exception ignore) {
								}
							}
						}
					}
					// Still null if loading failed; then nothing plays and lastPlayed keeps its
					// old value.
					if (players[idx] != null) {
						try {
							players[idx].setLoopCount(loopCount);
							volumeControl = (VolumeControl) players[idx].getControl("VolumeControl");
							volumeControl.setLevel(volume);
							players[idx].start();
							lastPlayed = idx;
						} catch (Exception e) {
						}
					}
				}
				break;
			case 1:
				stopAllPlayers();
			}
		}
	}
}
