/*
 * Wraps a standard plugin manager, built by a standard object factory whose lifecycle handler is
 * replaced with the given one, and passes most calls straight to it. Only two methods add
 * behaviour. After publishing, every activated plugin's class loader is notified. Plugin lookup by
 * object matches class loaders by identity across activated plugins. Registry and path resolver
 * both come from the wrapped manager, and the handler is initialised with this wrapper only once
 * that manager exists.
 */
package org.java.plugin.ex;

import java.util.Map;

import org.java.plugin.*;
import org.java.plugin.registry.*;
import org.java.plugin.standard.*;

// Hands each call on to the standard manager, which is final.
public class EnhancedPluginManager extends PluginManager
{
  /**
   * The wrapped standard manager holds all plugin state, and this class keeps none of its own.
   */
  private final PluginManager manager;

  public EnhancedPluginManager(PluginRegistry registry, PathResolver pathResolver,
    EnhancedPluginLifecycleHandler handler)
  {
    // An anonymous factory subclass swaps in the supplied handler, so the standard manager drives
    // lifecycle events through it.
    manager = new StandardObjectFactory()
    {
      @Override
      protected PluginLifecycleHandler createLifecycleHandler()
      {
        return handler;
      }
    }.createManager(registry, pathResolver);
    // Loaders must name this manager, not the standard one.
    handler.init(this);
  }

  @Override
  public PluginRegistry getRegistry()
  {
    return manager.getRegistry();
  }

  @Override
  public PathResolver getPathResolver()
  {
    return manager.getPathResolver();
  }

  @Override
  public Map<String, Identity> publishPlugins(PluginLocation[] locations) throws JpfException
  {
    Map<String, Identity> result = manager.publishPlugins(locations);
    // The standard manager tells only changed plugins' loaders.
    for (PluginDescriptor descr : getRegistry().getPluginDescriptors())
    {
      // Only activated plugins have a class loader to notify, and a loader shared by several
      // activated plugins is notified once for each of them.
      if (isPluginActivated(descr))
      {
        notifyClassLoader(getPluginClassLoader(descr));
      }
    }
    return result;
  }

  @Override
  public Plugin getPlugin(String id) throws PluginLifecycleException
  {
    return manager.getPlugin(id);
  }

  @Override
  public void activatePlugin(String id) throws PluginLifecycleException
  {
    manager.activatePlugin(id);
  }

  @Override
  public Plugin getPluginFor(Object obj)
  {
    // The standard lookup needs the loader's descriptor; an index has none.
    ClassLoader loader = obj instanceof ClassLoader ? (ClassLoader)obj
      : (obj instanceof Class ? (Class<?>)obj : obj.getClass()).getClassLoader();
    // The loader found above is compared by identity with each activated plugin's loader, and the
    // first match in registry order wins, so plugins sharing one loader resolve to whichever
    // descriptor comes first.
    for (PluginDescriptor descr : getRegistry().getPluginDescriptors())
    {
      if (isPluginActivated(descr) && getPluginClassLoader(descr) == loader)
      {
        try
        {
          return getPlugin(descr.getId());
        }
        catch (PluginLifecycleException ple)
        {
          // This override declares no checked exception, so a lifecycle failure is rethrown
          // unchecked.
          throw new IllegalStateException(ple);
        }
      }
    }
    // No activated plugin uses the loader, as with an object from the application class path.
    return null;
  }

  @Override
  public boolean isPluginActivated(PluginDescriptor descr)
  {
    return manager.isPluginActivated(descr);
  }

  @Override
  public boolean isBadPlugin(PluginDescriptor descr)
  {
    return manager.isBadPlugin(descr);
  }

  @Override
  public boolean isPluginActivating(PluginDescriptor descr)
  {
    return manager.isPluginActivating(descr);
  }

  @Override
  public PluginClassLoader getPluginClassLoader(PluginDescriptor descr)
  {
    return manager.getPluginClassLoader(descr);
  }

  @Override
  public void shutdown()
  {
    manager.shutdown();
  }

  @Override
  public void deactivatePlugin(String id)
  {
    manager.deactivatePlugin(id);
  }

  @Override
  public PluginDescriptor[] disablePlugin(PluginDescriptor descr)
  {
    return manager.disablePlugin(descr);
  }

  @Override
  public PluginDescriptor[] enablePlugin(PluginDescriptor descr, boolean includeDependings)
  {
    return manager.enablePlugin(descr, includeDependings);
  }

  @Override
  public boolean isPluginEnabled(PluginDescriptor descr)
  {
    return manager.isPluginEnabled(descr);
  }

  @Override
  public void registerListener(EventListener listener)
  {
    manager.registerListener(listener);
  }

  @Override
  public void unregisterListener(EventListener listener)
  {
    manager.unregisterListener(listener);
  }
}
