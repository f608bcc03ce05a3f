/*
 * Extracts ticket metadata from the zendesk object under meta in a chat JSON node. It returns null
 * unless every level exists and create_task_status is exactly SUCCESS. The ticket id defaults to
 * -1 and the creation time to 0, with values in seconds scaled to milliseconds.
 */
package com.zopim.model.mem.parser;

import com.zopim.model.dto.Meta;
import com.zopim.model.mem.ParseConstants;

import org.json.JSONObject;

public class MetadataParser extends Parser implements ParseConstants {

    public Meta parseMetaObject(JSONObject chatLog) {
        if (chatLog == null) {
            return null;
        }

        JSONObject metaNode = chatLog.optJSONObject("meta");
        if (metaNode == null) {
            return null;
        }

        JSONObject zendeskNode = metaNode.optJSONObject("zendesk");
        if (zendeskNode == null) {
            return null;
        }

        String createTaskStatus = jsonString(zendeskNode, "create_task_status$string", null);
        if (!"SUCCESS".equals(createTaskStatus)) {
            return null;
        }

        Meta metaObj = new Meta();
        metaObj.setTicketId(jsonInt(zendeskNode, "ticket_id$int", -1));
        metaObj.setTicketCreatedAtTimestamp(jsonTimestamp(zendeskNode, "ticket_created_at$int",
                0L));

        return metaObj;
    }
}
