/*
 * Stand-in for androidx.lifecycle.ViewModel (lifecycle-viewmodel, served only as an AAR): the base
 * of the models a ViewModelStore keeps.
 */
package androidx.lifecycle

abstract class ViewModel
