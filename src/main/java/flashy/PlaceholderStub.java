package flashy;

public class PlaceholderStub {
}
