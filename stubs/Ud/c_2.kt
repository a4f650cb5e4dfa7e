/*
 * Stand-in for the Expo modules host's module base class (minified Ud.c_2): a module supplies its
 * definition.
 */
package Ud

abstract class c_2 {
    abstract fun definition(): e_2
}
