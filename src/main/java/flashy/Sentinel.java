/*
 * Declares an empty class, usable only as a type or a distinct object.
 */
package flashy;

public class Sentinel {}
