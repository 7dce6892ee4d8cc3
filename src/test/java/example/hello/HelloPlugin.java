/*
 * Test plugin whose application prints its plugin id and the class name of the loader that loaded
 * it; starting and stopping do nothing.
 */
package example.hello;

import org.java.plugin.boot.Application;
import org.java.plugin.boot.ApplicationPlugin;
import org.java.plugin.util.ExtendedProperties;

public class HelloPlugin extends ApplicationPlugin
{
  @Override
  protected Application initApplication(ExtendedProperties config, String[] args)
  {
    return () -> System.out.println(getDescriptor().getId() + " loaded by "
      + getClass().getClassLoader().getClass().getName());
  }

  @Override
  protected void doStart()
  {
  }

  @Override
  protected void doStop()
  {
  }
}
