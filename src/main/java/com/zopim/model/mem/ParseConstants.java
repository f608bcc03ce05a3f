/*
 * Shared string constants for parsing server updates: JSON keys ending in a type suffix such as
 * $string, $int, $bool or $time, bare keys that name nested objects, and a few prefixes and status
 * values.
 */
package com.zopim.model.mem;

/**
 * Generic parse constants.
 */
public interface ParseConstants {

    /**
     * SUCCESS_STATUS and STATUS_OK are distinct values, one uppercase and one lowercase, and
     * cannot be swapped for each other.
     */
    String SUCCESS_STATUS = "SUCCESS";

    String VISITOR_NICK_PREFIX = "visitor:";
    String CHANNEL_PREFIX = "#supportchat:";
    String KEY_LOG = "log";
    String KEY_VISITOR = "visitor";
    String KEY_CHATTING = "chatting$bool";
    String KEY_TIMESTAMP = "timestamp$int";
    String KEY_DEPARTMENT_ID = "department_id$int";
    String KEY_DEPARTMENT_NAME = "department_name$string";
    String KEY_STATUS = "status$int";
    String KEY_ACCOUNT_ID = "account_id$int";
    String KEY_STATUS_HISTORY = "__status$string";
    String KEY_SESSIONS = "sessions";
    /**
     * SUFFIX_BOOL and TAG_SUFFIX hold the same text, so either one appends or strips the same
     * suffix.
     */
    String SUFFIX_BOOL = "$bool";
    String KEY_SESSION = "session";
    String KEY_UNREAD = "unread$bool";
    String KEY_COMMENT = "comment$string";
    String KEY_MESSAGE = "message$string";
    String KEY_CHAT_STATUS = "chat_status$string";
    String STATUS_OK = "ok";
    String KEY_END_TIMESTAMP = "end_ts$string";
    String KEY_DURATION = "duration$int";
    String KEY_VISITOR_ID = "visitor_id$string";
    String KEY_TOTAL_MSG_COUNT = "total$int";
    /**
     * Same base name as KEY_VISITOR but with the $int suffix, so the two keys never collide.
     */
    String KEY_VISITOR_MSG_COUNT = "visitor$int";
    String KEY_AGENT_MSG_COUNT = "agent$int";
    String KEY_TAGS = "tags";
    String KEY_COUNTRY_CODE = "country_code$string";
    String KEY_PREVIEW = "preview$string";
    String KEY_STARTED_BY = "started_by$string";
    String KEY_VISITOR_EMAIL = "visitor_email$string";
    String KEY_AGENTS = "agents$string";
    String KEY_AGENT_NAMES = "agent_names";
    String KEY_VISITOR_NAME = "visitor_name$string";
    String KEY_VISITOR_NOTES = "visitor_notes$string";
    String KEY_TYPE = "type$string";
    String KEY_TYPE_INT = "type$int";
    String KEY_TRIGGERED = "triggered$bool";
    String KEY_TRIGGER_ID = "trigger_id$string";
    /**
     * KEY_START_TIME and KEY_START_INDEX share the base name start and differ only by suffix, so
     * each must be looked up with its full key.
     */
    String KEY_START_TIME = "start$time";
    String KEY_LOCAL = "local$bool";
    String TAG_SUFFIX = "$bool";
    String KEY_TYPING = "typing$bool";
    String KEY_NUM_FOUND = "numFound$int";
    String KEY_START_INDEX = "start$int";
    String KEY_META = "meta";
    String KEY_RESULTS = "results";
    String KEY_MSG_COUNT_MODE = "msgs";
    String KEY_COUNT = "count";
    String KEY_TS = "ts$int";
    String KEY_LAST_READ = "last_read";
    String KEY_NICK = "nick$string";
    String KEY_TIMESTAMP_UPDATE = "update_ts$string";
    String KEY_DELETED = "deleted$bool";
    String KEY_VISITOR_EMAIL_LOG = "email$string";
    String KEY_VISITOR_NOTES_LOG = "notes$string";
    String KEY_VISITOR_NAME_LOG = "name$string";
    String KEY_NUM_DELETED = "numDeleted$int";
    String KEY_RATING = "rating$string";
    String KEY_CREATE_TASK_STATUS = "create_task_status$string";
    String KEY_ZENDESK = "zendesk";
    String KEY_TICKET_ID = "ticket_id$int";
    String KEY_TICKET_CREATED_AT = "ticket_created_at$int";
    String KEY_MEMBERS = "members";

}
