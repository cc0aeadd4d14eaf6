// Stand-in for the host game's result of using an item; only the result the first commit names (passed on) is declared.
package flashy;

public enum ActionResult {
    PASS;
}
