package com.gardavik;

public final class StyleableIds {
  public static final int[] androidAttrs = new int[] {
    16843040
  };

  /**
   * Keep these entries in ascending order, as they are listed now.
   */
  public static final int[] customAttrs = new int[] {
    2130968905,
    2130969023,
    2130969024,
    2130969025,
    2130969027,
    2130969270,
    2130969271,
    2130969272,
    2130969273,
    2130969274
  };
}
