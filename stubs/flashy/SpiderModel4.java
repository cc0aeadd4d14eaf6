// Stand-in for the host game's model that PulseRingRenderer draws: no boxes of its own; its part count is the count of the parts it holds.
package flashy;

public class SpiderModel4 extends BaseModel {
	public int getLegCount() {
		return this.parts.size();
	}
}
