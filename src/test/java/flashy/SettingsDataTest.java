package flashy;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsDataTest {
	@Test
	public void blankTextParsesToDefaults() {
		assertEquals(new SettingsData(), SettingsData.parse("  \n"));
	}
}
