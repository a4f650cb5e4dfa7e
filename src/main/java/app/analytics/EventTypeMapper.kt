/*
 * Maps each wire event kind to the PageviewState constant of the same name, one to one. The when
 * is an expression over the enum with no else branch, so adding a KindCase constant stops
 * compilation until it gets a mapping here. The result is the only thing callers receive; no other
 * data from the event is carried over.
 */
package app.analytics

import com.solraren.proto.unifiedanalytics.ingest.v1.UnifiedAnalyticsEnvelopeProtos.Event.KindCase

/**
 * Converts a Protocol Buffer event kind to the corresponding internal [PageviewState].
 *
 * @receiver The Protocol Buffer event kind from the wire format
 * @return The corresponding [PageviewState] for internal SDK use
 */
internal fun KindCase.toEventType(): PageviewState =
    when (this) {
      KindCase.APP_SHOW -> PageviewState.APP_SHOW
      KindCase.APP_HIDE -> PageviewState.APP_HIDE
      KindCase.SCREENVIEW_START -> PageviewState.SCREENVIEW_START
      KindCase.SCREEN_RESIZE -> PageviewState.SCREEN_RESIZE
      KindCase.TAP -> PageviewState.TAP
      KindCase.LONG_PRESS -> PageviewState.LONG_PRESS
      KindCase.SLOW_SWIPE -> PageviewState.SLOW_SWIPE
      KindCase.FAST_SWIPE -> PageviewState.FAST_SWIPE
      KindCase.TRANSACTION -> PageviewState.TRANSACTION
      KindCase.DYNAMIC_VARIABLE -> PageviewState.DYNAMIC_VARIABLE
      KindCase.NETWORK_REQUEST_METRIC -> PageviewState.NETWORK_REQUEST_METRIC
      KindCase.USER_IDENTIFIER -> PageviewState.USER_IDENTIFIER
      KindCase.SCROLL -> PageviewState.SCROLL
      KindCase.SCREENVIEW_END -> PageviewState.SCREENVIEW_END
      KindCase.CUSTOM_ERROR -> PageviewState.CUSTOM_ERROR
      KindCase.JAVASCRIPT_ERROR -> PageviewState.JAVASCRIPT_ERROR
      KindCase.REPLAY_TRIGGERED_FOR_SESSION -> PageviewState.REPLAY_TRIGGERED_FOR_SESSION
      KindCase.REPLAY_TRIGGERED_FOR_SCREEN -> PageviewState.REPLAY_TRIGGERED_FOR_SCREEN
      KindCase.ACTIVITY_APPEARED -> PageviewState.ACTIVITY_APPEARED
      KindCase.VIEW_CONTROLLER_APPEARED -> PageviewState.VIEW_CONTROLLER_APPEARED
      KindCase.CUSTOM_EVENT -> PageviewState.CUSTOM_EVENT
      KindCase.TOUCH -> PageviewState.TOUCH
      KindCase.VALUE_CHANGE -> PageviewState.VALUE_CHANGE
      KindCase.SCROLL_VIEW_PAGE -> PageviewState.SCROLL_VIEW_PAGE
      KindCase.APP_VERSION_CHANGE -> PageviewState.APP_VERSION_CHANGE
      KindCase.VISIBLE_COMPONENT_TRANSITION -> PageviewState.VISIBLE_COMPONENT_TRANSITION
      KindCase.NOTIFICATION_INTERACTION -> PageviewState.NOTIFICATION_INTERACTION
      KindCase.SUBMIT -> PageviewState.SUBMIT
      KindCase.CLICK -> PageviewState.CLICK
      KindCase.SESSION_START -> PageviewState.SESSION_START
      // An event without a kind has no PageviewState counterpart, so the conversion throws
      // IllegalStateException instead of returning a default. Callers must only pass events whose
      // kind is set.
      KindCase.KIND_NOT_SET -> throw IllegalStateException("Event kind is not set")
    }
