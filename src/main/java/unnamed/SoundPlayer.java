package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Plays the sounds stored as "sounds/s" + index resources.
 */
public final class SoundPlayer implements PlayerListener {
	public Player[] players;
	
	public SoundPlayer(int maxSoundCount) {
		int[] types = new int[maxSoundCount];
		for(int x = 0; x < maxSoundCount; x++) {
			// Every sound is type 0, so all are loaded as MIDI.
			types[x] = 0;
		}
		
		loadPlayers(maxSoundCount, types);
	}
	
	public final void playerUpdate(Player player, String status, Object data) {
		// Statuses are compared by reference with the constants of PlayerListener.
		if(status == PlayerListener.END_OF_MEDIA
				|| status == PlayerListener.STOPPED
				|| status == PlayerListener.STOPPED_AT_TIME) {
			// Frees the resources once playback ends; start prefetches them again.
			player.deallocate();
		}
	}
	
	public final void stopAll() {
		try {
			for(int x = 0; x < players.length; x++) {
				releasePlayer(x);
			}
		} catch(Exception e) {
			// Supress exceptions
		}
	}
	
	public final void play(int playerId) {
		startPlayer(playerId, 1);
	}
	
	/**
	 * Creates a player per sound; type 0 loads a MIDI file, any other a WAV file.
	 */
	private void loadPlayers(int maxCounts, int[] types) {
		players = new Player[maxCounts];
		// One failing sound ends the loop, so later players stay null.
		try {
			for (int i = 0; i < players.length; i++) {
				if (types[i] == 0) {
					InputStream stream = getClass().getResourceAsStream("sounds/s" + i + ".mid");
					players[i] = Manager.createPlayer(stream, "audio/midi");
				} else {
					InputStream stream = getClass().getResourceAsStream("sounds/s" + i + ".wav");
					players[i] = Manager.createPlayer(stream, "audio/x-wav");
				}
				players[i].realize();
				// Every sound plays once by default.
				players[i].setLoopCount(1);
				players[i].addPlayerListener(this);
			}
		} catch (Exception e) {
			// Supress exception
		}
	}
	
    private void releasePlayer(int sndID) {
        try {
        	// Stopping leaves the player prefetched, and the second check then deallocates it.
        	if(players[sndID].getState() == Player.STARTED) {
        		players[sndID].stop();
        	}
            if(players[sndID].getState() == Player.PREFETCHED) {
            	players[sndID].deallocate();
            }
        } catch(Exception ex) {
        	// Supress exceptions
        }
    }
    
    private void startPlayer(int playerIndex, int loopCount) {
    	// Prepare by stopping all other players
    	stopAll();
    	// Then start the player at the given index
        try {
        	// If the player is set to loop
            if(loopCount > 1) {
            	// Set the loop count
            	players[playerIndex].setLoopCount(loopCount);
            }
            
            // Prefetch and play the sound
            players[playerIndex].prefetch();
            players[playerIndex].start();
        } catch(Exception ex) {
        	// Supress exceptions
        }
    }
}
