// Stand-in for the host's stream chat emoticon mode (how chat messages are tokenized).
package flashy;

public enum ConnectionPhase {
	NONE, EMOTICON_URLS, EMOTICON_TEXTURES
}
