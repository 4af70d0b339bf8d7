/*
 * Checks the text helpers on a running server: messages rendered with theme tags and placeholders,
 * a theme colour changed by reload, a blank message that sends nothing, and parsing and playing
 * sounds.
 */
package co.callavan.xlimbo;

import static org.junit.jupiter.api.Assertions.*;

import co.callavan.xlimbo.core.text.Message;
import co.callavan.xlimbo.core.text.Placeholders;
import co.callavan.xlimbo.core.text.SoundEffect;

import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.minimessage.MiniMessage;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TextTest {

    @TempDir
    Path dir;

    @Test
    void messagesWearTheConfiguredThemeAndSoundsPlay() throws Exception {
        try (var limbo = new Limbo(dir, null)) {
            limbo.server.tick();
            Player alex = limbo.server.join("Alex");
            Message message = Message.of("<prefix><highlight><name></highlight> <error>left");
            // The placeholder's "<red>" is kept as literal text. That is why the expected output
            // escapes it as \<red>.
            String shown = MiniMessage.miniMessage().serialize(message.chat(Placeholders.text("name", "<red>Bob")));
            assertEquals("<gray><#B48CFF>»</#B48CFF> <#B48CFF>\\<red>Bob</#B48CFF> <#FF6B6B>left", shown);
            limbo.reload("highlight: <#B48CFF>", "highlight: <gold>");
            // Reloading the highlight colour changes how messages render right away.
            assertEquals("<gold>x", MiniMessage.miniMessage().serialize(Message.of("<highlight>x").render()));
            int received = alex.messages().size();
            Message.of(" ").send(alex);
            assertEquals(received, alex.messages().size(), "an empty message sends nothing");

            // Spaces around the line are trimmed, the name is lower-cased into a namespaced key,
            // and the numbers give volume 1 and pitch 1.2.
            SoundEffect sound = SoundEffect.parse(" Entity.Experience_Orb.Pickup 1 1.2 ");
            sound.play(alex);
            assertEquals("minecraft:entity.experience_orb.pickup", alex.sounds().getLast().name().asString());
            assertEquals(1.2f, alex.sounds().getLast().pitch());
            assertTrue(sound.isKnown());
            // A name that parses but is not a known sound is kept and reported as unknown. A blank
            // line parses as no sound.
            assertFalse(SoundEffect.parse("entity.experience_orb.pick").isKnown());
            assertTrue(SoundEffect.parse(" ").isNone());
            // Each line throws: volume 11, pitch 0.4, a fourth field, and a name with a symbol.
            for (String bad : List.of("block.chest.open 11", "block.chest.open 1 0.4", "block.chest.open 1 1 1", "bad!")) {
                assertThrows(IllegalArgumentException.class, () -> SoundEffect.parse(bad), bad);
            }
        }
    }
}
