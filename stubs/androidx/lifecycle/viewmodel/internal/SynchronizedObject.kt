/*
 * Stand-in for the androidx view-model lock object that a resolver synchronizes on.
 */
package androidx.lifecycle.viewmodel.internal

class SynchronizedObject
