/*
 * Stand-in for ijkplayer (not rebuilt): the player the video view reports.
 */
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
    void start();

    void pause();

    boolean isPlaying();

    long getCurrentPosition();

    void release();
}
