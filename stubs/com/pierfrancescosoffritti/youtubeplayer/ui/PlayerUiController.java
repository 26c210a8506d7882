/* Stand-in for the YouTube player library's UI controller: shows or hides the player's controls. */
package com.pierfrancescosoffritti.youtubeplayer.ui;

public interface PlayerUiController {
    void setUiEnabled(boolean enabled);
}
