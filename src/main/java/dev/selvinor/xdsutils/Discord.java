/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package dev.selvinor.xdsUtils;

public class Discord {


}
