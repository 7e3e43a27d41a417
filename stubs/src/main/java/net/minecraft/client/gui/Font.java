// Stand-in for Minecraft's net.minecraft.client.gui.Font: a fixed-width font (6 px a glyph, 9 px a line).
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int GLYPH_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        // Every code point counts as 6 px, § formatting codes included; Minecraft skips formatting
        // codes and uses each glyph's own advance.
        return text.codePointCount(0, text.length()) * GLYPH_WIDTH;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    /** Wraps at spaces (or inside a word longer than a line) so no line is wider than maxWidth. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / GLYPH_WIDTH);
        // Each line here gets the empty style, so the text's styles are lost, whereas Minecraft's
        // split keeps them.
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            var line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (!line.isEmpty() && line.length() + 1 + word.length() > perLine) {
                    lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
                    line.setLength(0);
                }
                if (!line.isEmpty()) line.append(' ');
                line.append(word);
                while (line.length() > perLine) {
                    lines.add(FormattedCharSequence.forward(line.substring(0, perLine), Style.EMPTY));
                    line.delete(0, perLine);
                }
            }
            lines.add(FormattedCharSequence.forward(line.toString(), Style.EMPTY));
        }
        return lines;
    }

    /** The characters of a sequence, without their styles. */
    public static String plain(FormattedCharSequence text) {
        var out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
