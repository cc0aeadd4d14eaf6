package flashy;

public interface Callback
{
    void accept(final TextureAtlas atlas);
}
