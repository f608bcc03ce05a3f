/*
 * Checks that a parsed chat log keeps its country code, and that its copy keeps the country and
 * agent names while tags stay null.
 */
package history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zopim.model.dto.ChatHistory;
import com.zopim.model.mem.parser.ChatHistoryParser;

import org.json.JSONObject;
import org.junit.Test;

import java.util.Collections;

/** One past session's detail (livechat.history.sessions), as the history store reads and copies it. */
public class ChatHistoryParserTest {

    @Test
    public void sessionDetailKeepsItsCountryAndCopiesWithoutTags() throws Exception {
        // Each key carries a type suffix after the dollar sign, and each agent name is a key of
        // agent_names, so "Alice A" is expected.
        ChatHistory history = new ChatHistoryParser().parseChatHistoryFromLogs("S-100", new JSONObject(
                "{\"session\":{\"country_code$string\":\"US\"},\"agent_names\":{\"Alice A$bool\":true}}"));
        assertEquals("US", history.getCountryCode());
        ChatHistory copy = history.copy();
        assertEquals("US", copy.getCountryCode());
        assertEquals(Collections.singletonList("Alice A"), copy.getAgentNames());
        // The input has no tags field.
        assertNull(copy.getTags());
    }
}
