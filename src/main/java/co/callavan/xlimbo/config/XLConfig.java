/*
 * Describes the whole of config.yml: each component is a top-level kebab-case key, and each
 * Settings record is a section. DEFAULTS supplies the value of every key the file lacks. SPEC ties
 * together the record, those defaults, the layout version and the theme accessor, which
 * ConfigLoader and XenaPlugin use.
 */
package co.callavan.xlimbo.config;

import co.callavan.xlimbo.core.config.Comment;
import co.callavan.xlimbo.core.config.ConfigSpec;
import co.callavan.xlimbo.core.text.Message;
import co.callavan.xlimbo.core.text.Theme;

import java.util.List;

import org.bukkit.Material;

/**
 * Everything in xLimbo's config.yml.
 */
public record XLConfig(
    @Comment("The server players go back to, as the proxy names it.")
    String mainServer,

    @Comment("The void world players wait in.")
    Settings.World world,

    @Comment("What players in limbo are.")
    Settings.Player player,

    Settings.Join join,

    Settings.Quit quit,

    Settings.Death death,

    @Comment("Used when the server check is off.")
    Settings.AutoJoin autoJoin,

    Settings.ServerCheck serverCheck,

    @Comment("Players are sent back through a queue, drained each second.")
    Settings.Queue queue,

    Settings.ActionBar actionBar,

    Settings.JoinCommand joinCommand,

    @Comment("Each safeguard of the limbo world. None acts in other worlds.")
    Settings.Protections protections,

    @Comment("The look of xLimbo's messages. Messages use MiniMessage tags, such as <gray>.")
    Theme theme
) {

    /**
     * Arguments follow component order because the records are built positionally. For example,
     * Settings.World gets the name xlimbo, floorY 64, a BARRIER floor, no auto-save, no reset,
     * view distance 4, simulation distance 2 and a 256-wide border with spawn radius 16.
     */
    public static final XLConfig DEFAULTS = new XLConfig(
        "lobby",
        new Settings.World("xlimbo", 64, Material.BARRIER, false, false, 4, 2, new Settings.Border(256, 16)),
        new Settings.Player(true, true, true),
        new Settings.Join(true, true, Message.of("<prefix>You're in limbo. <highlight>/join</highlight> takes you back.")),
        new Settings.Quit(true),
        new Settings.Death(true),
        new Settings.AutoJoin(true, 10, Message.of("<prefix>Sending you back to the main server.")),
        new Settings.ServerCheck(false, "localhost:25565", 5,
            Message.of("<prefix><success>The main server is back up.</success> Sending everyone back.")),
        new Settings.Queue(5, Message.of("<gray>In the queue: <highlight><position></highlight> of <highlight><total></highlight>")),
        new Settings.ActionBar(true, 40, Message.of("<gray>You're in limbo. <highlight>/join</highlight> takes you back.")),
        new Settings.JoinCommand(true, List.of("hub"), 5,
            Message.of("<prefix><error>Wait <highlight><seconds></highlight> more seconds."),
            Message.of("<prefix>Sending you to <highlight><server></highlight>.")),
        new Settings.Protections(true, new Settings.Void(true, 0, true), true, true, true, true, true, true, true, true,
            new Settings.Entities(true, 60), new Settings.BuildGuard(true, 10)),
        Theme.DEFAULTS
    );

    /**
     * The 2 is written as config-version. A file with a lower number, or with no version key
     * (counted as 1), is rewritten at this version.
     */
    public static final ConfigSpec<XLConfig> SPEC = new ConfigSpec<>(XLConfig.class, DEFAULTS, 2, XLConfig::theme);
}
