/*
 * Holds the operator's look and turns it into what Message renders with. compile builds a resolver
 * for the highlight, success and error tags, renders the prefix with those tags, and pairs the
 * result with the base style. Message installs the compiled result and re-parses a cached message
 * when the installed compiled object changes.
 */
package co.callavan.xlimbo.core.text;

import co.callavan.xlimbo.core.config.Comment;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.Style;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/**
 * The plugin's look, editable by whoever runs it: the {@link #prefix}, the base colour of
 * message text, and the styles behind the {@code <highlight>}, {@code <success>} and
 * {@code <error>} tags.
 */
public record Theme(
    @Comment({
        "<prefix> starts the default messages. Make it your server's name, such as",
        "\"<dark_gray>[<gradient:#B48CFF:#5EE08A>MyServer</gradient>]</dark_gray> \", or blank for none."
    })
    String prefix,

    @Comment("The colour of message text that has no tag of its own.")
    TextStyle base,

    @Comment("<highlight>: names and values, such as a player or a speed.")
    TextStyle highlight,

    @Comment("<success>: something turned on or done.")
    TextStyle success,

    @Comment("<error>: something refused or turned off.")
    TextStyle error
) {

    public static final Theme DEFAULTS = new Theme(
        "<#B48CFF>»</#B48CFF> ",
        TextStyle.parse("<gray>"),
        TextStyle.parse("<#B48CFF>"),
        TextStyle.parse("<#5EE08A>"),
        TextStyle.parse("<#FF6B6B>")
    );

    // Each call builds a new Compiled, so Message's identity check re-parses cached messages after
    // any theme is installed.
    Compiled compile() {
        final TagResolver tags = TagResolver.resolver(
            style("highlight", this.highlight),
            style("success", this.success),
            style("error", this.error)
        );
        // The prefix sees only the three style tags, so it can use <highlight> but not <prefix>
        // inside itself.
        final Component prefix = this.prefix.isEmpty()
            ? Component.empty()
            : MiniMessage.miniMessage().deserialize(this.prefix, tags);
        return new Compiled(
            TagResolver.resolver(tags, Placeholder.component("prefix", prefix)),
            this.base.style()
        );
    }

    private static TagResolver style(final String name, final TextStyle value) {
        // The tag merges the operator's style onto the text it wraps, so a NONE style leaves that
        // text unchanged.
        return TagResolver.resolver(name, Tag.styling(builder -> builder.merge(value.style())));
    }

    // render uses only tags; base is applied by Message.chat around the rendered text.
    record Compiled(TagResolver tags, Style base) {
    }
}
