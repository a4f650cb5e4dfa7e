/*
 * Stand-in for the Expo modules host's module definition builder (minified Ud.d_2), made for the
 * module it defines.
 */
package Ud

class d_2(module: c_2) : a_2()
