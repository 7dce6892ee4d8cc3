/*
 * Builds a manager through the enhanced object factory named in configuration, then publishes
 * plugin folders and checks activation, the index loader, lookup by loader, shutdown and
 * bad-plugin reporting. JUnit makes a fresh instance, and so a fresh manager, for each test.
 */
package org.java.plugin.ex;

import static org.junit.Assert.*;

import java.io.File;

import org.java.plugin.*;
import org.java.plugin.standard.*;
import org.java.plugin.util.*;
import org.junit.Test;

public class EnhancedObjectFactoryTest
{
  private final PluginManager manager = createManager();

  private static PluginManager createManager()
  {
    ExtendedProperties config = new ExtendedProperties();
    config.put("org.java.plugin.ObjectFactory", EnhancedObjectFactory.class.getName());
    return ObjectFactory.newInstance(config).createManager();
  }

  private void publish(String folder) throws Exception
  {
    manager.publishPlugins(new PluginManager.PluginLocation[] {
      StandardPluginLocation.create(new File(folder)) });
  }

  @Test
  public void runsPluginsThroughIndexLoader() throws Exception
  {
    publish("example/plugins/hello");
    Plugin plugin = manager.getPlugin("example.hello");
    PluginClassLoader loader = manager.getPluginClassLoader(plugin.getDescriptor());
    assertTrue(plugin.isActive() && loader instanceof IndexPluginClassLoader);
    assertNotNull(loader.findResource("example/hello/HelloPlugin.class"));
    // The manager found for the loader must map that loader back to this same plugin instance.
    assertSame(plugin, PluginManager.lookup(loader).getPluginFor(loader));
    // The test class comes from the application class path, so no plugin's loader matches it.
    assertNull(manager.getPluginFor(this));
    // Indexed though published after the loader was made.
    publish("src/test/resources/missing");
    assertNotNull(loader.findResource("plugin.xml"));
    manager.shutdown();
    assertFalse(plugin.isActive());
  }

  @Test
  public void reportsBadPlugins() throws Exception
  {
    assertBad("missing", "can't find plug-in class Missing");
    assertBad("abstract", "can't create class instance for plug-in abstract");
  }

  private void assertBad(String id, String message) throws Exception
  {
    publish("src/test/resources/" + id);
    assertEquals(message, assertThrows(PluginLifecycleException.class,
      () -> manager.getPlugin(id)).getMessage());
    // A failed activation leaves the descriptor marked bad.
    assertTrue(manager.isBadPlugin(manager.getRegistry().getPluginDescriptor(id)));
  }
}
