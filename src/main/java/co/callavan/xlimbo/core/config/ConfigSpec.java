package co.callavan.xlimbo.core.config;

import co.callavan.xlimbo.core.text.Theme;

import java.util.function.Function;

/**
 * A plugin's config: the record that holds it, its defaults, the version of the file
 * format the plugin writes, and where its theme is.
 */
public record ConfigSpec<C extends Record>(Class<C> type, C defaults, int version, Function<C, Theme> theme) {
}
