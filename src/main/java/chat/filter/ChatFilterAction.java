/*
 * Kinds of update the chat tag filter presenter renders to its view.
 */
package chat.filter;

public enum ChatFilterAction {
    POPUP_TAG_PICKER,
    TAGS_PICKED,
    TAGS_CLEARED,
    TAGS_FETCH_FAILED
}
