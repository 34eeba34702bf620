package dtv.tenderauth.impl.eftlink.event;

/**
 * Enumeration of prompt types.
 */
public enum EftLinkRequestType {
    /** Clear screen. */
    CLEAR_SCREEN_REQUEST, /** Print line(s) on receipt. */
    PRINT, /** Display. */
    DISPLAY, /** Display and acknowledge OK. */
    DISPLAY_ACKNOWLEDGE, /** Display and acknowledge Yes or No. */
    DISPLAY_YES_NO, /** Display and acknowledge a menu. */
    DISPLAY_MENU, /** Display and acknowledge keyboard data. */
    DISPLAY_KEYBOARD, /** Display and acknowledge keypad data. */
    DISPLAY_KEYPAD, /** Card inserted. */
    CARD_INSERTED
}
