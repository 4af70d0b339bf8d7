/*
 * Checks that applying three Setups in turn against one shared running map keeps the module of a
 * name that stays between rounds, without building it again. It also checks that modules whose
 * names are dropped are disabled before any new module is built. On the empty last round, every
 * module left is disabled.
 */
package co.callavan.xlimbo.core;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SetupTest {

    @Test
    void aNameThatStaysKeepsItsModuleAndGoneOnesStopBeforeNewOnesStart() {
        List<String> log = new ArrayList<>();
        Map<String, Module> running = new LinkedHashMap<>();
        for (List<String> names : List.of(List.of("a", "b"), List.of("b", "c"), List.<String>of())) {
            Setup setup = new Setup();
            for (String name : names) {
                setup.module(name, () -> {
                    log.add("new " + name);
                    return new Module() {
                        public void enable() {
                            log.add("enable " + name);
                        }

                        public void disable() {
                            log.add("disable " + name);
                        }
                    };
                });
            }
            setup.apply(null, running, new LinkedHashMap<>());
        }
        // In the empty last round, c is disabled before b, the reverse of the order in which they
        // started.
        assertEquals(List.of("new a", "enable a", "new b", "enable b", "disable a", "new c", "enable c", "disable c", "disable b"), log);
    }
}
