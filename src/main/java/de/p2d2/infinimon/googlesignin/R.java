package de.p2d2.infinimon.googlesignin;

public final class R {
  private R() {}

}
