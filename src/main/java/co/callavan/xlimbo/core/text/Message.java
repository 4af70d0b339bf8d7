package co.callavan.xlimbo.core.text;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/**
 * A message in the plugin's voice, rendered with the theme's tags and the caller's own.
 *
 * <p>A message rendered without placeholders is parsed once and its component cached
 * until the theme changes.
 */
public final class Message {

    private static final MiniMessage MINI_MESSAGE = MiniMessage.miniMessage();

    /**
     * The one shared empty message. isEmpty tests identity, so only this instance counts as empty.
     */
    private static final Message EMPTY = new Message("");

    private static volatile Theme.Compiled theme = Theme.DEFAULTS.compile();

    private final String template;
    private volatile Parsed parsed;

    private Message(final String template) {
        this.template = template;
    }

    public static Message of(final String template) {
        // Any blank template, whitespace-only included, becomes the shared EMPTY, so it renders
        // nothing and send skips it.
        return template.isBlank() ? EMPTY : new Message(template);
    }

    public static Message empty() {
        return EMPTY;
    }

    /**
     * Install the plugin's own theme.
     */
    public static void theme(final Theme theme) {
        Message.theme = theme.compile();
    }

    public String template() {
        return this.template;
    }

    public boolean isEmpty() {
        return this == EMPTY;
    }

    /**
     * Render with the theme's tags, without the theme's base style.
     */
    public Component render(final TagResolver... resolvers) {
        if (this.isEmpty()) {
            return Component.empty();
        }
        // Read once, so the tags used and the cache check below agree even if another thread
        // installs a theme mid-call.
        final Theme.Compiled theme = Message.theme;

        // Placeholder values differ per call, so a render with resolvers is never cached.
        if (resolvers.length > 0) {
            return MINI_MESSAGE.deserialize(this.template, TagResolver.resolver(theme.tags(), TagResolver.resolver(resolvers)));
        }

        Parsed parsed = this.parsed;
        // Identity check: theme() installs a new Compiled object, so the cached component is
        // rebuilt after any theme change. Two threads racing here each build the same component
        // from the same theme.
        if (parsed == null || parsed.theme != theme) {
            parsed = new Parsed(theme, MINI_MESSAGE.deserialize(this.template, theme.tags()));
            this.parsed = parsed;
        }
        return parsed.component;
    }

    /**
     * Send to anyone, in the theme's base style. An empty message sends nothing.
     */
    public void send(final Audience audience, final TagResolver... resolvers) {
        if (!this.isEmpty()) {
            audience.sendMessage(this.chat(resolvers));
        }
    }

    /**
     * The same component {@link #send} delivers, for when the caller wants to show it
     * somewhere else as well.
     */
    public Component chat(final TagResolver... resolvers) {
        final Component rendered = this.render(resolvers);
        final Theme.Compiled theme = Message.theme;
        return theme.base().isEmpty()
            ? rendered
            : Component.text().style(theme.base()).append(rendered).build();
    }

    private record Parsed(Theme.Compiled theme, Component component) {}

    @Override
    public boolean equals(final Object other) {
        // Equality and hashing use the template only. The cached parse is not part of it.
        return other instanceof Message message && this.template.equals(message.template);
    }

    @Override
    public int hashCode() {
        return this.template.hashCode();
    }

    @Override
    public String toString() {
        return this.template;
    }
}
