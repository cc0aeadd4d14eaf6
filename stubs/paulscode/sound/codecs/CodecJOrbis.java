// Stand-in for the sound library's Ogg Vorbis codec (named in the configuration only).
package paulscode.sound.codecs;

public class CodecJOrbis {
}
