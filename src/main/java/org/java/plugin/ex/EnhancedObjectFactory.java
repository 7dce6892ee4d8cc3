/*
 * Replaces the standard plugin manager and lifecycle handler with EnhancedPluginManager and
 * EnhancedPluginLifecycleHandler. createManager builds a new, configured handler for each manager
 * it returns.
 */
package org.java.plugin.ex;

import org.java.plugin.PathResolver;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.PluginRegistry;
import org.java.plugin.standard.StandardObjectFactory;

public class EnhancedObjectFactory extends StandardObjectFactory
{
  @Override
  protected EnhancedPluginLifecycleHandler createLifecycleHandler()
  {
    EnhancedPluginLifecycleHandler result = new EnhancedPluginLifecycleHandler();
    // The handler receives only the configuration entries whose keys start with its own fully
    // qualified class name followed by a dot.
    result.configure(config.getSubset(result.getClass().getName() + "."));
    log.debug("life cycle handler instance created - " + result);
    return result;
  }

  @Override
  public PluginManager createManager(
    PluginRegistry registry, PathResolver pathResolver)
  {
    return new EnhancedPluginManager(
      registry, pathResolver, createLifecycleHandler());
  }
}
