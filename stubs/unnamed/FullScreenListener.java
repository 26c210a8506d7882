/* Stand-in for the YouTube player library's full-screen listener, told by YouTubePlayerView. */
package unnamed;

public interface FullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
