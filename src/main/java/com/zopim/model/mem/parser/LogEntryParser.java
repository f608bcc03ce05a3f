/*
 * Fills LogEntry objects from chat-event JSON, merging into whatever each entry already holds.
 * parseLogEntryCoreData is the entry point. It copies scalar fields with the entry's current
 * values as defaults, derives the tag differences and decodes the options. Then it calls
 * parseAttachment and finally refineEventType, which needs the nickname and the attachment already
 * set. An attachment can come from a nested attachment object, from upload-progress fields at the
 * top level, or from the text of an upload message. Changes are made to a fresh Attachment or to a
 * copy() of the existing one, then set back on the entry.
 */
package com.zopim.model.mem.parser;

import com.zopim.model.dto.Attachment;
import com.zopim.model.dto.LogEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.json.JSONObject;

public class LogEntryParser extends Parser {

    private static final String KEY_TYPE                   = "type$string";
    private static final String KEY_MSG                    = "msg$string";
    private static final String KEY_MSG_ID                 = "msg_id$string";
    private static final String KEY_MSG_TRANSLATED         = "msg_translated$string";
    private static final String KEY_LANG_CODE              = "msg_lang_code$string";
    private static final String KEY_OPTIONS                = "options$string";
    private static final String KEY_ATTACHMENT             = "attachment";
    private static final String KEY_PAGE_URL               = "page_url$string";
    private static final String KEY_PAGE_TITLE             = "page_title$string";
    private static final String KEY_CLIENT_ID              = "client_id$int";
    private static final String KEY_TIMESTAMP_N            = "timestamp$int";
    private static final String KEY_DEPARTMENT_ID          = "department_id$int";
    private static final String KEY_RATING_COMMENT         = "new_comment$string";
    private static final String KEY_NEW_RATING             = "new_rating$string";
    private static final String KEY_PROGRESS               = "s3_progress$int";
    private static final String KEY_NICK                   = "nick$string";
    private static final String KEY_DISPLAY_NAME           = "display_name$string";
    private static final String KEY_NEW_DISPLAY_NAME       = "new_display_name$string";
    private static final String KEY_NEW_EMAIL              = "new_email$string";
    private static final String KEY_FILE_NAME              = "file_name$string";
    private static final String KEY_FILE_SIZE              = "file_size$int";
    private static final String KEY_FILE_TYPE              = "file_type$string";
    private static final String KEY_FILE_URL               = "file_url$string";
    private static final String KEY_THUMB_URL              = "thumbnail_url$string";
    private static final String KEY_UPLOAD_STATUS          = "status$string";
    private static final String KEY_TAGS                   = "tags";
    private static final String KEY_NEW_TAGS               = "new_tags";
    /**
     * Removed from tag keys, so "urgent$bool" becomes "urgent".
     */
    private static final String TAG_SUFFIX                 = "$bool";

    private static final String KEY_ATTACH_NAME            = "name$string";
    private static final String KEY_ATTACH_DISPLAY_NAME    = "display_name$string";
    private static final String KEY_ATTACH_URL             = "url$string";
    private static final String KEY_ATTACH_MIME            = "mime_type$string";
    private static final String KEY_ATTACH_THUMB           = "thumb$string";
    private static final String KEY_ATTACH_SIZE            = "size$int";

    /**
     * The labels of the text form of an upload message, each followed by a colon and its value.
     */
    private static final String KEY_PAST_LOG_FILE_URL      = "URL";
    private static final String KEY_PAST_LOG_FILE_TYPE     = "Type";
    private static final String KEY_PAST_LOG_FILE_SIZE     = "Size";
    private static final String KEY_PAST_LOG_FILE_THUMB    = "Thumb";
    private static final String KEY_VALUE_SEPARATOR        = ":";


    /**
     * A message starting with either prefix is parsed as upload text only when the JSON has
     * neither an attachment object nor s3_progress.
     */
    private static final String VISITOR_UPLOADED_MESSAGE_PREFIX = "Visitor uploaded";
    private static final String AGENT_UPLOADED_MESSAGE_PREFIX   = "Agent uploaded";
    /**
     * refineEventType uses these nickname prefixes to split generic MSG entries by sender;
     * __trigger is matched exactly, not as a prefix.
     */
    private static final String VISITOR_NICK_PREFIX             = "visitor:";
    private static final String SYSTEM_NICK_PREFIX              = "agent:system";
    private static final String TRIGGER_NICK_PREFIX             = "agent:trigger";
    private static final String TRIGGER_NICK                    = "__trigger";



    /**
     * Chooses one attachment source. A nested attachment object wins; failing that, s3_progress
     * marks an upload described by top-level file_* keys; with neither, the message text is parsed
     * if it reads as an upload notice. Current attachment values act as defaults, so absent keys
     * keep earlier data.
     */
    public void parseAttachment(JSONObject chatJson, LogEntry logEntry) {


        // first attempt to parse new style message with attachment

        JSONObject attachment = chatJson.optJSONObject(KEY_ATTACHMENT);
        // This relies on the message that parseLogEntryCoreData sets before calling here.
        if (null == attachment && !chatJson.has(KEY_PROGRESS)) {
            if (logEntry.getMessage() != null &&
                    (logEntry.getMessage().startsWith(VISITOR_UPLOADED_MESSAGE_PREFIX) ||
                            logEntry.getMessage().startsWith(AGENT_UPLOADED_MESSAGE_PREFIX))) {
                // the attachment details are carried in the message text
                parseAttachment(logEntry.getMessage(), logEntry);
            }

            return;
        }

        Attachment currentAttach;
        if (null != attachment) {
            if (logEntry.getAttachment() == null) {
                currentAttach = new Attachment();
            } else {
                currentAttach = logEntry.getAttachment().copy();
            }

            currentAttach.setFileName(jsonString(attachment, KEY_ATTACH_NAME, currentAttach.getFileName()));
            // display_name is read only when the name key gave no value and no earlier file name
            // exists; an explicit JSON null for the name also falls through to it.
            if (currentAttach.getFileName() == null) {
                currentAttach.setFileName(jsonString(attachment, KEY_ATTACH_DISPLAY_NAME, currentAttach.getFileName()));
            }

            currentAttach.setFileSize(jsonInt(attachment, KEY_ATTACH_SIZE, currentAttach.getFileSize()));
            currentAttach.setMimeType(jsonString(attachment, KEY_ATTACH_MIME, currentAttach.getMimeType()));
            currentAttach.setUrl(jsonString(attachment, KEY_ATTACH_URL, currentAttach.getUrl()));
            currentAttach.setThumbUrl(jsonString(attachment, KEY_ATTACH_THUMB, currentAttach.getThumbUrl()));

            logEntry.setAttachment(currentAttach);
        } else if (chatJson.has(KEY_PROGRESS)) {
            if (logEntry.getAttachment() == null) {
                currentAttach = new Attachment();
            } else {
                currentAttach = logEntry.getAttachment().copy();
            }
            currentAttach.setFileName(jsonString(chatJson, KEY_FILE_NAME, currentAttach.getFileName()));
            currentAttach.setFileSize(jsonInt(chatJson, KEY_FILE_SIZE, currentAttach.getFileSize()));
            currentAttach.setMimeType(jsonString(chatJson, KEY_FILE_TYPE, currentAttach.getMimeType()));
            currentAttach.setUrl(jsonString(chatJson, KEY_FILE_URL, currentAttach.getUrl()));
            currentAttach.setThumbUrl(jsonString(chatJson, KEY_THUMB_URL, currentAttach.getThumbUrl()));
            // Progress and status are set only in this branch, so later events carrying
            // s3_progress can advance an upload that is already recorded.
            currentAttach.setProgress(jsonInt(chatJson, KEY_PROGRESS, currentAttach.getProgress()));
            currentAttach.setStatus(jsonString(chatJson, KEY_UPLOAD_STATUS, currentAttach.getStatus()));
            logEntry.setAttachment(currentAttach);
        }
    }

    /**
     * Splits the text into lines and each line at its first colon, so any later colons, such as
     * those in a URL, stay in the value. Lines without a colon are skipped and unknown keys are
     * ignored, and a non-numeric Size makes Integer.parseInt throw NumberFormatException. For
     * example, "Visitor uploaded: a.png\nSize: 2048" sets the file name a.png and the size 2048
     * and keeps the other fields.
     */
    public void parseAttachment(String message, LogEntry logEntry) {
        /* parse message - new values will be overridden
        * format will be:
        * Visitor uploaded: filename  (or Agent uploaded: filename)
        * URL: file url
        * Type: file mime type
        * Size: file size
        * Thumb: thumbnail url
        */

        StringTokenizer st = new StringTokenizer(message, "\n");

        Attachment currentAttach;
        if (logEntry.getAttachment() == null) {
            currentAttach = new Attachment();
        } else {
            currentAttach = logEntry.getAttachment().copy();
        }

        while (st.hasMoreTokens()) {
            String currToken = st.nextToken();
            int colPos = currToken.indexOf(KEY_VALUE_SEPARATOR);
            if (colPos == -1) {
                continue;
            }
            String key = currToken.substring(0, colPos).trim();
            String value = currToken.substring(colPos + 1).trim();
            if (VISITOR_UPLOADED_MESSAGE_PREFIX.equals(key) || AGENT_UPLOADED_MESSAGE_PREFIX.equals(key)) {
                currentAttach.setFileName(value);
            }
            if (KEY_PAST_LOG_FILE_URL.equals(key)) {
                currentAttach.setUrl(value);
            }

            if (KEY_PAST_LOG_FILE_TYPE.equals(key)) {
                currentAttach.setMimeType(value);
            }

            if (KEY_PAST_LOG_FILE_SIZE.equals(key)) {
                currentAttach.setFileSize(Integer.parseInt(value));
            }

            if (KEY_PAST_LOG_FILE_THUMB.equals(key)) {
                currentAttach.setThumbUrl(value);
            }
        }

        // update log entry object
        logEntry.setAttachment(currentAttach);
    }

    /**
     * Merges one event JSON into logEntry. Every setter uses the entry's current value as its
     * default, so missing keys keep prior data while explicit JSON nulls clear it. in must be
     * non-null, because in.has is called on it directly.
     */
    public LogEntry parseLogEntryCoreData(JSONObject in, LogEntry logEntry) {

        logEntry.setTimeStamp(jsonTimestamp(in, KEY_TIMESTAMP_N, logEntry.getTimestamp()));
        logEntry.setNickname(jsonString(in, KEY_NICK, logEntry.getNickname()));
        logEntry.setDisplayName(jsonString(in, KEY_DISPLAY_NAME, logEntry.getDisplayName()));
        logEntry.setNewName(jsonString(in, KEY_NEW_DISPLAY_NAME, logEntry.getNewName()));
        logEntry.setNewEmail(jsonString(in, KEY_NEW_EMAIL, logEntry.getNewEmail()));
        logEntry.setMessage(jsonString(in, KEY_MSG, logEntry.getMessage()));
        logEntry.setMessageId(jsonString(in, KEY_MSG_ID, logEntry.getMessageId()));
        logEntry.setTranslatedMessage(jsonString(in, KEY_MSG_TRANSLATED, logEntry.getTranslatedMessage()));
        logEntry.setLangCode(jsonString(in, KEY_LANG_CODE, logEntry.getLangCode()));
        logEntry.setPageUrl(jsonString(in, KEY_PAGE_URL, logEntry.getPageUrl()));
        logEntry.setPageTitle(jsonString(in, KEY_PAGE_TITLE, logEntry.getPageTitle()));
        logEntry.setRatingComment(jsonString(in, KEY_RATING_COMMENT, logEntry.getRatingComment()));

        logEntry.setClientId(jsonLong(in, KEY_CLIENT_ID, logEntry.getClientId()));
        logEntry.setDepartmentId(jsonLong(in, KEY_DEPARTMENT_ID, logEntry.getDepartmentId()));

        // The tag differences are recomputed only when the event carries tags or new_tags;
        // otherwise the earlier added and removed tags stay.
        if (in.has(KEY_TAGS) || in.has(KEY_NEW_TAGS)) {
            processTagsUpdate(in, logEntry);
        }

        // set event subtype
        logEntry.setType(LogEntry.Type.enumForApiValue(jsonString(in, KEY_TYPE, logEntry.getType() == null ? null : logEntry.getType().getApiValue())));

        // set the rating (if any)
        logEntry.setRating(LogEntry.Rating.enumForApiValue(jsonString(in, KEY_NEW_RATING, logEntry.getRating() == null ? null : logEntry.getRating().getApiValue())));

        // maybe set the "options" array - if not set, leave whatever was set already alone
        if (explicitlyNull(in, KEY_OPTIONS)) {
            // An explicit JSON null for options clears them, while an absent key leaves them
            // unchanged.
            logEntry.setOptions(null);
        } else {
            if (in.has(KEY_OPTIONS)) {
                String encodedOptions = in.optString(KEY_OPTIONS);
                String[] options = null;
                if (null != encodedOptions && !encodedOptions.isEmpty()) {
                    // Options arrive as one slash-separated string, so "Yes/No/Maybe" gives three
                    // options; an empty string sets the options to null.
                    options = encodedOptions.split("/");
                }
                logEntry.setOptions(options);
            }
        }

        // The fallback runs after the merge, so it applies only when neither this JSON nor an
        // earlier parse supplied a timestamp.
        if (logEntry.getTimestamp() == null) {
            // no timestamp given, fall back to the entry id
            logEntry.setTimeStamp(logEntry.getId());
        }


        // This must come before refineEventType, which reads the attachment to choose between
        // message and file types.
        parseAttachment(in, logEntry);
        // fix entry type
        refineEventType(logEntry);


        return logEntry;
    }


    /**
     * The keys are the tags and the values are ignored. Sorting makes the equality check in
     * processTagsUpdate independent of JSON key order.
     */
    public List<String> parseTags(JSONObject tagsNode) {
        List<String> tags = new ArrayList<String>();
        for (Iterator anIter = tagsNode.keys(); anIter.hasNext();) {
            String aKey = anIter.next().toString();
            aKey = aKey.replace(TAG_SUFFIX, "");
            tags.add(aKey);
        }
        Collections.sort(tags);
        return tags;
    }

    /**
     * Compares the tags object with new_tags: tags only in new_tags are added, and tags only in
     * tags are removed. A side that is absent counts as empty, and each result array is null
     * rather than empty when nothing qualifies. For example, tags {a,b} and new_tags {b,c} give
     * added [c] and removed [a].
     */
    public void processTagsUpdate(JSONObject chatJson, LogEntry logEntry) {
        List<String> currentTags = null;
        JSONObject tagsJson = chatJson.optJSONObject(KEY_TAGS);
        if (null != tagsJson) {
            currentTags = parseTags(tagsJson);
        }
        List<String> newTags = null;
        JSONObject newTagsJson = chatJson.optJSONObject(KEY_NEW_TAGS);
        if (null != newTagsJson) {
            newTags = parseTags(newTagsJson);
        }

        List<String> tmpAddedTags = null;

        if (null != newTags) {
            for (String aTag : newTags) {
                if (null != currentTags && currentTags.contains(aTag)) {
                    continue;
                } else {
                    if (null == tmpAddedTags) {
                        tmpAddedTags = new ArrayList<String>();
                    }
                    tmpAddedTags.add(aTag);
                }
            }
        }

        String[] addedTags = null;
        if (null != tmpAddedTags) {
            addedTags = tmpAddedTags.toArray(new String[tmpAddedTags.size()]);
        }

        String[] removedTags = null;
        List<String> tmpRemovedTags = null;

        if (null != currentTags) {
            for (String aTag : currentTags) {
                if (null != newTags && newTags.contains(aTag)) {
                    continue;
                } else {
                    if (null == tmpRemovedTags) {
                        tmpRemovedTags = new ArrayList<String>();
                    }
                    tmpRemovedTags.add(aTag);
                }
            }
        }
        if (null != tmpRemovedTags) {
            removedTags = tmpRemovedTags.toArray(new String[tmpRemovedTags.size()]);
        }

        logEntry.setAddedTags(addedTags);
        logEntry.setRemovedTags(removedTags);

        // Special case: if nothing was added or removed and the non-empty tag lists are equal,
        // report all tags as added.
        if ((null == addedTags && null == removedTags) &&
                null != currentTags &&
                currentTags.size() > 0 &&
                null != newTags &&
                newTags.size() == currentTags.size() &&
                newTags.equals(currentTags)) {
            // For example, tags {a,b} and new_tags {a,b} would leave both arrays null; here added
            // becomes [a,b].
            addedTags = newTags.toArray(new String[newTags.size()]);
            logEntry.setAddedTags(addedTags);
        }
    }

    /**
     * Changes only MSG and EVENT entries. A MSG is sorted by nickname into visitor, system,
     * trigger or agent, and visitor and agent messages that have an attachment become file types.
     * An EVENT from a system nickname becomes a system message. For these two types the nickname
     * must be non-null, because startsWith is called on it.
     */
    public void refineEventType(LogEntry entry) {
        if (entry.getType() == LogEntry.Type.MSG)
            if (entry.getNickname().startsWith(VISITOR_NICK_PREFIX)) {
                // Visitor message
                if (entry.getAttachment() == null)
                    entry.setType(LogEntry.Type.VISITOR_MSG);
                else
                    entry.setType(LogEntry.Type.VISITOR_FILE);
            } else if (entry.getNickname().startsWith(SYSTEM_NICK_PREFIX)) {
                entry.setType(LogEntry.Type.SYSTEM_MSG);
            } else if (entry.getNickname().startsWith(TRIGGER_NICK_PREFIX) || entry.getNickname().equals(TRIGGER_NICK)) {
                // message sent by a trigger
                entry.setType(LogEntry.Type.TRIGGER_MSG);
            } else // any other sender is an agent
                if (entry.getAttachment() == null)
                    entry.setType(LogEntry.Type.AGENT_MSG);
                else
                    entry.setType(LogEntry.Type.AGENT_FILE);
        else if (entry.getType() == LogEntry.Type.EVENT && entry.getNickname().startsWith(SYSTEM_NICK_PREFIX)
                )
            entry.setType(LogEntry.Type.SYSTEM_MSG);
    }

}
