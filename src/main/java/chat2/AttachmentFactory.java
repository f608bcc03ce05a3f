package chat2;

import kotlin.collections.MapsKt;

import com.zendesk.attachment.AttachmentRequest;
import com.zendesk.attachment.FileUtil;

import java.io.File;
import java.net.URLConnection;
import java.util.UUID;

import kotlin.Pair;

import kotlin.text.StringsKt;

/** A factory for creating AttachmentRequest instances. */
public final class AttachmentFactory {

  public static final AttachmentFactory instance = new AttachmentFactory();

  private AttachmentFactory() {
  }

  public static final AttachmentRequest createRequest(String filePath, String wsid,
      String subdomain, String chatChannel) {
    File file = new File(filePath);
    String uuid = UUID.randomUUID().toString();
    // guessContentTypeFromName looks only at the file name and returns null when it cannot map it,
    // which is the only case where the FileUtil fallback runs.
    String mediaType =
        URLConnection.guessContentTypeFromName(file.getName());
    if (mediaType == null) {
      mediaType = FileUtil.getFileMimeType(filePath, "application/*");
    }
    String referer = StringsKt.contains(subdomain, ".zendesk", false) ? subdomain + "/chat/agent" :
        subdomain + "/";
    // The "ts" value is the current epoch milliseconds, so two requests for the same file still
    // differ in both id and query.
    AttachmentRequest.Builder queryBuilder = new AttachmentRequest.Builder(uuid, file, mediaType)
        .queryParams(
            MapsKt.mapOf(new Pair<>("ts", String.valueOf(System.currentTimeMillis()))));
    Pair<String, String>[] pairs = new Pair[4];
    pairs[0] = new Pair<>("Origin", String.format("https://%s", subdomain));
    pairs[1] = new Pair<>("Referer", String.format("https://%s", referer));
    pairs[2] = new Pair<>("X-Zopim-Nick", chatChannel);
    pairs[3] = new Pair<>("X-Zopim-WSID", wsid);
    return queryBuilder
        .headers(MapsKt.mapOf(pairs))
        .build();
  }
}
