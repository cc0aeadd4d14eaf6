// Stand-in for the host game's item use action: how a held item is used (eaten, drunk, blocked with, drawn).
package flashy;

public enum Outcome {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW,
    CONSUME;
}
