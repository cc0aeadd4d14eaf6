// Stand-in for the host game's vertex format list: the Layouts its renderers begin with, built from ScoreEntry elements.
package flashy;

public class VertexFormats {
	public static final ScoreEntry POSITION_3F = new ScoreEntry(0, ScoreEntry.Tier.FLOAT, ScoreEntry.State.ACTIVE, 3);
	public static final ScoreEntry COLOR_4UB = new ScoreEntry(0, ScoreEntry.Tier.UNSIGNED_BYTE, ScoreEntry.State.SURVIVOR, 4);
	public static final ScoreEntry TEX_2F = new ScoreEntry(0, ScoreEntry.Tier.FLOAT, ScoreEntry.State.ADDRESS, 2);
	public static final ScoreEntry TEX_2S = new ScoreEntry(1, ScoreEntry.Tier.SHORT, ScoreEntry.State.ADDRESS, 2);
	public static final ScoreEntry NORMAL_3B = new ScoreEntry(0, ScoreEntry.Tier.BYTE, ScoreEntry.State.SUBMIT, 3);
	public static final ScoreEntry PADDING_1B = new ScoreEntry(0, ScoreEntry.Tier.BYTE, ScoreEntry.State.PADDING, 1);

	public static final Layout BLOCK = new Layout().addEntry(POSITION_3F).addEntry(COLOR_4UB).addEntry(TEX_2F).addEntry(TEX_2S);
	public static final Layout POSITION = new Layout().addEntry(POSITION_3F);
	public static final Layout POSITION_COLOR = new Layout().addEntry(POSITION_3F).addEntry(COLOR_4UB);
	public static final Layout POSITION_TEX = new Layout().addEntry(POSITION_3F).addEntry(TEX_2F);
	public static final Layout POSITION_NORMAL = new Layout().addEntry(POSITION_3F).addEntry(NORMAL_3B).addEntry(PADDING_1B);
	public static final Layout POSITION_TEX_COLOR = new Layout().addEntry(POSITION_3F).addEntry(TEX_2F).addEntry(COLOR_4UB);
	public static final Layout POSITION_TEX_NORMAL = new Layout().addEntry(POSITION_3F).addEntry(TEX_2F).addEntry(NORMAL_3B).addEntry(PADDING_1B);
	public static final Layout format = BLOCK;
	public static final Layout standardFormat = POSITION_TEX_NORMAL;
	public static final Layout positionTex = POSITION_TEX;
}
