import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

// priority-based sound player with one player at a time
public class SoundPlayer implements Runnable, MenuBar {
    private GameBase host;
    private int channelCount;
    /**
     * Volatile because isEnabled and requestPlay read it without the lock.
     */
    private volatile boolean isShutdown;
    private int pendingIndex;
    private int currentIndex;
    private byte[][] dataBlocks;
    private int[] loopCounts;
    private int[] priorities;
    private String[] mimeTypes;
    private Player player;
    /**
     * Slot the player was created for; -1 when there is none.
     */
    private int playingIndex;


    // stop everything and release all sounds
    public synchronized void shutdown() {
        if (!isShutdown) {
            isShutdown = true;
            release(-1);
        }
    }


    public boolean isEnabled() {
        host.refreshSettings(false);
        if (!isShutdown && host.soundEnabled) {
            return true;
        }
        return false;
    }


    public void setEnabled(boolean enabled) {
        if (isEnabled() != enabled) {
            stopPlayback(-1);
            host.soundEnabled = enabled;
            host.refreshSettings(true);
        }
    }


    // map the stored data type to its mime type
    public String mimeTypeOf(byte type) {
        // Any type other than 1, 2 or 3 falls back to MIDI.
        return type == 1 ? "audio/x-wav" : type == 2 ? "audio/mpeg" : type == 3 ? "audio/amr" : "audio/midi";
    }

    // start the pending sound, reusing the player when it already holds that sound
    public synchronized void run() {
        if (isEnabled()) {
            // Copied first because stopPlayback clears pendingIndex.
            int pending = pendingIndex;
            if (pending >= 0) {
                if (currentIndex >= 0) {
                    // stopPlayback also closes the player, so a sound that was playing is
                    // recreated, not rewound.
                    stopPlayback(0);
                }
                // drop a player that holds a different sound
                if (playingIndex != pending && player != null) {
                    player.close();
                    player = null;
                    playingIndex = -1;
                }
                // Cleared before creation, so a failed createPlayer drops the request rather than
                // retrying it.
                pendingIndex = -1;
                // rewind a player that is still open, otherwise create a new one
                if (player != null && player.getState() != Player.CLOSED) {
                    try {
                        player.setMediaTime(0L);
                    } catch (Throwable e) {
                    }
                } else
                    try {
                        // Nulled first so a failing createPlayer leaves no stale player.
                        player = null;
                        player = Manager.createPlayer(new ByteArrayInputStream(dataBlocks[pending]), mimeTypes[pending]);
                        playingIndex = pending;
                    } catch (Throwable e) {
                        return;
                    }
                try {
                    player.setLoopCount(loopCounts[pending]);
                } catch (Throwable e) {
                }
                try {
                    player.start();
                    // currentIndex is only set when start succeeds.
                    currentIndex = pending;
                } catch (Throwable e) {
                }
            }
        }
    }


    // load a sound resource into a slot with its loop count and priority
    public synchronized void setTrack(int index, int data, int loops, int priority) {
        if (!isShutdown) {
            // Releasing first stops the slot if it is playing or queued.
            if (hasTrack(index)) {
                release(index);
            }
            byte[] bytes = Resources.loadData(data);
            // The low ten bits index the type table; e.g. 5120 gives entry 0.
            byte type = Resources.dataTypes[data & 0x3ff];
            mimeTypes[index] = mimeTypeOf(type);
            dataBlocks[index] = bytes;
            loopCounts[index] = loops;
            priorities[index] = priority;
        }
    }


    // free a slot, or all slots for -1
    public synchronized void release(int index) {
        if (index == -1) {
            for (int i = 0; i < channelCount; i++) {
                release(i);
            }
            return;
        }
        // The player is closed when this slot is playing, queued or held by the player (a failed
        // start); the data is dropped either way.
        if (currentIndex == index || pendingIndex == index || playingIndex == index) {
            stopPlayback(0);
            if (player != null) {
                player.close();
                player = null;
                playingIndex = -1;
            }
        }
        dataBlocks[index] = null;
    }


    // queue a sound unless something with a higher priority is pending or playing
    public synchronized void requestPlay(int track, int index) {
        // An equal priority replaces the queued request. This only queues; run starts it.
        if (isEnabled() && hasTrack(index) && (pendingIndex < 0 || priorities[pendingIndex] <= priorities[index])) {
            // Read once so the checks below all see the same player.
            Player player = this.player;
            if (currentIndex < 0 || player == null || player.getState() != Player.STARTED || priorities[index] >= priorities[currentIndex]) {
                pendingIndex = index;
            }
        }
    }


    // stop and close the player and clear the queued request
    public synchronized void stopPlayback(int index) {
        if (currentIndex >= 0) {
            try {
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
            } catch (Throwable e) {
            }
        }
        if (player != null) {
            player.close();
            player = null;
            playingIndex = -1;
        }
        pendingIndex = -1;
        currentIndex = -1;
    }


    public boolean hasTrack(int index) {
        return dataBlocks[index] != null;
    }


    // whether the given slot, or any slot for -1, is playing
    public synchronized boolean isPlaying(int index) {
        if (index == -1) {
            for (int i = 0; i < channelCount; i++) {
                if (isPlaying(i)) {
                    return true;
                }
            }
            return false;
        }
        if (!isShutdown && playingIndex == index && player != null && player.getState() == Player.STARTED) {
            return true;
        }
        return false;
    }

    public SoundPlayer(GameBase host, int channelCount) {
        this.host = host;
        // -1 marks no slot.
        pendingIndex = -1;
        currentIndex = -1;
        this.channelCount = channelCount;
        dataBlocks = new byte[channelCount][];
        mimeTypes = new String[channelCount];
        loopCounts = new int[channelCount];
        priorities = new int[channelCount];
        playingIndex = -1;
        // Registers itself on the host.
        host.soundPlayer = this;
    }
}
