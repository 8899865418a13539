package glnk.client;

/**
 * Playback speed controls handed to the player: slower or faster.
 */
public enum RecPlayCtrl {
	Play_Ctrl_Plus,
	Play_Ctrl_Minus
}
