package co.callavan.xlimbo.core.text;

import co.callavan.xlimbo.core.config.Codec;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/**
 * A style an operator writes, such as a theme colour.
 *
 * <p>Its value is restricted to a single colour and decorations such as {@code <bold>}:
 * gradients, rainbows, clicks and hovers are refused.
 */
public final class TextStyle {

    /**
     * No style.
     */
    public static final TextStyle NONE = new TextStyle("", Style.empty());

    // A private-use character that marks the text whose style is checked.
    private static final String MARK = "\uE000";

    public static final Codec<TextStyle> CODEC = new Codec<>() {
        @Override
        public TextStyle decode(final Object raw) {
            return TextStyle.parse(raw.toString());
        }

        @Override
        public Object encode(final TextStyle value) {
            return value.tags;
        }
    };

    private final String tags;
    private final Style style;

    private TextStyle(final String tags, final Style style) {
        this.tags = tags;
        this.style = style;
    }

    /**
     * What the operator wrote, tags and all.
     */
    public String tags() {
        return this.tags;
    }

    /**
     * Colour and decoration only, ready to apply beneath the plugin's own tags.
     */
    public Style style() {
        return this.style;
    }

    /**
     * Parse what an operator typed.
     *
     * <p>It accepts a bare word per tag ({@code gray bold}) or full tags
     * ({@code <gray><bold>}).
     */
    public static TextStyle parse(final String raw) {
        final String text = raw.trim();
        if (text.isEmpty()) {
            return NONE;
        }

        // Anything starting with "<" is taken as written. Otherwise each word becomes a tag: "gray
        // bold" gives "<gray><bold>".
        final String tags = text.startsWith("<")
            ? text
            : "<" + String.join("><", text.split("\\s+")) + ">";

        // Two marks, so that a gradient or rainbow gives them different styles.
        final Component parsed = MiniMessage.miniMessage().deserialize(tags + MARK + MARK);
        // The plain text must be exactly the two marks. Any stray word, such as an unknown tag
        // left as literal text, or any tag that adds or hides text, is refused.
        if (!PlainTextComponentSerializer.plainText().serialize(parsed).equals(MARK + MARK)) {
            throw new IllegalArgumentException("isn't a colour or style, such as <gray> or <#B48CFF><bold>");
        }

        final List<Style> colours = new ArrayList<>();
        // One entry per mark. A gradient or rainbow colours the two marks differently, so more
        // than one distinct style means the style varies.
        collectMarkStyles(parsed, Style.empty(), colours);
        if (colours.stream().distinct().count() > 1) {
            throw new IllegalArgumentException("can't be a gradient or rainbow; put those in the prefix or a message instead");
        }

        // Both marks passed the plain-text check, so the list normally holds two equal styles.
        // Empty falls back to no style.
        final Style style = colours.isEmpty() ? Style.empty() : colours.getFirst();
        if (style.clickEvent() != null || style.hoverEvent() != null || style.insertion() != null) {
            throw new IllegalArgumentException("can only be colours and decorations, not clicks or hovers");
        }

        // Stores what the operator typed, not the expanded tags, so encoding writes the original
        // text back.
        return new TextStyle(text, style);
    }

    private static void collectMarkStyles(final Component component, final Style inherited, final List<Style> colours) {
        // A child keeps its own values and takes only what it lacks from its parent, so the
        // nearest tag wins.
        final Style resolved = component.style().merge(inherited, Style.Merge.Strategy.IF_ABSENT_ON_TARGET);
        if (component instanceof final TextComponent text && text.content().indexOf(MARK.charAt(0)) >= 0) {
            for (int i = 0; i < text.content().length(); i++) {
                // Every mark is counted, including two marks in the same text node.
                if (text.content().charAt(i) == MARK.charAt(0)) {
                    colours.add(resolved);
                }
            }
        }
        for (final Component child : component.children()) {
            collectMarkStyles(child, resolved, colours);
        }
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof TextStyle style && this.tags.equals(style.tags);
    }

    @Override
    public int hashCode() {
        return this.tags.hashCode();
    }

    @Override
    public String toString() {
        return this.tags;
    }
}
