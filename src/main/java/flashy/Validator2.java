/*
 * Declares a single yes-or-no check that implementing classes supply.
 */
package flashy;

public interface Validator2 {

    boolean check();
	
}
