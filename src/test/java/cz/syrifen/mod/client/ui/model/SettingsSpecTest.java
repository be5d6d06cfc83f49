/*
 * Checks that SettingsSpec describes WardrobeConfig completely. Groups come in a fixed order, and
 * each config field has exactly one row, whose kind matches the type of that field's default
 * value. Values are read and written by field name, and a bad name or a wrong type throws. Slider
 * values snap to steps and are clamped to their bounds. Helmet rules cycle, hub URLs are
 * validated, and resetToDefaults restores the config defaults.
 */
package cz.syrifen.mod.client.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cz.syrifen.mod.core.HelmetRule;
import cz.syrifen.mod.core.WardrobeConfig;

import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

class SettingsSpecTest {

    @Test
    void groupsRowsAndBoundsMatchTheConfig() {
        assertEquals(List.of("sharing", "drawing", "badge", "network", "help"),
                SettingsSpec.groups().stream().map(SettingsSpec.Group::id).toList());
        // Every config field has exactly one row, of the kind its type needs.
        List<SettingsSpec.Entry> rows = SettingsSpec.allEntries();
        // Equal sets show that rows and fields name the same fields; the size check that follows
        // shows that no field has two rows.
        assertEquals(new HashSet<>(SettingsSpec.configFields()),
                new HashSet<>(rows.stream().map(SettingsSpec.Entry::field).toList()));
        assertEquals(rows.size(), SettingsSpec.configFields().size());
        WardrobeConfig config = new WardrobeConfig();
        for (SettingsSpec.Entry row : rows) {
            Object value = SettingsSpec.get(config, row.field());
            // Derives the kind each row must have from the runtime type of the field's default
            // value, with TEXT for any other type.
            SettingsSpec.Kind kind = value instanceof Boolean ? SettingsSpec.Kind.TOGGLE
                    : value instanceof Integer ? SettingsSpec.Kind.SLIDER
                    : value instanceof HelmetRule ? SettingsSpec.Kind.HELMET : SettingsSpec.Kind.TEXT;
            assertEquals(kind, row.kind(), row.field());
        }
        // Relies on renderDistance being the fifth row, which the next line confirms.
        SettingsSpec.Entry distance = rows.get(4);
        assertEquals("renderDistance", distance.field());
        // The expected values fit a step of 16 with bounds 16 to 128: 45 / 16 is about 2.8, so it
        // rounds to 3 * 16 = 48.
        assertEquals(48, SettingsSpec.snap(distance, 45));
        // Values outside the range are clamped to the nearest bound, 128 here and 16 for -3.
        assertEquals(128, SettingsSpec.snap(distance, 500));
        assertEquals(16, SettingsSpec.snap(distance, -3));
        assertEquals("syrifen.menu.settings.renderDistance.tooltip", distance.tooltipKey());
    }

    @Test
    void valuesAreWrittenByNameAndReset() {
        WardrobeConfig config = new WardrobeConfig();
        SettingsSpec.set(config, "renderDistance", 96);
        SettingsSpec.set(config, "debug", true);
        // Asking for the rule after the last value wraps around to the first value.
        config.hatWithHelmet = SettingsSpec.nextHelmetRule(HelmetRule.values()[HelmetRule.values().length - 1]);
        assertEquals(96, SettingsSpec.getInt(config, "renderDistance"));
        assertTrue(SettingsSpec.getBoolean(config, "debug"));
        assertEquals(HelmetRule.values()[0], config.hatWithHelmet);
        // An unknown field name is rejected, and so is a value whose type does not match the
        // field, such as an int for a boolean.
        assertThrows(IllegalArgumentException.class, () -> SettingsSpec.get(config, "nope"));
        assertThrows(IllegalArgumentException.class, () -> SettingsSpec.set(config, "debug", 3));

        // An empty string is accepted as a hub URL, while text that does not parse as a URL is
        // not.
        assertTrue(SettingsSpec.validHubUrl(""));
        assertFalse(SettingsSpec.validHubUrl("not a url"));
        // renderDistance is back to 64 and debug is false after the reset, both matching a freshly
        // built WardrobeConfig.
        SettingsSpec.resetToDefaults(config);
        assertEquals(64, config.renderDistance);
        assertFalse(config.debug);
    }
}
