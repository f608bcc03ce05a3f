// Writes the placeholder art that the app's code sets (R.drawable.*) as PNGs to
// src/main/res/drawable-xhdpi: one solid shape each, plus a word on art that is a button with no
// word of its own. Run once from the project root: java build/Placeholders.java (the build does
// not run it; the PNGs are committed). Sizes below are dp; the files are drawn at 2x (xhdpi).
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

/**
 * Every shape method draws into a new TYPE_INT_ARGB image, whose pixels start fully transparent,
 * so anything outside the filled shape stays clear in the written PNG.
 */
public class Placeholders {
    /**
     * Every dp size is multiplied by this before drawing, so a 24dp icon becomes a 48 by 48 pixel
     * image.
     */
    static final int SCALE = 2;
    /**
     * A relative path, so it resolves against the working directory; run from anywhere else and
     * the PNGs land in the wrong place.
     */
    static final File DIR = new File("src/main/res/drawable-xhdpi");

    public static void main(String[] args) throws Exception {
        // Creates any missing parent folders; when the folder already exists nothing changes, and
        // each run writes every PNG again.
        DIR.mkdirs();
        // Buttons that show only art: a rounded box with its word, 24dp high, as wide as the word.
        word("icon_menu", 0xFFFFFFFF, "Menu", 0xFF212121);   // white on the orange bar, dark word
        word("icon_close", 0xFFC62828, "Close", 0xFFFFFFFF);
        word("icon_call", 0xFF2E7D32, "Call", 0xFFFFFFFF);
        word("icon_email", 0xFF1565C0, "Email", 0xFFFFFFFF);
        word("icon_arrow", 0xFF546E7A, "Go", 0xFFFFFFFF);     // drawer profile toggle, chat send
        word("icon_arrow_rev", 0xFF37474F, "Back", 0xFFFFFFFF);
        word("icon_arrow_up", 0xFF6A1B9A, "Up", 0xFFFFFFFF);  // section shown (tap folds), chat add
        word("icon_arrow_down", 0xFF8E24AA, "Down", 0xFFFFFFFF);
        word("ic_expand", 0xFF37474F, "More", 0xFFFFFFFF);
        word("ic_collapse", 0xFF546E7A, "Less", 0xFFFFFFFF);
        // Notification icons (the system shows their alpha only).
        oval("ic_stat_chat", 24, 0xFFFF7043);
        oval("ic_stat_msg", 24, 0xFF29B6F6);
        oval("ic_stat_notify_msg", 24, 0xFF26C6DA);
        oval("ic_stat_ongoing", 24, 0xFF66BB6A);
        oval("ic_stat_trigger", 24, 0xFFAB47BC);
        oval("ic_stat_visitor", 24, 0xFFFFCA28);
        // Status dots: online green, away amber, invisible grey.
        oval("agent_status_online", 12, 0xFF43A047);
        oval("agent_status_away", 12, 0xFFFFB300);
        oval("agent_status_invisible", 12, 0xFF9E9E9E);
        oval("profile_status_online", 16, 0xFF2E7D32);
        oval("profile_status_away", 16, 0xFFF9A825);
        oval("profile_status_invisible", 16, 0xFF757575);
        // Ratings: good is a green triangle pointing up, bad a red one pointing down.
        triangle("icon_thumbsup", 24, 0xFF43A047, true);
        triangle("icon_thumbsdown", 24, 0xFFE53935, false);
        triangle("icon_thumbsup_small", 16, 0xFF66BB6A, true);
        triangle("icon_thumbsdown_small", 16, 0xFFEF5350, false);
        // Avatars and glyphs.
        oval("agent_avatar_placeholder", 40, 0xFF90A4AE);
        oval("default_concerige_avatar", 40, 0xFF4DB6AC);
        oval("default_visitor_avatar", 40, 0xFF7986CB);
        oval("glyph_agent_icon", 24, 0xFF5C6BC0);
        oval("icon_profile", 64, 0xFF8D6E63);
        oval("profile_default_avatar", 64, 0xFFA1887F);
        // Empty-state pictures.
        oval("illustration_empty_error_grey", 96, 0xFFCFD8DC);
        oval("no_matches", 96, 0xFFB0BEC5);
        oval("no_past_chats", 96, 0xFFD7CCC8);
        // Squares and backgrounds (tag backgrounds stay light under their dark text).
        box("ic_google_play", 48, 48, 8, 0xFF00C853);
        box("vs_visitorpath_direct", 16, 16, 2, 0xFF0097A7);
        box("vs_visitorpath_general", 16, 16, 2, 0xFF00796B);
        // A radius of 0 gives plain square corners, which suits a small tile that is stretched or
        // repeated.
        box("department_background", 8, 8, 0, 0xFFE3F2FD);
        box("skill_background", 8, 8, 0, 0xFFF3E5F5);
        box("tiled_background", 8, 8, 0, 0xFFFAFAFA);
    }

    /**
     * Draws a rounded box sized to fit its word, with the word centred in ink on the fill colour.
     */
    static void word(String name, int fill, String word, int ink) throws Exception {
        // A 12dp bold sans-serif font, drawn at 24 pixels because of SCALE.
        Font font = new Font(Font.SANS_SERIF, Font.BOLD, 12 * SCALE);
        // A throwaway 1 by 1 image is needed only to get FontMetrics, since the real image size
        // depends on the word's measured width.
        Graphics2D probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
        FontMetrics fm = probe.getFontMetrics(font);
        // Width is the word's width plus 10dp of padding, but never less than 24dp; for example, a
        // word measuring 30 pixels gives max(48, 50) = 50 pixels, while a very short word gets the
        // 48 pixel minimum.
        int w = Math.max(24 * SCALE, fm.stringWidth(word) + 10 * SCALE), h = 24 * SCALE;
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = start(img, fill);
        // The arc sizes are diameters, so 8dp here gives corners of 4dp radius.
        g.fill(new RoundRectangle2D.Float(0, 0, w, h, 8 * SCALE, 8 * SCALE));
        // The ink colour replaces the fill colour only after the box is painted; the text must be
        // drawn after this line.
        g.setColor(new Color(ink, true));
        g.setFont(font);
        // The baseline centres the ascent-plus-descent block vertically; for example, with ascent
        // 22 and descent 6 in a 48 pixel box, (48 - 28) / 2 + 22 puts the baseline at 32.
        g.drawString(word, (w - fm.stringWidth(word)) / 2f, (h - fm.getAscent() - fm.getDescent()) / 2f + fm.getAscent());
        save(name, img);
    }

    static void oval(String name, int dp, int fill) throws Exception {
        BufferedImage img = new BufferedImage(dp * SCALE, dp * SCALE, BufferedImage.TYPE_INT_ARGB);
        // The ellipse fills the whole square, so it becomes a circle touching all four edges with
        // transparent corners.
        start(img, fill).fill(new Ellipse2D.Float(0, 0, dp * SCALE, dp * SCALE));
        save(name, img);
    }

    static void triangle(String name, int dp, int fill, boolean up) throws Exception {
        int s = dp * SCALE;
        BufferedImage img = new BufferedImage(s, s, BufferedImage.TYPE_INT_ARGB);
        Path2D.Float p = new Path2D.Float();
        // Pointing up puts the apex at the top middle and the base along the bottom; pointing down
        // mirrors this, for example (24, 48) to (48, 0) to (0, 0) at 24dp.
        p.moveTo(s / 2f, up ? 0 : s);
        p.lineTo(s, up ? s : 0);
        p.lineTo(0, up ? s : 0);
        p.closePath();
        start(img, fill).fill(p);
        save(name, img);
    }

    static void box(String name, int wdp, int hdp, int rdp, int fill) throws Exception {
        BufferedImage img = new BufferedImage(wdp * SCALE, hdp * SCALE, BufferedImage.TYPE_INT_ARGB);
        // RoundRectangle2D takes arc diameters, so the radius is doubled; rdp 8 gives an arc of 32
        // pixels, which is a 16 pixel or 8dp corner radius.
        start(img, fill).fill(new RoundRectangle2D.Float(0, 0, wdp * SCALE, hdp * SCALE, 2 * rdp * SCALE, 2 * rdp * SCALE));
        save(name, img);
    }

    /**
     * Returns a graphics context ready to fill shapes; antialiasing smooths the edges of shapes
     * and text.
     */
    static Graphics2D start(BufferedImage img, int fill) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // The true flag takes alpha from the colour int's top byte, so 0xFF… values are opaque.
        g.setColor(new Color(fill, true));
        return g;
    }

    static void save(String name, BufferedImage img) throws Exception {
        // The resource name becomes the file name, so it must match the R.drawable name the app
        // uses.
        ImageIO.write(img, "png", new File(DIR, name + ".png"));
    }
}
