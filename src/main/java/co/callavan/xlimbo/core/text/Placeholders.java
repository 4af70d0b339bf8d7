/*
 * Builds named placeholders for message rendering: text inserts a value as literal text, so tags
 * inside it are not parsed, while component inserts a built component.
 */
package co.callavan.xlimbo.core.text;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/**
 * Placeholders for messages.
 */
public final class Placeholders {

    private Placeholders() {
    }

    public static TagResolver text(final String name, final Object value) {
        return Placeholder.unparsed(name, String.valueOf(value));
    }

    public static TagResolver component(final String name, final Component value) {
        return Placeholder.component(name, value);
    }
}
