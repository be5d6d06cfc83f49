// Stand-in for Brigadier's class: texts with the place they replace from, sorted and without repeats.
package com.mojang.brigadier.suggestion;

import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

/** Texts that replace the command line from one place on. */
public class Suggestions {

    private final int start;
    private final List<String> list;

    public Suggestions(int start, List<String> list) {
        this.start = start;
        this.list = List.copyOf(list);
    }

    /** All texts of {@code input}, each widened to start where the earliest non-empty one does. */
    public static Suggestions merge(String command, Collection<Suggestions> input) {
        int start = input.stream().filter(s -> !s.isEmpty()).mapToInt(s -> s.start).min().orElse(command.length());
        TreeSet<String> texts = new TreeSet<>(String.CASE_INSENSITIVE_ORDER.thenComparing(java.util.Comparator.naturalOrder()));
        for (Suggestions s : input) {
            s.list.forEach(t -> texts.add(command.substring(start, s.start) + t));
        }
        return new Suggestions(start, List.copyOf(texts));
    }

    public List<String> getList() {
        return list;
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }
}
