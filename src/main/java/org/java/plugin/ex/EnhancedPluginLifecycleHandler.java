/*
 * Gives each plugin an IndexPluginClassLoader whose parent is this handler's class loader. It
 * creates each plugin object by loading the descriptor's plugin class through the loader the
 * manager holds for that plugin, then calling its no-argument constructor. Load and instantiation
 * failures are rethrown as PluginLifecycleException, with message keys taken from the standard
 * factory's package. The start, stop, dispose and configure hooks are empty and are left for
 * subclasses.
 */
package org.java.plugin.ex;

import java.security.AccessController;
import java.security.PrivilegedAction;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.java.plugin.Plugin;
import org.java.plugin.PluginClassLoader;
import org.java.plugin.PluginLifecycleException;
import org.java.plugin.PluginManager;
import org.java.plugin.registry.PluginDescriptor;
import org.java.plugin.standard.PluginLifecycleHandler;
import org.java.plugin.standard.StandardObjectFactory;
import org.java.plugin.util.ExtendedProperties;

public class EnhancedPluginLifecycleHandler extends PluginLifecycleHandler
{
  private final Log log = LogFactory.getLog(getClass());

  @Override
  protected PluginClassLoader createPluginClassLoader(PluginDescriptor descr)
  {
    IndexPluginClassLoader result = null;
    // When a security manager is installed, the loader is created inside doPrivileged so the
    // permission check runs against this code's permissions. Both branches pass the same manager
    // and parent loader.
    if (System.getSecurityManager() != null)
    {
      // System is protected by security manager
      result = AccessController
        .doPrivileged(new PrivilegedAction<IndexPluginClassLoader>()
        {
          @Override
          public IndexPluginClassLoader run()
          {
            // The qualified this is needed because a bare getClass() here would return the
            // anonymous action class.
            return new IndexPluginClassLoader(getPluginManager(),
              EnhancedPluginLifecycleHandler.this.getClass().getClassLoader());
          }
        });
    }
    else
    {
      // there is no security manager protecting the system...
      result = new IndexPluginClassLoader(getPluginManager(), getClass()
        .getClassLoader());
    }
    return result;
  }

  @Override
  protected Plugin createPluginInstance(PluginDescriptor descr)
    throws PluginLifecycleException
  {
    String className = descr.getPluginClassName();
    Class<?> pluginClass;
    try
    {
      // A missing class is reported with the pluginClassNotFound key and the class name.
      pluginClass = getPluginManager().getPluginClassLoader(descr).loadClass(
        className);
    }
    catch (ClassNotFoundException cnfe)
    {
      throw new PluginLifecycleException(
        StandardObjectFactory.class.getPackage().getName(),
        "pluginClassNotFound", className, cnfe);
    }
    try
    {
      // This needs an accessible no-argument constructor. Failures are reported with the plugin
      // id, not the class name. A ClassCastException from a class that is not a Plugin passes
      // through unwrapped.
      return (Plugin)pluginClass.newInstance();
    }
    catch (InstantiationException ie)
    {
      throw new PluginLifecycleException(
        StandardObjectFactory.class.getPackage().getName(),
        "pluginClassInstantiationFailed", descr.getId(), ie);
    }
    catch (IllegalAccessException iae)
    {
      throw new PluginLifecycleException(
        StandardObjectFactory.class.getPackage().getName(),
        "pluginClassInstantiationFailed", descr.getId(), iae);
    }
  }

  @Override
  protected void beforePluginStart(Plugin plugin)
  {
    // Override this method to execute something
  }

  @Override
  protected void afterPluginStop(Plugin plugin)
  {
    // Override this method to execute something
  }

  @Override
  protected void dispose()
  {
    // Override this method to execute something
  }

  @Override
  public void init(PluginManager aManager)
  {
    super.init(aManager);
  }

  public void configure(ExtendedProperties config)
  {
    // Override this method to get something from the setup file.
  }
}
