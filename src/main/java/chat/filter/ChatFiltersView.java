/*
 * Receives each state the chat filters presenter produces for display.
 */
package chat.filter;

public interface ChatFiltersView {
    void render(ChatFilterStateModel chatFilterStateModel);
}
