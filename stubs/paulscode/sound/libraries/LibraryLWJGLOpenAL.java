// Stand-in for the sound library's OpenAL output library (named in the configuration only).
package paulscode.sound.libraries;

import paulscode.sound.Library;

public class LibraryLWJGLOpenAL extends Library {
}
