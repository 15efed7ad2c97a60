/**
 * The sound channels as MainMidlet uses them; SoundPlayer implements it.
 */
public interface MenuBar {
    void setEnabled(boolean enabled);

    void setTrack(int index, int data, int loops, int priority);

    void requestPlay(int track, int index);

    void stopPlayback(int index);

    boolean isPlaying(int index);
}
