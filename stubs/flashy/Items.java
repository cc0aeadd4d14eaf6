package flashy;

// placeholder
public class Items {
}
