/*
 * Stand-in for the Expo modules host's module definition (minified Ud.e_2), the data a builder
 * returns.
 */
package Ud

class e_2(val name: String)
