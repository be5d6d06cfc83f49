// Stand-in for the game's class: only what Syrifen+ calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** A literal text (no {@code args}) or a translatable one, styled in place. */
public final class MutableComponent implements Component {

    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([s%])");

    private final String text;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    /**
     * This stub sets only the format's color, while the game's withStyle(ChatFormatting) also
     * applies non-color formats such as bold or underline.
     */
    public MutableComponent withStyle(ChatFormatting format) {
        return withColor(format.getColor());
    }

    public MutableComponent withColor(int rgb) {
        style = style.withColor(rgb);
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder();
        if (args == null) {
            out.append(text);
        } else {
            Matcher m = FORMAT.matcher(Language.getInstance().getOrDefault(text, text));
            int next = 0;
            while (m.find()) {
                String value = "%";
                if (m.group(2).equals("s")) {
                    int i = m.group(1) == null ? next++ : Integer.parseInt(m.group(1)) - 1;
                    Object arg = i < args.length ? args[i] : "";
                    value = arg instanceof Component c ? c.getString() : String.valueOf(arg);
                }
                m.appendReplacement(out, Matcher.quoteReplacement(value));
            }
            m.appendTail(out);
        }
        siblings.forEach(s -> out.append(s.getString()));
        return out.toString();
    }
}
