/*
 * Carries a Message and its placeholders so that CommandSpec's command wrapper can send them to
 * the sender instead of letting the error propagate.
 */
package co.callavan.xlimbo.core.command;

import co.callavan.xlimbo.core.text.Message;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

/**
 * Thrown by a command's executor to stop it and tell the sender why.
 */
public final class CommandFailure extends RuntimeException {

    private final transient Message message;
    private final transient TagResolver[] placeholders;

    public CommandFailure(final Message message, final TagResolver... placeholders) {
        // The two false flags turn off suppression and skip capturing a stack trace; the template
        // becomes the exception text.
        super(message.template(), null, false, false);
        this.message = message;
        this.placeholders = placeholders;
    }

    public Message message() {
        return this.message;
    }

    public TagResolver[] placeholders() {
        return this.placeholders;
    }
}
