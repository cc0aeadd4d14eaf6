package flashy;

public class Blocks {
}
