/*
 * Stand-in for the androidx view-model lock object (minified r0.d_2) that a resolver
 * synchronizes on.
 */
package r0

class d_2
