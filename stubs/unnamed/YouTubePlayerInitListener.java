/* Stand-in for the YouTube player library's init listener: gets the player once the view made it. */
package unnamed;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}
