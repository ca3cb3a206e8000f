/*
 * Declares an empty public class with no fields or methods.
 */
package renvano.radio;

public class Constants {
}
