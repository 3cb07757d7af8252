/*
 * Declares an empty public class with no fields or methods.
 */
package brisavo;

public class Filler {
}
