package io.rollout.okhttp3.internal.connection;

import okhttp3.Route;

import java.util.LinkedHashSet;
import java.util.Set;

public final class RouteDatabase {
  /**
   * A route stays listed until connected() is called for it; repeated failures add nothing, so one
   * success clears them all.
   */
  private final Set<Route> failedRoutes = new LinkedHashSet<>();

  /**
   * Records a successful connection. This clears any history of the route's failures.
   */
  public final synchronized void connected(Route route) {
    failedRoutes.remove(route);
  }

  /**
   * Records a connection failure.
   */
  public final synchronized void failed(Route route) {
    failedRoutes.add(route);
  }

  /**
   * Returns true if this route failed recently and should be avoided.
   */
  public final synchronized boolean shouldPostpone(Route route) {
    return failedRoutes.contains(route);
  }
}
