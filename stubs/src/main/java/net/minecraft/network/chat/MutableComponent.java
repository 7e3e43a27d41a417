// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent: literal or translatable text with formats.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.server.packs.resources.ResourceManager;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MutableComponent implements Component {
    /** Translations by key (filled from the lang files); a key without one shows as itself. */
    public static final Map<String, String> TRANSLATIONS = new ConcurrentHashMap<>();
    private static volatile boolean langRead;
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final @Nullable String text;
    private final @Nullable String key;
    private final Object[] args;
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(@Nullable String text, @Nullable String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        formats.add(format);
        return this;
    }

    public List<ChatFormatting> formats() { return formats; }

    /** The translation key, or null for literal text. */
    public @Nullable String getKey() { return key; }
    public Object[] getArgs() { return args; }

    /**
     * The text: a translation fills %s and %n$s with the arguments; an untranslated key reads as
     * the key followed by its arguments, e.g. "retro64plus.coins[5]".
     */
    @Override
    public String getString() {
        if (key == null) return text;
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++)
            values[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        if (!langRead) readLang();
        String template = TRANSLATIONS.get(key);
        if (template == null) return values.length == 0 ? key : key + Arrays.toString(values);
        Matcher m = FORMAT.matcher(template);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            int n = m.group(2).equals("%") ? -1 : m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            String value = n < 0 ? "%" : n < values.length ? values[n] : "";
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** Every assets/<ns>/lang/en_us.json on the class path, once. */
    private static synchronized void readLang() {
        if (langRead) return;
        ResourceManager.listResources("assets", "lang").forEach((id, json) -> {
            if (id.getPath().equals("en_us"))
                json.getAsJsonObject().entrySet().forEach(e -> TRANSLATIONS.putIfAbsent(e.getKey(), e.getValue().getAsString()));
        });
        langRead = true;
    }

    @Override public String toString() { return getString(); }
}
