package flashy;

public class TitleScreenRenderer extends DualModelRenderer
{
    @Override
    protected void initialize() {
            this.primaryModel = new HeadwearModel(0.5f, 0.0f, -1072759444L != -1072759443L);
            this.secondaryModel = new HeadwearModel(1.0f, 0.0f, -37508129L != -37508130L);
    }
    
    public TitleScreenRenderer(final LayeredEntityRenderer layeredRenderer) {
            super(layeredRenderer);
    }
    
    public static boolean assertionsDisabled;
}
