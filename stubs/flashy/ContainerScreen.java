// Stand-in for the host game's container screen layer that ModelPreview extends: the background hook under the name its subclass overrides, the background texture and flag it sets, and the empty hooks it overrides or calls.
package flashy;

import java.io.IOException;

public abstract class ContainerScreen extends AbstractContainerScreen {
	protected static ResourceLocation texture;
	protected boolean backgroundEnabled;

	public ContainerScreen(BlockAllocator container) {
		super(container);
	}

	@Override
	protected void drawBackground(float partialTicks, int mouseX, int mouseY) {
		drawPanel(partialTicks, mouseX, mouseY);
	}

	protected void drawPanel(float partialTicks, int mouseX, int mouseY) {
	}

	protected void drawLabel(int mouseX, int mouseY) {
	}

	protected void onClick(Button button) throws IOException {
	}

	public void reset() {
	}

	protected void updateEffects() {
	}
}
