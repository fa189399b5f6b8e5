package com.taldalia.rhcore;

public final class R {
  private R() {}

  public static final class string {
    public static final int app_name = 0x7f0c002d; // string:app_name

    private string() {}
  }
}
