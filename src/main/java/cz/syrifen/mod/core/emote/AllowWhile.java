package cz.syrifen.mod.core.emote;

/**
 * The conditions under which an emote may run. Each flag grants a state; a
 * state that is active but not granted cancels the emote.
 */
public record AllowWhile(boolean sneaking, boolean swimming, boolean riding, boolean gliding) {

    public static final AllowWhile NONE = new AllowWhile(false, false, false, false);

    /**
     * Whether the given activity states are compatible with this whitelist. With
     * {@link #NONE} only the case where no state is active passes.
     */
    public boolean permits(boolean isSneaking, boolean isSwimming, boolean isRiding, boolean isGliding) {
        // Every active state must be granted, and inactive states are ignored. For example,
        // sneaking while riding needs both sneaking and riding set.
        return (!isSneaking || sneaking)
                && (!isSwimming || swimming)
                && (!isRiding || riding)
                && (!isGliding || gliding);
    }
}
