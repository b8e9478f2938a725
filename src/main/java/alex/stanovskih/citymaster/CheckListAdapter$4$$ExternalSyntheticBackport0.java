/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package alex.stanovskih.citymaster;

public final class CheckListAdapter$4$$ExternalSyntheticBackport0 {}
