/*
 * The internal type of an analytics event, one constant per wire event kind; toEventType maps each
 * KindCase to the constant of the same name.
 */
package app.analytics

enum class PageviewState {
    APP_SHOW,
    APP_HIDE,
    SCREENVIEW_START,
    SCREEN_RESIZE,
    TAP,
    LONG_PRESS,
    SLOW_SWIPE,
    FAST_SWIPE,
    TRANSACTION,
    DYNAMIC_VARIABLE,
    NETWORK_REQUEST_METRIC,
    USER_IDENTIFIER,
    SCROLL,
    SCREENVIEW_END,
    CUSTOM_ERROR,
    JAVASCRIPT_ERROR,
    REPLAY_TRIGGERED_FOR_SESSION,
    REPLAY_TRIGGERED_FOR_SCREEN,
    ACTIVITY_APPEARED,
    VIEW_CONTROLLER_APPEARED,
    CUSTOM_EVENT,
    TOUCH,
    VALUE_CHANGE,
    SCROLL_VIEW_PAGE,
    APP_VERSION_CHANGE,
    VISIBLE_COMPONENT_TRANSITION,
    NOTIFICATION_INTERACTION,
    SUBMIT,
    CLICK,
    SESSION_START,
}
