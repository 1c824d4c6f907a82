package com.cyratra.androidinternal;

/**
 * What ITaboolaImpl.getComponent hands out: the widget (1), TaboolaJs (2) or TaboolaApi (3).
 */
public interface TaboolaInterfaceComponent {
}
