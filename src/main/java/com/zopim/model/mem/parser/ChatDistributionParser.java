/*
 * Builds a ChatDistribution from the chat_distribution object inside an account JSON node, and
 * returns null when either the account node or that object is missing. The limit flag is read from
 * a nested pull object. The maximum count and the limit type are read from the distribution object
 * itself, falling back to false, 0 and an empty string.
 */
package com.zopim.model.mem.parser;

import com.zopim.model.dto.ChatDistribution;
import com.zopim.model.dto.ChatDistributionType;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatDistributionParser {

    private static final String KEY_CHAT_DISTRIBUTION                = "chat_distribution";
    private static final String KEY_CHAT_DISTRIBUTION_PULL           = "pull";
    private static final String KEY_CHAT_DISTRIBUTION_LIMIT_TYPE     = "limit_type$string";
    private static final String KEY_CHAT_DISTRIBUTION_LIMIT_CONCURRENT = "limit_concurrent_chats$bool";
    private static final String KEY_CHAT_DISTRIBUTION_MAX_CONCURRENT_CHATS = "max_concurrent_chats$int";

    public ChatDistribution parseDistributionFrom(JSONObject accountNode) throws JSONException {

        if (accountNode == null) {
            return null;
        }
        
        JSONObject node = accountNode.optJSONObject(KEY_CHAT_DISTRIBUTION);
        if (node == null) {
            return null;
        }
        
        ChatDistribution distribution = new ChatDistribution();
        if (node.has(KEY_CHAT_DISTRIBUTION_PULL)) {
            // getJSONObject throws JSONException when pull is present but is not an object.
            // jsonBool returns null for an explicit JSON null and counts an integer 1 as true.
            Boolean concurrentFlag =
                    JsonParserUtil.jsonBool(node.getJSONObject(KEY_CHAT_DISTRIBUTION_PULL),
                                            KEY_CHAT_DISTRIBUTION_LIMIT_CONCURRENT,
                                            false);

            // A null flag, which comes from a JSON null, is stored as false, the same as a missing
            // pull node.
            distribution.setShouldLimitConcurrentChats(null != concurrentFlag ?  concurrentFlag.booleanValue() : false);
        } else {
            distribution.setShouldLimitConcurrentChats(false);
        }

        Integer maxConcurrentChats =
                JsonParserUtil.jsonInt(node, KEY_CHAT_DISTRIBUTION_MAX_CONCURRENT_CHATS, 0);
        // An explicit JSON null makes jsonInt return null, which is stored as 0, the same as an
        // absent key.
        distribution.setMaximumConcurrentChats(maxConcurrentChats != null ? maxConcurrentChats.intValue() : 0);
        
        // A missing limit type reaches fromValue as an empty string, while an explicit JSON null
        // is passed on as null.
        distribution.setType(ChatDistributionType.fromValue(JsonParserUtil.jsonString(node, KEY_CHAT_DISTRIBUTION_LIMIT_TYPE, "")));
        
        return distribution;
    }

}
