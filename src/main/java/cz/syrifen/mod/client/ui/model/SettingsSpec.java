package cz.syrifen.mod.client.ui.model;

import cz.syrifen.mod.core.HelmetRule;
import cz.syrifen.mod.core.WardrobeConfig;
import cz.syrifen.mod.net.hub.HubUrl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings tab's content model: the {@link WardrobeConfig} settings with their kind, range and
 * group, plus the pure conversions the tab's widgets use.
 *
 * <p>Labels and tooltips are resolved by {@link Entry#nameKey}/{@link Entry#tooltipKey} per field.
 */
public final class SettingsSpec {

    /** Longest accepted hub URL. */
    public static final int MAX_URL_LENGTH = 200;

    /** How a setting is drawn: toggle button, snapping slider, cycle button or text box. */
    public enum Kind { TOGGLE, SLIDER, HELMET, TEXT }

    /**
     * One setting. {@code min}/{@code max}/{@code step} are used by sliders; {@code max}
     * doubles as the {@link Kind#TEXT} kind's maximum length.
     */
    public record Entry(String field, Kind kind, int min, int max, int step) {

        /** Lang key of the field's label. */
        public String nameKey() {
            // The key embeds the field name, so renaming a WardrobeConfig field changes its lang
            // keys too.
            return "syrifen.menu.settings." + field;
        }

        /** Lang key of the field's tooltip. */
        public String tooltipKey() {
            return nameKey() + ".tooltip";
        }
    }

    /** A titled group of settings plus lang keys of explanatory notes. */
    public record Group(String id, List<Entry> entries, List<String> notes) {

        /** Lang key of the group title. */
        public String titleKey() {
            return "syrifen.menu.settings.group." + id;
        }
    }

    private SettingsSpec() {}

    private static Entry toggle(String field) {
        // Toggles have no range; min, max and step stay 0.
        return new Entry(field, Kind.TOGGLE, 0, 0, 0);
    }

    /** The tab's groups, in display order. */
    public static List<Group> groups() {
        // Entry field names must match public WardrobeConfig fields exactly. get and set resolve
        // them by reflection and throw IllegalArgumentException for an unknown name.
        return List.of(
                new Group("sharing", List.of(
                        toggle("showMyCosmetics"), toggle("showOthersCosmetics"),
                        toggle("showEmotes"), toggle("showEmoteBubbles")), List.of()),
                new Group("drawing", List.of(
                        new Entry("renderDistance", Kind.SLIDER, 16, 128, 8),
                        new Entry("maxRenderedPlayers", Kind.SLIDER, 1, 64, 1),
                        toggle("animations"),
                        new Entry("hatWithHelmet", Kind.HELMET, 0, 0, 0),
                        toggle("hideWingsWithElytra")), List.of()),
                new Group("badge", List.of(toggle("showLiveBadge"), toggle("liveNotices")),
                        List.of("syrifen.menu.settings.badge.note1", "syrifen.menu.settings.badge.note2")),
                new Group("network", List.of(
                        toggle("relayEnabled"), toggle("hubEnabled"),
                        new Entry("hubUrl", Kind.TEXT, 0, MAX_URL_LENGTH, 0)),
                        List.of("syrifen.menu.settings.network.note", "syrifen.menu.settings.hub.note")),
                new Group("help", List.of(toggle("autoUpdate"), toggle("debug")), List.of()));
    }

    /** Every entry of {@link #groups()} in display order. */
    public static List<Entry> allEntries() {
        List<Entry> all = new ArrayList<>();
        for (Group group : groups()) {
            all.addAll(group.entries());
        }
        return all;
    }

    /** The public non-static {@link WardrobeConfig} field names, straight from reflection. */
    public static List<String> configFields() {
        List<String> names = new ArrayList<>();
        // getFields also returns inherited public fields, and reflection promises no particular
        // order.
        for (Field field : WardrobeConfig.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                names.add(field.getName());
            }
        }
        return names;
    }

    /** Reads a config field by name. */
    public static Object get(WardrobeConfig config, String field) {
        try {
            // NoSuchFieldException and IllegalAccessException are rethrown as unchecked
            // IllegalArgumentException. Field.get returns primitive fields boxed.
            return WardrobeConfig.class.getField(field).get(config);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no setting " + field, e);
        }
    }

    /** Writes a config field by name. */
    public static void set(WardrobeConfig config, String field, Object value) {
        try {
            // A value of the wrong type makes Field.set throw IllegalArgumentException directly. A
            // final field fails with IllegalAccessException, which is wrapped.
            WardrobeConfig.class.getField(field).set(config, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot set " + field, e);
        }
    }

    /** Boolean accessor for toggle widgets. */
    public static boolean getBoolean(WardrobeConfig config, String field) {
        // The unboxing cast throws ClassCastException for a non-boolean field.
        return (Boolean) get(config, field);
    }

    /** Int accessor for slider widgets. */
    public static int getInt(WardrobeConfig config, String field) {
        // The unboxing cast throws ClassCastException for a non-int field.
        return (Integer) get(config, field);
    }

    /** Snaps a slider value to the entry's range and step grid, so dragging lands on round numbers. */
    public static int snap(Entry entry, int value) {
        int step = Math.max(1, entry.step());
        // For renderDistance (16..128, step 8), value 45 gives (45 - 16) / 8 = 3.625, which rounds
        // to 4, then 16 + 32 = 48. The clamp runs after rounding, so the result stays in range. A
        // step of 0 is treated as 1.
        int snapped = entry.min() + Math.round((value - entry.min()) / (float) step) * step;
        return Math.max(entry.min(), Math.min(entry.max(), snapped));
    }

    /** The cycle successor of a helmet rule, wrapping after the last ({@code HelmetRule} order). */
    public static HelmetRule nextHelmetRule(HelmetRule rule) {
        HelmetRule[] all = HelmetRule.values();
        // The modulo wraps the last rule back to the first.
        return all[(rule.ordinal() + 1) % all.length];
    }

    /** True when {@code url} passes {@link HubUrl#isValid}. */
    public static boolean validHubUrl(String url) {
        return HubUrl.isValid(url);
    }

    /** Resets every field to its default from a fresh config, in place. */
    public static void resetToDefaults(WardrobeConfig config) {
        WardrobeConfig fresh = new WardrobeConfig();
        // Every public non-static field is reset, including fields not shown in any group.
        for (String field : configFields()) {
            set(config, field, get(fresh, field));
        }
    }
}
