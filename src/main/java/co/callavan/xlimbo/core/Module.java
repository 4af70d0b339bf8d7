package co.callavan.xlimbo.core;

/**
 * A part of the plugin that the config turns on and off. {@link Setup} enables it when the
 * config first asks for it, and disables it when the config no longer does.
 */
public interface Module {

    void enable();

    void disable();
}
