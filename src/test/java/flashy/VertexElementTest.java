package flashy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VertexElementTest {

	@Test
	public void elementTakesCountTimesTypeSizeInBytes() {
		assertEquals(12, new ScoreEntry(0, ScoreEntry.Tier.FLOAT, ScoreEntry.State.ACTIVE, 3).computeWeightedAmount());
		assertEquals(4, new ScoreEntry(0, ScoreEntry.Tier.UNSIGNED_BYTE, ScoreEntry.State.SURVIVOR, 4).computeWeightedAmount());
	}

	@Test
	public void onlyTextureCoordinatesKeepARankAboveZero() {
		ScoreEntry lightmap = new ScoreEntry(1, ScoreEntry.Tier.SHORT, ScoreEntry.State.ADDRESS, 2);
		assertEquals(ScoreEntry.State.ADDRESS, lightmap.getState());
		assertEquals(1, lightmap.getRank());

		ScoreEntry secondColor = new ScoreEntry(1, ScoreEntry.Tier.UNSIGNED_BYTE, ScoreEntry.State.SURVIVOR, 4);
		assertEquals(ScoreEntry.State.ADDRESS, secondColor.getState());
	}

	@Test
	public void onlyThePositionElementIsActive() {
		assertTrue(new ScoreEntry(0, ScoreEntry.Tier.FLOAT, ScoreEntry.State.ACTIVE, 3).isActive());
		assertFalse(new ScoreEntry(0, ScoreEntry.Tier.BYTE, ScoreEntry.State.SUBMIT, 3).isActive());
	}
}
