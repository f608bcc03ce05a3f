/*
 * Registers feature flags declared as fields of a Container into the flag repository, naming each
 * by its field name prefixed with the container namespace. handleContainer reflects over the
 * container class's declared fields, picks those of RoxStringBase or RoxEnumBase types, and
 * registers enum flags through their raw string flag. A namespace may be registered only once;
 * clearAllContainers forgets all namespaces and empties the repository, so the same namespaces can
 * be registered again.
 */
package io.rollout.configuration;

import io.rollout.flags.FeatureFlagsRepository;
import io.rollout.flags.RoxEnumBase;
import io.rollout.flags.RoxStringBase;
import io.rollout.logging.Logging;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import container.Container;

public class Register {
  private FeatureFlagsRepository repository;

  private Set<String> registeredNamespaces;

  public Register(FeatureFlagsRepository repository) {
    this.repository = repository;
    registeredNamespaces = new HashSet<>();
  }

  /**
   * Temporarily lifts access checks to read private fields, then restores the earlier
   * accessibility so the Field object is left as it was.
   */
  private static Object getFieldValue(Field field, Container obj) throws IllegalAccessException {
    boolean wasAccessible = field.isAccessible();
    if (!wasAccessible) {
      field.setAccessible(true);
    }
    Object value = field.get(obj);
    if (!wasAccessible) {
      field.setAccessible(false);
    }
    return value;
  }

  public void clearAllContainers() {
    synchronized (registeredNamespaces) {
    registeredNamespaces.clear();
    }
    repository.clearAll();
  }

  public void handleContainer(String containerNamespace, Container container) {

    Field[] fields = container.getClass().getDeclaredFields();
    // A null namespace is rejected before anything is recorded or registered.
    if (containerNamespace == null) {
      throw new IllegalArgumentException("A namespace cannot be null.");
    }


    // The check and the add run under one lock, so two threads cannot both register the same
    // namespace. The namespace stays marked even if reading its fields fails below.
    synchronized (registeredNamespaces) {
      if (registeredNamespaces.contains(containerNamespace)) {
        throw new IllegalArgumentException(
            "A container with the given namesapce ('" +
                containerNamespace + "') has already been registered.");
      }

      registeredNamespaces.add(containerNamespace);
    }
    try {
      for (int i = 0; i < fields.length; i++) {
        Field field = fields[i];
        String flagName = field.getName();

        if (RoxStringBase.class.isAssignableFrom(field.getType())) {

          // An empty namespace means no prefix: field isOn registers as app.isOn under namespace
          // app, and as isOn under the empty namespace.
          String stringFlagName = !containerNamespace.equalsIgnoreCase("")
              ? String.format("%s.%s", containerNamespace, flagName)
              : flagName;

          RoxStringBase featureFlag = (RoxStringBase) (getFieldValue(field, container));
          repository.addFeatureFlag(featureFlag, stringFlagName);
        }

        if (RoxEnumBase.class.isAssignableFrom(field.getType())) {

          if (!containerNamespace.equalsIgnoreCase("")) {
            flagName =
                String.format("%s.%s", containerNamespace, flagName);
          }

          RoxEnumBase enumFeatureFlag = (RoxEnumBase) getFieldValue(field, container);
          // Enum flags register their wrapped RoxStringBase, so the repository receives only
          // string-based flags.
          RoxStringBase featureFlag = enumFeatureFlag.getRawFlag();
          repository.addFeatureFlag(featureFlag, flagName);
        }
      }
    } catch (Exception ex) {
      Logging.getLogger().error("Failed to handle Container: ", ex);
    }
  }
}
