// Stand-in for the host game's result of using an item: passed on, done, or refused.
package flashy;

public enum ActionResult {
    SUCCESS,
    PASS,
    FAIL;
}
